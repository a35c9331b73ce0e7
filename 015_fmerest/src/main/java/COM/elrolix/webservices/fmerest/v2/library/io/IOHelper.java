package COM.elrolix.webservices.fmerest.v2.library.io;

import com.sun.jersey.multipart.BodyPartEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public class IOHelper
{
	/**
	 * At least one character, none of them from kConst_IllegalFilenameCharacters, so "" is
	 * invalid.
	 */
	private static final Pattern kPattern_ValidFilename = Pattern.compile("^[^\\\\/:\\*\\?\"<>|&='\\+%#]+$");
	public static String kConst_IllegalFilenameCharacters = "\\ / : * ? \" < > | & = ' + % #";

	/**
	 * Group 1 holds a quoted value and group 2 an unquoted one. The lookahead stops at ';' or the
	 * end, and trailing spaces are dropped. For example, `; filename="a b.txt"; x=1` gives `a
	 * b.txt`.
	 */
	private static final String kPatternFragment_CTFileName = "(?:\"(.+?)\"|(.+?))\\s*(?=;|$)";
	private static final Pattern kPattern_RegularContentDisposition_Filename = Pattern.compile(";\\s*filename\\s*=\\s*" + kPatternFragment_CTFileName);
	/**
	 * Group 1 is the charset, the text between the single quotes is skipped, and groups 2 and 3
	 * hold the value. For example, `; filename*=UTF-8''a%20b.txt` gives charset UTF-8 and `a
	 * b.txt`.
	 */
	private static final Pattern kPattern_EncodedContentDisposition_Filename = Pattern.compile(";\\s*filename\\*\\s*=\\s*([\\w\\d\\-_\\!\\#\\$\\%\\&\\+\\^\\`\\{\\}\\~]+)'.*?'" + kPatternFragment_CTFileName);
	
	/**
	 * Extracts the filename from a Content-Disposition header, also handling the RFC 5987 manner for indicating non-ASCII filenames.
	 * 
	 * If the filename in the Content-Disposition header specifies an alternative character encoding for the filename then that information
	 * will be used to determine the proper encoding of a unicode filename instead.
	 * 
	 * @param sContentDisposition the Content-Disposition header value, may be null
	 * @return the filename, or null if none was found
	 * @throws UnsupportedEncodingException if the header names an unsupported character encoding
	 */
	public static String acquireFilename(String sContentDisposition) throws UnsupportedEncodingException
	{
		String sHeaderBasedName = null;
		if (sContentDisposition != null) {
			// The plain filename= form is tried first, so it wins when both forms are present. The
			// '*' in filename* keeps this pattern from matching the encoded form.
			Matcher m = kPattern_RegularContentDisposition_Filename.matcher(sContentDisposition);
			if (m.find()) {
				sHeaderBasedName = congeal(m.group(1), m.group(2));

			} else {
				// RFC 5987 encoding
				m = kPattern_EncodedContentDisposition_Filename.matcher(sContentDisposition);
				if (m.find()) {
					// URLDecoder also turns '+' into a space.
					sHeaderBasedName = URLDecoder.decode(congeal(m.group(2), m.group(3)), m.group(1));
				}
			}
		}
		
		return sHeaderBasedName;
	}
	
	/**
	 * With the alternation only one group is non-null. If every part is null the result is "".
	 */
	private static String congeal(String... vsParts)
	{
		StringBuffer sb = new StringBuffer();
		for (int c = 0; c < vsParts.length; c++) {
			if (vsParts[c] != null) {
				sb.append(vsParts[c]);
			}
		}
		return sb.toString();
	}

	/**
	 * Sets the Content-Disposition header to an attachment with the given filename.
	 */
	public static Response.ResponseBuilder filename(String sFileName, Response.ResponseBuilder bldr)
	{
		return bldr.header("Content-Disposition", "attachment; filename=\"" + sFileName + "\"");
	}
	
	public static void closeNoisily(InputStream stream)
	{
		try {
			// The stream must not be null. A close failure is logged and never rethrown.
			stream.close();
			
		} catch (IOException e) {
			Logger.getLogger(IOHelper.class.getName()).log(Level.WARNING,
					MessageFormat.format("Failed to cleanup stream after upload: {0}", e.getLocalizedMessage()));
		}
	}
	
	public static void closeNoisily(BodyPartEntity entity)
	{
		try {
			entity.close();
			
		} catch (IOException e) {
			Logger.getLogger(IOHelper.class.getName()).log(Level.WARNING,
					MessageFormat.format("Failed to cleanup entity body after upload: {0}", e.getLocalizedMessage()));
		}
	}
	
	public static boolean isValidFilename(String sFileName)
	{
		return sFileName != null && kPattern_ValidFilename.matcher(sFileName).matches();
	}
}
