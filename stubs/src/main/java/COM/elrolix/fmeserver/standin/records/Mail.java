// Stands in for the core server's mail sender: e-mails are written to an outbox folder, SMTP servers only tested.
package COM.elrolix.fmeserver.standin.records;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * The stand-in sends no mail over the network: each e-mail the server would send (notifications to
 * e-mail subscribers, password-reset mails) is written as one RFC 822 text file to
 * data/mail/outbox, named by time and a counter, where a person or a test reads it.
 */
public final class Mail {
	private static final int kTimeoutMillis = 3000;
	private static final AtomicLong counter_ = new AtomicLong();

	private Mail() {
	}

	/** The folder the e-mails are written to. */
	public static File outbox() {
		return StandInState.get().folder("mail/outbox");
	}

	/** Writes one e-mail to the outbox and answers its file. */
	public static File send(String from, String to, String subject, String body) throws FMEServerException {
		if (to == null || to.trim().isEmpty()) {
			throw Records.unprocessable("An e-mail needs a recipient");
		}
		Date now = new Date();
		StringBuilder text = new StringBuilder();
		text.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(now)).append("\r\n");
		text.append("From: ").append(from == null || from.isEmpty() ? "fmeserver@localhost" : from).append("\r\n");
		text.append("To: ").append(to).append("\r\n");
		text.append("Subject: ").append(subject == null ? "" : subject.replaceAll("[\r\n]+", " ")).append("\r\n");
		text.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
		text.append(body == null ? "" : body).append("\r\n");
		File file = new File(outbox(), new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(now) + "-" + counter_.incrementAndGet() + ".eml");
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
		return file;
	}

	/**
	 * Tests an SMTP server: connects, reads its greeting and says QUIT. Answers null when it greets
	 * with 220, else why not.
	 */
	public static String testSmtp(String host, String port) {
		if (host == null || host.trim().isEmpty()) {
			return "No SMTP server is given";
		}
		int portNumber;
		try {
			portNumber = port == null || port.trim().isEmpty() ? 25 : Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return "The SMTP server port \"" + port + "\" is not a number";
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host.trim(), portNumber), kTimeoutMillis);
			socket.setSoTimeout(kTimeoutMillis);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			String greeting = in.readLine();
			OutputStream out = socket.getOutputStream();
			out.write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			if (greeting == null || !greeting.startsWith("220")) {
				return "The SMTP server " + host + ":" + portNumber + " did not greet: " + greeting;
			}
			return null;
		} catch (IOException | IllegalArgumentException e) {
			return "Cannot reach the SMTP server " + host + ":" + portNumber + ": " + e.getMessage();
		}
	}
}
