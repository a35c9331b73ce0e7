/*
 * Picks a fetcher for a URI by its scheme, compared without regard to case: http gets an
 * HTTPFetcher, ftp gets an FTPFetcher, and any other scheme raises an IllegalArgumentException.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher;

import java.net.URI;
import java.text.MessageFormat;

public class FetcherFactory {

    private static final FetcherFactory SINGLETON = new FetcherFactory();

    public IFetcher createInstance(URI url) {
        if ("http".equalsIgnoreCase(url.getScheme())) {
            return new HTTPFetcher();
        }
        else if ("ftp".equalsIgnoreCase(url.getScheme())) {
            return new FTPFetcher();
        }
        // A URI with no scheme, such as a relative one, also ends up here, since equalsIgnoreCase
        // returns false for null.
        throw new IllegalArgumentException(MessageFormat.format("Illegal URL, don't know how to handle the \"{0}\" scheme", url.getScheme()));
    }

    public static FetcherFactory getSingleton() {
        return SINGLETON;
    }
}
