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

/**
 * Various convenient IO helper methods, currently acquiring names of
 * uploaded files and writing downloaded files.
 */
public class IOHelper
{
    /**
     * A method which can be used to validate that a given filename is both non-<code>null</code>, and contains none
     * of the characters listed in {@link #kConst_IllegalFilenameCharacters}.
     * @param sFileName String; a name of a file that one intends to create
     * @return boolean; <code>true</code> if the file name appears to be a valid filename, <code>false</code> if not
     */
    public static boolean isValidFilename(String sFileName)
    {
        // The null check comes first so the matcher never receives null. An empty name fails
        // because the pattern needs at least one character.
        return sFileName != null && kPattern_ValidFilename.matcher(sFileName).matches();
    }

    /**
     * kConst_IllegalFilenameCharacters lists these same characters for messages, so a change to
     * either must be made to both.
     */
    private static final Pattern kPattern_ValidFilename = Pattern.compile("^[^\\\\/:\\*\\?\"<>|&='\\+%#]+$");
    public static String kConst_IllegalFilenameCharacters = "\\ / : * ? \" < > | & = ' + % #";

    /**
     * A quoted value is captured without its quotes in group 1, and a bare value in group 2.
     * Trailing spaces before the next ';' or the end are dropped.
     */
    private static final String kPatternFragment_CTFileName = "(?:\"(.*?)\"|(.+?))\\s*(?=;|$)";
    private static final Pattern kPattern_RegularContentDisposition_Filename = Pattern.compile(";\\s*filename\\s*=\\s*"
            + kPatternFragment_CTFileName);
    /**
     * Group 1 is the charset, and the language tag between the single quotes is skipped. For
     * example, "; filename*=UTF-8''a%20b.txt" decodes to "a b.txt".
     */
    private static final Pattern kPattern_EncodedContentDisposition_Filename = Pattern.compile(";\\s*filename\\*"
            + "\\s*=\\s*([\\w\\d\\-_\\!\\#\\$\\%\\&\\+\\^\\`\\{\\}\\~]+)'.*?'" + kPatternFragment_CTFileName);

    /**
     * Acquires the filename from a Content-Disposition header value; the plain <code>filename</code> declaration
     * is tried first, then the encoded <code>filename*</code> declaration, which is URL-decoded using its charset.
     * @param sContentDisposition
     * @return sHeaderBasedName
     * @throws UnsupportedEncodingException
     */
    public static String acquireFilename(String sContentDisposition)
        throws UnsupportedEncodingException
    {
        String sHeaderBasedName = null;
        Matcher m;
        if (sContentDisposition != null)
        {
            m = kPattern_RegularContentDisposition_Filename.matcher(sContentDisposition);
            // Both patterns need a leading ';', so a header that starts with filename= and has no
            // disposition type before it is not matched. The plain form wins when both forms are
            // present.
            if (m.find())
                sHeaderBasedName = congeal(m.group(1), m.group(2));
            else
            {
                m = kPattern_EncodedContentDisposition_Filename.matcher(sContentDisposition);
                if (m.find())
                    sHeaderBasedName = URLDecoder.decode(congeal(m.group(2), m.group(3)), m.group(1));
            }
        }
        // This is null when the header is null or has no filename declaration.
        return sHeaderBasedName;
    }

    /**
     * The specified non-null components are simply congealed into a string!
     * @param vsParts The specified components
     * @return A string containing elements of components
     */
    private static String congeal(String... vsParts)
    {
        StringBuffer sb = new StringBuffer();
        // In both calls only one of the alternative groups matched, so this returns that group and
        // skips the null one.
        for (int c = 0; c < vsParts.length; c++)
            if (vsParts[c] != null)
                sb.append(vsParts[c]);
        return sb.toString();    
    }
    
    /**
     * Applies the proper header to the response builder to indicate an attachment and a suggested file
     * name, then returns the builder for further modifications.
     * 
     * @param sFileName
     *            The file name to suggest to attaching clients
     * @param builder
     *            The builder to decorate
     * @return The builder after it was decorated, for convenience.
     */
    public static Response.ResponseBuilder filename(String sFileName, Response.ResponseBuilder builder)
    {
        return builder.header("Content-Disposition", "attachment; filename=\"" + sFileName + '"');
    }

    /**
     * Swallow the exception and log it lightly.
     * 
     * @param is
     *            The stream to close
     */
    public static void closeNoisily(InputStream is)
    {
        try
        {
            // A null stream throws NullPointerException, which is not caught. Only an IOException
            // is logged and swallowed.
            is.close();
        }
        catch (IOException e)
        {
            Logger.getLogger(IOHelper.class.getName()).log(Level.WARNING,
                    MessageFormat.format("Failed to cleanup stream after upload: {0}", e.getLocalizedMessage()));
        }
    }

    /**
     * Swallow the exception of the body part entity and log it lightly.
     * 
     * @param entity
     *            The entity to close
     */
    public static void closeNoisily(BodyPartEntity entity)
    {
        try
        {
            entity.close();
        }
        catch (IOException e)
        {
            Logger.getLogger(IOHelper.class.getName()).log(Level.WARNING,
                    MessageFormat.format("Failed to cleanup entity body after upload: {0}", e.getLocalizedMessage()));
        }
    }
}
