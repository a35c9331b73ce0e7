/*
 * Downloads the file named by an FTP or FTPS URL into a caller-supplied stream. It connects to the
 * URL's host and port, logs in with the credentials in the URL's user info or as "anonymous", and
 * retrieves the URL's path in binary, passive mode. Logout and disconnect run in nested finally
 * blocks that swallow their own IOExceptions, so cleanup errors never replace the outcome of the
 * transfer. The client is passed in through the package-private constructor so that an FTPS client
 * can be used.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.fetcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Uses FTP to stream a resource from a remote URL to a local stream.
 */
class FTPFetcher implements IFetcher
{
    /**
     * Group 1 takes everything before the first colon, and the optional group 2 takes the rest, so
     * "bob:a:b" yields user "bob" and password "a:b". Text starting with a colon, or empty text,
     * does not match.
     */
    private static final Pattern kRegEx_UserInfo = Pattern.compile("^([^:]+)(?::(.+))?$");
    
    private final FTPClient client;
    
    public FTPFetcher()
    {
        this(new FTPClient());
    }

    FTPFetcher(FTPClient client)
    {
        this.client = client;
    }

    @Override
    public void fetch(URI url, OutputStream output) throws IOException
    {
        // getPort() returns -1 when the URL names no port, so the client's default port is used.
        if (url.getPort() != -1)
            client.connect(url.getHost(), url.getPort());
        else
            client.connect(url.getHost());
        int nCode = client.getReplyCode();
        if (FTPReply.isPositiveCompletion(nCode))
        {
            try
            {
                // Extract user and password from the URL's user info, if it exists
                String ui = url.getUserInfo(), user = "anonymous", password = null;
                // When the user info does not match, such as ":pw", the whole string becomes the
                // user name.
                if (ui != null)
                {
                    Matcher m = kRegEx_UserInfo.matcher(ui);
                    if (m.find())
                    {
                        user = m.group(1);
                        password = m.group(2);
                    }
                    else
                        user = ui;
                }
                
                // A missing password is sent as an empty string.
                if (!client.login(user, (password == null) ? "" : password))
                    throw new FTPConnectionClosedException(MessageFormat.format("Could not log in to FTP host \"{0}\" using username \"{1}\"", url.getHost(), user));
                
                // Over TLS, protect the data channel too, not only the control channel
                if (client instanceof FTPSClient)
                {
                    ((FTPSClient)client).execPBSZ(0);
                    ((FTPSClient)client).execPROT("P");
                }
                
                try
                {
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    // Passive mode is set before the transfer so that the client opens the data
                    // connection.
                    client.enterLocalPassiveMode();
                    // The path is the decoded URI path, such as "/pub/a.txt", and retrieveFile
                    // returns false when the server does not report success.
                    if (!client.retrieveFile(url.getPath(), output))
                        throw new IOException(MessageFormat.format("Could not retrieve \"{0}\" from FTP host \"{1}\"", url.getPath(), url.getHost()));
                }
                finally
                {
                    // Errors here are ignored so that they cannot replace an exception from the
                    // transfer.
                    try
                    {
                        client.noop();
                        client.logout();
                    }
                    catch (IOException ioex)
                    { }
                }
            }
            finally
            {
                try
                {
                    // This runs after any successful greeting, even when login or retrieval
                    // failed.
                    client.disconnect();
                }
                catch (IOException ioex)
                { }
            }
        }
        else
            throw new FTPConnectionClosedException(MessageFormat.format("Could not connect to FTP host \"{0}\"", url.getHost()));
    }
}
