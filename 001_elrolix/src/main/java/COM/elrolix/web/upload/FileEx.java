/*
 * Extends File with a content type taken from the file's first four bytes, which are compared with
 * the zip local header signature. guessTypeFromStream sets the cached type from any stream the
 * caller supplies. getType returns that cached value, or opens the file itself once to fill it.
 */
package COM.elrolix.web.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file that knows its content type, told from the first bytes of its content. The type is
 * guessed from a stream given by the caller, or else read from the file itself on first use.
 */
public class FileEx extends File {
	private static final long serialVersionUID = -4123160838226349120L;

	/**
	 * The content types told apart. ZipFile is a file starting with the zip local header
	 * signature "PK\3\4".
	 */
	public static enum FileType {
		ZipFile,
		Unknown
	}

	private static final byte[] kZipMagic = { 'P', 'K', 3, 4 };

	private FileType type_ = null;

	public FileEx(String sPath) {
		super(sPath);
	}

	public FileEx(File parent, String sChild) {
		super(parent, sChild);
	}

	/**
	 * Reads the first bytes of the stream to tell the type. The stream is left open and belongs
	 * to the caller.
	 */
	public FileType guessTypeFromStream(InputStream in) throws IOException {
		byte[] magic = new byte[kZipMagic.length];
		int nRead = 0;
		int n;
		// The loop keeps reading until four bytes are in, because one read may return fewer; a
		// result of -1 at end of stream, or 0, stops it.
		while (nRead < magic.length && (n = in.read(magic, nRead, magic.length - nRead)) > 0) {
			nRead += n;
		}
		type_ = FileType.Unknown;
		// A stream shorter than four bytes stays Unknown.
		if (nRead == magic.length) {
			boolean bZip = true;
			for (int c = 0; c < magic.length; c++) {
				if (magic[c] != kZipMagic[c]) {
					bZip = false;
				}
			}
			if (bZip) {
				type_ = FileType.ZipFile;
			}
		}
		return type_;
	}

	/**
	 * The type guessed so far; a file not guessed yet is read now. A directory, or a file that
	 * cannot be read, is Unknown.
	 */
	public FileType getType() {
		if (type_ == null) {
			// A directory or an unreadable file gives Unknown without caching it, so a later call
			// tries again.
			if (!isFile()) {
				return FileType.Unknown;
			}
			// try-with-resources closes the stream opened here, and guessTypeFromStream stores the
			// type it finds.
			try (InputStream in = new FileInputStream(this)) {
				guessTypeFromStream(in);
			} catch (IOException e) {
				return FileType.Unknown;
			}
		}
		return type_;
	}

	/**
	 * The file's length in bytes, 0 when the file does not exist.
	 */
	public long getSize() {
		return length();
	}
}
