/*
 * Common contract for scheme-specific fetchers chosen by FetcherFactory; callers supply and close
 * the output stream.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.fetcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * Streams the contents of an arbitrary URL to an output stream provided by the caller.  Does not provide
 * a way to query for the MIME type.
 */
public interface IFetcher
{
    public void fetch(URI url, OutputStream output) throws IOException;
}
