package COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * Interface contract for a file fetcher from a URL
 */
public interface IFetcher
{
   /**
    * @param url
    *    The URL to fetch
    * @param output
    *    The stream where to write the file
    */
   public void fetch(URI url, OutputStream output) throws IOException;
}
