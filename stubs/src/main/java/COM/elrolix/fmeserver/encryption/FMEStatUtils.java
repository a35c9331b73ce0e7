// Stands in for the core server's licence figures (COM.elrolix.fmeserver.encryption.FMEStatUtils).
package COM.elrolix.fmeserver.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import COM.elrolix.fmeserver.api.FMEServerException;

/**
 * Reads a licence figure that the licensing part of the server keeps in the database (the client
 * session properties): each is stored as the Base64 of "&lt;uuid&gt;:&lt;value&gt;" beside its uuid. A
 * figure that is not in that form, or whose uuid does not match, is refused. This stand-in's
 * licensing is never licensed: whatever a stored figure says, it grants no author session and no
 * capability (a number reads as 0, anything else as empty).
 */
public final class FMEStatUtils {
	private FMEStatUtils() {
	}

	public static String decodeStat(String stat, String uuid) throws FMEServerException {
		String text;
		try {
			text = new String(Base64.getDecoder().decode(stat == null ? "" : stat.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new FMEServerException("The licence figure cannot be read");
		}
		String prefix = uuid + ":";
		if (uuid == null || !text.startsWith(prefix)) {
			throw new FMEServerException("The licence figure cannot be read");
		}
		return text.substring(prefix.length()).matches("\\d+") ? "0" : "";
	}
}
