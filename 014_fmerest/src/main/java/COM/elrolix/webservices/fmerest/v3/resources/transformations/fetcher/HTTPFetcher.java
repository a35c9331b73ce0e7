/*
 * Copies a remote resource into a caller-supplied stream with a single GET, accepting only success
 * and redirect statuses and raising HTTPStatusException otherwise.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.fetcher;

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
 * Uses HTTP to stream a resource from a remote URL to a local stream.
 */
class HTTPFetcher implements IFetcher
{
    private final DefaultHttpClient client = new DefaultHttpClient();
    
    public HTTPFetcher()
    {
        
    }
    
    @Override
    public void fetch(URI url, OutputStream output) throws IOException
    {
        HttpGet get = new HttpGet(url);
        HttpResponse response = client.execute(get);
        StatusLine status = response.getStatusLine();
        // Success and redirect status codes are accepted
        if (status  != null && status.getStatusCode() >= 200 && status.getStatusCode() < 400)
        {
            HttpEntity entity = response.getEntity();
            // A response with no entity writes nothing, leaving the output untouched.
            if (entity != null)
                IOUtils.copy(entity.getContent(), output);
        }
        else
            throw new HTTPStatusException(status);
    }
}
