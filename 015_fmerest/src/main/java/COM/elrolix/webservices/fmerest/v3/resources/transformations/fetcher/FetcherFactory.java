/*
 * Chooses a fetcher by URL scheme, from one shared factory instance.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.fetcher;

import java.net.URI;
import java.text.MessageFormat;

public class FetcherFactory {
    private static final FetcherFactory SINGLETON = new FetcherFactory();
    
    /**
     * Scheme matching ignores case, so "HTTP" and "http" both give an HTTP fetcher. Any other
     * scheme, including https, or a URI with no scheme, throws IllegalArgumentException.
     */
    public IFetcher createInstance(URI url) {
        if ("http".equalsIgnoreCase(url.getScheme()))
            return new HTTPFetcher();
        else if ("ftp".equalsIgnoreCase(url.getScheme()))
            return new FTPFetcher();
        throw new IllegalArgumentException(MessageFormat.format("Illegal URL, don't know how to handle the \"{0}\" scheme", url.getScheme()));
    }
    
    public static FetcherFactory getSingleton() { return SINGLETON; }
}
