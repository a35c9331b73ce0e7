/*
 * An IOException signalling that an archive's data ends earlier than its format declares; it
 * carries only a message.
 */
package COM.elrolix.web.upload;

import java.io.IOException;

/**
 * An archive whose contents end before the archive format says they should.
 */
public class CorruptedArchiveException extends IOException {
	private static final long serialVersionUID = 6042402218931254112L;

	public CorruptedArchiveException(String message) {
		super(message);
	}
}
