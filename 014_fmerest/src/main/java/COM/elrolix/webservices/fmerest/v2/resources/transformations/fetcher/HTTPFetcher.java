/*
 * Fetches a URL with one HTTP GET and copies the response body into the caller's stream.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher;

import COM.elrolix.web.client.HTTPStatusException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** 
 * A fetcher for HTTP hosts
 */
class HTTPFetcher implements IFetcher
{
   private final DefaultHttpClient client= new DefaultHttpClient();
   
   public HTTPFetcher()
   {
   }

   @Override
   public void fetch(URI url, OutputStream output) throws IOException
   {
      HttpGet get = new HttpGet(url);
      HttpResponse response = this.client.execute(get);
      StatusLine status= response.getStatusLine();
      // Status codes 200 through 399 pass, so a 302 is accepted. A 404, a 500, a 1xx or a missing
      // status line throws HTTPStatusException.
      if (status == null || (status.getStatusCode() < 200) || (status.getStatusCode() >= 400))
         throw new HTTPStatusException(status);
      
      /* get the response payload */
      HttpEntity entity= response.getEntity();
      // A response without a body writes nothing, so output is left untouched.
      if (entity != null)
         IOUtils.copy(entity.getContent(), output);
   }
}
