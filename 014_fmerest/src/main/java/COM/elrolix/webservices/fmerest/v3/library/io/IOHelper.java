/*
 * Pulls file names out of Content-Disposition request headers, writes the header for downloads,
 * checks upload names against a set of banned characters, and maps a file extension to a MIME
 * type. Parsing tries the plain filename= form first and falls back to the encoded filename*=
 * form, which is percent-decoded with the charset the header names. All members are static and
 * share only read-only patterns and an extension table filled once when the class loads.
 */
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

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class IOHelper {

    /**
     * Accepts one or more characters, none of which is in the set listed in
     * kConst_IllegalFilenameCharacters; the two must be kept in step by hand.
     */
    private static final Pattern kPattern_ValidFilename           = Pattern.compile("^[^\\\\/:\\*\\?\"<>|&='\\+%#]+$");
    public static String         kConst_IllegalFilenameCharacters = "\\ / : * ? \" < > | & = ' + % #";
    /**
     * Group one takes a quoted value without its quotes, group two an unquoted one; either stops
     * before trailing spaces ahead of the next semicolon or the end.
     */
    private static final String  kPatternFragment_CTFileName      = "(?:\"(.*?)\"|(.+?))\\s*(?=;|$)";
    private static final Pattern kPattern_RegularContentDisposition_Filename =
                                                                             Pattern
                                                                                     .compile(";\\s*filename\\s*=\\s*"
                                                                                             + kPatternFragment_CTFileName);
    /**
     * Group one is the charset, the language tag between the single quotes is skipped, and groups
     * two and three are the quoted or unquoted value.
     */
    private static final Pattern kPattern_EncodedContentDisposition_Filename =
                                                                             Pattern
                                                                                     .compile(";\\s*filename\\*\\s*=\\s*([\\w\\d\\-_\\!\\#\\$\\%\\&\\+\\^\\`\\{\\}\\~]+)'.*?'"
                                                                                             + kPatternFragment_CTFileName);

    /**
     * Keys are lowercase extensions without the dot, so lookups are case-sensitive.
     */
    private static final Map<String, String> kFileExtToMimeType                    = new HashMap<String, String>();

    static {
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
     * Returns null when the header is null or neither form matches. For attachment;
     * filename*=UTF-8''a%20b.txt the charset is UTF-8 and the result is a b.txt; an unknown
     * charset name makes URLDecoder throw.
     */
    public static String acquireFilename(String sContentDisposition) throws UnsupportedEncodingException {
        String sHeaderBasedName = null;
        if (sContentDisposition != null) {
            Matcher m = kPattern_RegularContentDisposition_Filename.matcher(sContentDisposition);
            if (m.find()) {
                // Only one alternative of the fragment takes part in a match, so congeal returns
                // whichever group is non-null.
                sHeaderBasedName = congeal(m.group(1), m.group(2));
            } else {
                m = kPattern_EncodedContentDisposition_Filename.matcher(sContentDisposition);
                if (m.find()) {
                    sHeaderBasedName = URLDecoder.decode(congeal(m.group(2), m.group(3)), m.group(1));
                }
            }
        }
        return sHeaderBasedName;
    }

    /**
     * Joins the non-null parts in order and skips nulls; all-null input gives an empty string.
     */
    private static String congeal(String... vsParts) {
        StringBuffer sb = new StringBuffer();
        for (int c = 0; c < vsParts.length; c++) {
            if (vsParts[c] != null) {
                sb.append(vsParts[c]);
            }
        }
        return sb.toString();
    }

    public static Response.ResponseBuilder filename(String sFileName, Response.ResponseBuilder builder) {
        return filename("attachment", sFileName, builder);
    }

    public static Response.ResponseBuilder filename(String dispositionType, String sFileName,
            Response.ResponseBuilder builder) {
        try {
            // URLEncoder writes spaces as plus signs, which the filename*= form would not read as
            // spaces, so they become %20: a b.txt gives a%20b.txt.
            String encodedFileName = URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20");
            return builder.header("Content-Disposition",
                    dispositionType + "; filename*=UTF-8''" + encodedFileName);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the plain quoted form, with the name left unencoded.
            return builder.header("Content-Disposition", dispositionType + "; filename=\"" + sFileName
                    + '"');
        }
    }

    /**
     * Logs a close failure as a warning instead of throwing, so cleanup after an upload cannot
     * replace an earlier result.
     */
    public static void closeNoisily(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Logger.getLogger(IOHelper.class.getName()).log(
                    Level.WARNING,
                    MessageFormat.format("Failed to cleanup stream after upload: {0}",
                            e.getLocalizedMessage()));
        }
    }

    public static void closeNoisily(BodyPartEntity entity) {
        try {
            entity.close();
        } catch (IOException e) {
            Logger.getLogger(IOHelper.class.getName()).log(
                    Level.WARNING,
                    MessageFormat
                            .format("Failed to cleanup entity body after upload: {0}",
                                    e.getLocalizedMessage()));
        }
    }

    public static boolean isValidFilename(String sFileName) {
        return sFileName != null && kPattern_ValidFilename.matcher(sFileName).matches();
    }

    public static String getContentType(String filename) {
        int extIndex = filename.lastIndexOf(".");
        // Requiring an index above zero means a name such as .txt, whose only dot is first, has no
        // extension and falls to the default.
        if (extIndex > 0) {
            String fileExt = filename.substring(extIndex + 1);
            if (fileExt.length() > 0) {
                // The lookup does not fold case: report.pdf gives application/pdf, while
                // REPORT.PDF gives the octet-stream default.
                String mimeType = kFileExtToMimeType.get(fileExt);
                if (mimeType != null) {
                    return mimeType;
                }
            }
        }

        return MediaType.APPLICATION_OCTET_STREAM; // (default to binary)
    }
}
