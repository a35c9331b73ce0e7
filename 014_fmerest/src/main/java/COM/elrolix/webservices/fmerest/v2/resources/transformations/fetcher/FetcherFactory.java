/*
 * Chooses a fetcher by URI scheme, shared through a single static instance.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher;

import java.net.URI;
import java.text.MessageFormat;

import org.apache.commons.net.ftp.FTPSClient;

public class FetcherFactory 
{
   private static final FetcherFactory SINGLETON = new FetcherFactory();
   
   public IFetcher createInstance(URI url)
   {
      // Lower-casing makes "HTTP" and "http" match; the URI must be absolute, since a relative one
      // has no scheme.
      switch (url.getScheme().toLowerCase()) {
      case "http":
      case "https":
         return new HTTPFetcher();
      case "ftp":
         return new FTPFetcher();
      case "ftps":
         // The true flag selects implicit TLS, negotiated as soon as the socket connects.
         return new FTPFetcher(new FTPSClient(true));
      default:
         throw new IllegalArgumentException(MessageFormat.format(
            "Illegal URL, don't know how to handle the \"{0}\" scheme",
            url.getScheme()));
      }
   }
   
   public static FetcherFactory getSingleton()
   {
      return SINGLETON;
   }

}
