/*
 * Carries the numeric HTTP status of a failed request next to its reason phrase, so code that
 * catches IOException can still inspect the status through getCode.
 */
package COM.elrolix.web.client;

import java.io.IOException;

import org.apache.http.StatusLine;

/**
 * An HTTP request answered with a status that is not a success. The message is the status line's
 * reason phrase; without a status line the code is -1.
 */
public class HTTPStatusException extends IOException {
	private static final long serialVersionUID = -2209876544715340115L;

	private final int code_;

	public HTTPStatusException(StatusLine status) {
		super(status == null ? "No HTTP status received" : status.getReasonPhrase());
		// A negative code marks a response that had no status line at all.
		code_ = status == null ? -1 : status.getStatusCode();
	}

	public int getCode() {
		return code_;
	}
}
