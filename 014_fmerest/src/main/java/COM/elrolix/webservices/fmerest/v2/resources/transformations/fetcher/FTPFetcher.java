/*
 * Downloads a file from an FTP or FTPS host named by a URI and copies its bytes to a caller's
 * stream. fetch connects and checks the greeting reply. It then logs in with credentials from the
 * URI's user info, or as anonymous, and switches FTPS sessions to a protected data channel. Last,
 * it retrieves the path in binary passive mode. Once the greeting succeeds, logout and disconnect
 * run in finally blocks, and their errors are swallowed so they do not hide the transfer's
 * outcome.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher;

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
 * A fetcher for FTP hosts
 */
class FTPFetcher implements IFetcher
{
   /**
    * Splits user info at the first colon: "bob:secret" gives user bob and password secret, "bob"
    * leaves the password group null, and text that starts with a colon or ends right after one
    * does not match.
    */
   private static final Pattern kRegEx_UserInfo = Pattern.compile("^([^:]+)(?:\\:(.+))?$");
   
   /**
    * Shared by every call to fetch on this instance, which opens and closes a session on it per
    * call.
    */
   private final FTPClient client;
   
   public FTPFetcher()
   {
      this(new FTPClient());
   }

   /**
    * Lets a caller supply the client, such as an FTPSClient for TLS.
    */
   FTPFetcher(FTPClient client)
   {
      this.client = client;
   }

   @Override
   public void fetch(URI url, OutputStream output) throws IOException
   {
      /* connect to the host, on the explicit port if one is given */
      if (url.getPort() != -1)
         this.client.connect(url.getHost(), url.getPort());
      else
         this.client.connect(url.getHost());

      /* check the reply code for success */
      int nCode = this.client.getReplyCode();
      if (FTPReply.isPositiveCompletion(nCode)) {
         try {
            /* login */
            String user= "anonymous";
            String password= null;
            String ui = url.getUserInfo();
            if (ui != null) {
               Matcher m = kRegEx_UserInfo.matcher(ui);
               // With no match, the whole user info becomes the user name, e.g. ":x" or "bob:".
               if (m.find()) {
                  user = m.group(1);
                  password = m.group(2);
               } else
                  user= ui;
            }
            if (!this.client.login(user, (password == null) ? "" : password))
               throw new FTPConnectionClosedException(
                  MessageFormat.format(
                     "Could not log in to FTP host \"{0}\" using username \"{1}\"",
                     url.getHost(),
                     user));

            /* over TLS, protect the data channel too, not only the control channel */
            if (this.client instanceof FTPSClient) {
               ((FTPSClient) this.client).execPBSZ(0);
               ((FTPSClient) this.client).execPROT("P");
            }

            try {
               /* setup the transfer type */
               this.client.setFileType(FTP.BINARY_FILE_TYPE);
               // Passive mode has the client open the data connection to the server.
               this.client.enterLocalPassiveMode();
               
               if (!this.client.retrieveFile(url.getPath(), output))
                  throw new IOException(
                     MessageFormat.format(
                        "Could not retrieve \"{0}\" from FTP host \"{1}\"",
                        url.getPath(),
                        url.getHost()));
            } finally {
               /* make sure we log-off */
               try {
                  this.client.noop();
                  this.client.logout();
               } catch (IOException x) {
                  /* intentional */
               }
            }
         } finally {
            /* make sure we disconnect */
            try {
               this.client.disconnect();
            } catch (IOException x) {
               /* intentional */
            }
         }
      } else
         throw new FTPConnectionClosedException(
            MessageFormat.format(
               "Could not connect to FTP host \"{0}\"",
               url.getHost()));
   }
}
