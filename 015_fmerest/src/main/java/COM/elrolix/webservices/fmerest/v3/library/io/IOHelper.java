package COM.elrolix.webservices.fmerest.v3.library.io;

import com.sun.jersey.multipart.BodyPartEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

/**
 * Methods to assist with receiving an uploaded resource and attaching a meaningful filename to it. 
 */
public class IOHelper 
{
	/**
	 * A file name must consist entirely of at least one character, avoiding
	 * <ul>
   * <li>backslash</li>
   * <li>forward-slash</li>
   * <li>colon</li>
   * <li>asterisk</li>
   * <li>question-mark</li>
   * <li>double-quote</li>
   * <li>less-than</li>
   * <li>greater-than</li>
   * <li>or-sign (pipe)</li>
   * <li>ampersand</li>
   * <li>equals</li>
   * <li>single quote</li>
   * <li>plus</li>
   * <li>percent</li>
   * <li>hash</li>
   * </ul>
	 */
private static final Pattern kPattern_ValidFilename = Pattern.compile("^[^\\\\/:\\*\\?\"<>|&='\\+%#]+$");
	
 /**
	* @see #kPattern_ValidFilename
	*/
	public static String kConst_IllegalFilenameCharacters = "\\ / : * ? \" < > | & = ' + % #";

	/**
	 * Regex pattern fragment for groups for {@link #kPattern_RegularContentDisposition_Filename} and {@link #kPattern_EncodedContentDisposition_Filename}.
	 */
	private final static String kPatternFragment_CTFileName = "(?:\"(.+?)\"|(.+?))\\s*(?=;|$)";

	/**
	 * Simple 'plugin' name=value HTTP header pattern.
	 */
	private static final Pattern kPattern_RegularContentDisposition_Filename = Pattern.compile(";\\s*filename\\s*=\\s*" + kPatternFragment_CTFileName);
	
	/**
	 * Internationalized 'plugin' name=value HTTP header pattern.
	 */
	private static final Pattern kPattern_EncodedContentDisposition_Filename = Pattern.compile(";\\s*filename\\*\\s*=\\s*([\\w\\d\\-_\\!\\#\\$\\%\\&\\+\\^\\`\\{\\}\\~]+)'.*?'" + kPatternFragment_CTFileName);
 
	/**
	 * Map resource extensions to plausible MIME types.
	 */
	private static final Map<String, String> kFileExtToMimeType;

	/**
	 * Keys are lower-case extensions without the dot, and the lookup is case-sensitive. So
	 * "photo.JPG" is not found and falls back to application/octet-stream.
	 */
	static
	{
		kFileExtToMimeType = new HashMap<String, String>();
		
		kFileExtToMimeType.put("txt", "text/plain");
		kFileExtToMimeType.put("log", "text/plain");
		kFileExtToMimeType.put("html", "text/html");
		kFileExtToMimeType.put("htm", "text/html");
		
		kFileExtToMimeType.put("bmp", "image/bmp");
		kFileExtToMimeType.put("bm", "image/bmp");
		kFileExtToMimeType.put("dwg", "image/vnd.dwg");
		kFileExtToMimeType.put("gif", "image/gif");
		kFileExtToMimeType.put("ico", "image/x-icon");
		kFileExtToMimeType.put("jpeg", "image/jpeg");
		kFileExtToMimeType.put("jpg", "image/jpeg");
		kFileExtToMimeType.put("png", "image/png");
		
		kFileExtToMimeType.put("xhtml", "application/xhtml+xml");
		kFileExtToMimeType.put("json", "application/json");
		kFileExtToMimeType.put("xml", "application/xml");
		kFileExtToMimeType.put("pdf", "application/pdf");
		kFileExtToMimeType.put("kml", "application/vnd.google-earth.kml+xml");
		kFileExtToMimeType.put("kmz", "application/vnd.google-earth.kmz");
		kFileExtToMimeType.put("zip", "application/zip");
	}
	
	/**
	 * Acquire the filename out of an HTTP <code>Content-Disposition</code> header.
	 * 
	 * @param sContentDisposition originating body part <code>Content-Disposition</code> header usually delivered via <code>@HeaderParam("Content-Disposition")
	 *                            	</code>. May be <code>null</code>.
	 * @return filename or <code>null</code> if none found successfully
	 * @throws UnsupportedEncodingException the charset named in an encoded filename is not supported
	 */
	public static String acquireFilename(String sContentDisposition)
			throws UnsupportedEncodingException
	{		
		String sHeaderBasedName = null;
		
		// A null header gives null without throwing.
		if (sContentDisposition != null)
		{
			// Regular (alphanumerics) form.
			Matcher m = kPattern_RegularContentDisposition_Filename.matcher(sContentDisposition);
			
			// The plain form is tried first and wins wherever it appears, because "filename*="
			// cannot match it: the '*' sits between "filename" and '='. Group 1 holds a quoted
			// value without its quotes and group 2 an unquoted one, and only one of them is set.
			// Both forms need a ';' before "filename", so a header that is only "filename=x" finds
			// nothing. For example, "form-data; name=\"f\"; filename=\"a b.txt\"" gives "a b.txt".
			if (m.find())			
				sHeaderBasedName = congeal(m.group(1), m.group(2));
			else // Internationalized (UTF-8 or compatible) form. 
			{
				m = kPattern_EncodedContentDisposition_Filename.matcher(sContentDisposition);
				if (m.find())
				{
					// Group 1 is the charset, and the language tag between the single quotes is
					// skipped. The value is percent-decoded in that charset, and URLDecoder also
					// turns '+' into a space. For example, "; filename*=UTF-8''na%C3%AFve.txt"
					// gives "naïve.txt". An unknown charset throws UnsupportedEncodingException.
					sHeaderBasedName = URLDecoder.decode(congeal(m.group(2), m.group(3)), m.group(1));
				}
			}
		}
	 
		return sHeaderBasedName;
	}
	
	/**
	 * Concatenate a carefree series of separate Strings, including <code>null</code> references.
	 * <p>
	 * <code>null</code> values are skipped and the rest concatenated in turn. 
	 * 
	 * @param vsParts parts to concatentate
	 * @return congealed result (possibly empty, but never <code>null</code>).
	 */
	private static String congeal(String...vsParts)
	{
		// All-null or empty input gives "".
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < vsParts.length; ++i)
			if (vsParts[i] != null)
				sb.append(vsParts[i]);
		
		return sb.toString();
	}
	
	/**
	 * Assigns an {@value javax.ws.rs.core.HttpHeaders#CONTENT_DISPOSITION} header with "attachment" disposition and embedded <code>sFileName</code>.
	 * 
	 * @param sFileName filename (resource name)
	 * @param builder response under construction
	 * @return same <code>builder</code> for chaining
	 */
	public static Response.ResponseBuilder filename(String sFileName, Response.ResponseBuilder builder)
	{
		return filename("attachment", sFileName, builder);
	}
	
	/**
	 * Assigns an {@value javax.ws.rs.core.HttpHeaders#CONTENT_DISPOSITION} header with explicit <code>dispositionType</code> and embedded <code>sFileName</code>.
	 * 
	 * @param dispositionType disposition type, such as "attachment"
	 * @param sFileName filename (resource name)
	 * @param builder response under construction
	 * @return same <code>builder</code> for chaining
	 */
	public static Response.ResponseBuilder filename(String dispositionType, String sFileName, Response.ResponseBuilder builder)
	{
		try
		{
			// Encoded 'filename*' form, with spaces as %20 rather than '+'.
			String encodedFileName = URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20");

			// The empty language tag between the two single quotes is still required by the
			// filename* syntax.
			return builder.header("Content-Disposition", dispositionType + "; filename*=UTF-8''" + encodedFileName);
		}
		catch (UnsupportedEncodingException e)
		{
			// Not expected to run, because every Java platform must support UTF-8.
			return builder.header("Content-Disposition", dispositionType + "; filename=\"" + sFileName + '"');
		}
	}

	/**
	 * performs {@link InputStream#close()}, logging rather than propagating exceptions.
	 * 
	 * @param inputstream stream
	 */
	public static void closeNoisily(InputStream inputstream)
	{
		try
		{
			// Only IOException is caught, so a null stream still throws NullPointerException.
			inputstream.close();
		}
		catch (IOException ioexcept)
		{
			Logger.getLogger(IOHelper.class.getName()).log(
					Level.WARNING,
					MessageFormat.format("Failed to cleanup stream after upload: {0}", ioexcept.getLocalizedMessage()));
		}
	}

	/**
	 * performs {@link BodyPartEntity#close()}, logging rather than propagating exceptions.
	 * 
	 * @param entity body part entity
	 */
	public static void closeNoisily(BodyPartEntity entity)
	{
		try
		{
			entity.close();
		}
		catch (IOException ioexcept)
		{
			Logger.getLogger(IOHelper.class.getName()).log(
					Level.WARNING,
					MessageFormat.format("Failed to cleanup entity body after upload: {0}", ioexcept.getLocalizedMessage()));
		}
	}
	
	/**
	 * Indicates whether the given filename matches a particular pattern of acceptable resource name characters.
	 * 
	 * @param filename filename (resource name) to check. May be <code>null</code> to obtain a quick <code>false</code> response.
	 * @return <code>true</code> only if <code>filename</code> is valid to use as a filename (resource names tend to map loosely to files on local storage).
	 * @see #kPattern_ValidFilename
	 */
	public static boolean isValidFilename(String filename)
	{
		// The whole name must match, so an empty string gives false, while spaces and dots are
		// allowed.
		return filename != null && kPattern_ValidFilename.matcher(filename).matches();
	}

	/**
	 * Quick-n-dirty MIME-type matcher. Adhoc implementation. 
	 * 
	 * @param filename filename to classify
	 * @return a MIME-type to the extent recognized OR the LCD of <code>application/octet-stream</code>.
	 */
	public static String getContentType(String filename)
	{
		// filename must not be null. The fall-back applies to a name without a dot, or whose only
		// dot comes first as in ".txt". Only the text after the last dot counts, so "a.tar.gz"
		// looks up "gz" and "a." finds an empty extension.
		int extIndex = filename.lastIndexOf(".");
		
		if (extIndex > 0)
		{
			String fileExt = filename.substring(extIndex + 1);
			
			if (fileExt.length() > 0) // possible/probable known type
			{
				String mimeType = kFileExtToMimeType.get(fileExt);
				
				if (mimeType != null)
					return mimeType;
			}
		}

		// Functionally useable fall-back
		return "application/octet-stream";
	}
}
