/*
 * Routes a request path to one of the handler descriptors a subclass supplies, then creates that
 * descriptor's handler, gives it the request helper, the descriptor and the default format, and
 * dispatches it. init must run before service or matchHandler, because it stores the servlet
 * context, resource helper, path key and default format, merges the root serialization properties,
 * and loads and checks the descriptors. Matching scans the descriptors in array order and takes
 * the first whose pattern matches, copying the captured path tags into the map later handed to the
 * handler. Helpers also build path patterns from enum constant names and build paths under the
 * router's key.
 */
package COM.elrolix.webservices.fmerest.legacy.library.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.paths.PathPattern;
import COM.elrolix.webservices.fmerest.legacy.beans.LinkElement;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.HTMLTemplater;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract
    class RootRouter {

    /**
     * The constructor tags LinkElement on these properties and compiles them, and init later
     * merges the root properties into them; getSerializationProps returns this same instance.
     */
    private final SerializationProps serprops =
        new SerializationProps();
    /**
     * Stays null until init assigns it, so getHandlerDescriptor and matchHandler need init to have
     * run first.
     */
    private HandlerDescriptor[] descriptors;
    private WebServiceResourceHelper helper;
    private ServletContext context;
    private String defaultResponseFormat;
    private String path;

    protected RootRouter() throws IntrospectionException {
        this.serprops.tagClass(LinkElement.class);
        this.serprops.compile();
    }

    /**
     * Looks up by exact class equality, so a subclass of the requested descriptor class does not
     * match; an unknown class throws IllegalArgumentException.
     */
    @SuppressWarnings( { "unchecked", "rawtypes" })
    HandlerDescriptor getHandlerDescriptor(final Class<? extends HandlerDescriptor<? extends RootRouter>> clazz) {
        for (final HandlerDescriptor desc : this.descriptors)
            if (desc.getClass().equals(clazz))
                return desc;
        throw new IllegalArgumentException(
            MessageFormat.format("Unknown handler descriptor {0}", clazz));
    }

    public final void service(final Helper reqhelper,
                              final Pather path,
                              final RequestMethod method,
                              final HttpServletRequest request,
                              final HttpServletResponse response)
    throws UnsupportedOperationException, RequestException, ServiceResponseException,
      FMEServerException, ServletException, IOException, FMEWebServiceException,
      ServiceRequestException {

        // Setup the path tags
        final Map<String, String> mapTags = new Hashtable<String, String>();

        // match one of the request handlers to the request path
        final HandlerDescriptor descriptor = this.matchHandler(path, mapTags);

        // if we are able to match, run the handler
        if (descriptor != null) {
            // Raw type, since the descriptor's generic parameter is not known here.
            @SuppressWarnings("rawtypes")
            RequestHandler handler = null;
            handler = descriptor.createHandler();
            // A descriptor that returns no handler is an unchecked error naming its path pattern,
            // not a Not Found.
            if (handler == null) {
                throw new RuntimeException(MessageFormat.format("Handler was not created for path: {0}", descriptor.getPathPattern()));
            }
            // All three setters must run before dispatch, which reads the helper, descriptor and
            // default format.
            handler.setHelper(reqhelper);
            handler.setDescriptor(descriptor);
            handler.setDefaultFormat(this.defaultResponseFormat);
            handler.dispatch(path, mapTags, method, this.context, request, response);
        } else {
            // else, abort with Not Found
            throw new NotFoundException(path.toString());
        }
    }

    /**
     * Passes a null tag map, so the caller learns only which descriptor matched and any captured
     * tags are dropped.
     */
    public HandlerDescriptor matchHandler(final Pather path) {
        return this.matchHandler(path, null);
    }

    private HandlerDescriptor matchHandler( final Pather path,
                                            final Map<String, String> mapTags) {
        HandlerDescriptor descriptor = null;
        for (final HandlerDescriptor descriptorTest : this.descriptors) {
            // When the path has at least one segment, the last segment is passed through
            // NewRESTServlet.stripExtension before matching; an empty path is matched unchanged.
            final PathPattern.MatchResult result = descriptorTest.getPathPattern().
                matchPathPattern(
                    path.count > 0 ?
                        path.until(-1).plus(NewRESTServlet.stripExtension(path.leaf())) : path);
            // The first matching descriptor wins and the loop stops, so the order returned by
            // getRequestHandlers decides between patterns that both match.
            if (result != null) {
                if (mapTags != null) {
                    mapTags.putAll(result.tags);
                }
                descriptor = descriptorTest;
                break;
            }
        }
        // Null when nothing matches; service turns that into a NotFoundException.
        return descriptor;
    }

    /**
     * Child classes should override this to return an array defining the
     * single URI types that it will handle. These should extend the
     * HandlerDescriptor class.
     */
    protected abstract HandlerDescriptor[] getRequestHandlers();

    public String getPathKey() {
        return this.path;
    }

    public ServletContext getServletContext() {
        return this.context;
    }

    public final void init(final SerializationProps serpropsroot,
                           final String sPathKey,
                           final ServletContext context,
                           final WebServiceResourceHelper helper,
                           final String defaultResponseFormat) {
        // The map exists only to check the descriptors as they are added; the router keeps the
        // plain array.
        final Map<PathPattern, HandlerDescriptor> mapRequestHandlers;
        final HandlerDescriptor[] descriptors;

        this.context = context;
        this.helper = helper;
        this.path = sPathKey;
        this.defaultResponseFormat = defaultResponseFormat;
        // Merges the root properties into this router's own properties, which already carry the
        // LinkElement tag.
        this.serprops.inherit(serpropsroot);

        // Grab the top level items
        descriptors = this.getRequestHandlers();
        mapRequestHandlers =
            new HashMap<PathPattern, HandlerDescriptor>();
        for (final HandlerDescriptor descriptor : descriptors) {
            final PathPattern pattern = descriptor.getPathPattern();
            // An equal pattern is rejected, and the message names the descriptor class that
            // registered it first.
            if (mapRequestHandlers.containsKey(pattern))
                throw new IllegalArgumentException(
                    MessageFormat.format("Request descriptor with same path pattern already exists: {0}, see descriptor class {1}",
                        pattern,
                        mapRequestHandlers.get(pattern).getClass().getName()));
            // The same descriptor class may appear only once, even with a different pattern,
            // because getHandlerDescriptor finds descriptors by class.
            for (final HandlerDescriptor desc : mapRequestHandlers.values())
                if (descriptor.getClass().equals(desc.getClass())) {
                    throw new IllegalArgumentException(
                        MessageFormat.format("May not instantiate the same class {0} -> {1} and {2} more than once per root router, use a different class or subclass it",
                            descriptor.getClass(),
                            descriptor.getPathPattern(),
                            desc.getPathPattern()));
                }
            // Collision is tested from both sides, so a clash found by either pattern's collides
            // check is rejected.
            for (final HandlerDescriptor desc : mapRequestHandlers.values()) {
                if (desc.getPathPattern().collides(pattern) || pattern.collides(desc.getPathPattern()))
                    throw new IllegalArgumentException(
                        MessageFormat.format("Request descriptor is inclusive with or from another: {0} -> {2}, see descriptor class {1}",
                            pattern,
                            desc.getClass().getName(),
                            desc.getPathPattern()));
            }
            mapRequestHandlers.put(pattern, descriptor);
        }

        // Assigned only after every check passes, so a failing init leaves the earlier descriptors
        // in place, although context, helper, path key and format are already replaced.
        this.descriptors = descriptors;

    }

    final HTMLTemplater getHTMLTemplater() {
        return this.helper.getHTMLTemplater();
    }

    public final MessageLogger getLogger() {
        return this.helper.getMessageLogger();
    }

    public final SerializationProps getSerializationProps() {
        return this.serprops;
    }

    /**
     * Joins each enum's constant names with " | " and substitutes the results into the template as
     * {0}, {1} and so on. For an enum with constants A and B, the buffer holds " | A | B", and
     * deleting the first three characters leaves "A | B". An enum with no constants yields an
     * empty string.
     */
    protected final String buildPathPattern(final String sBaseTemplate,
                                            final Class<? extends Enum<?>>... enumClasses) {
        final String[] vsEnumListPattern = new String[enumClasses.length];
        final StringBuffer sb = new StringBuffer();
        for (int c = 0; c < enumClasses.length; c++) {
            // The buffer is shared across enum classes, so it is cleared before each one.
            sb.setLength(0);
            for (final Enum<?> enValue : enumClasses[c].getEnumConstants()) {
                sb.append(" | ");
                sb.append(enValue.name());
            }
            if (sb.length() > 0)
                sb.delete(0, 3);
            vsEnumListPattern[c] = sb.toString();
        }
        return MessageFormat.format(sBaseTemplate, vsEnumListPattern);
    }

    /**
     * Builds context path, then this router's path key, then the suffix; unlike
     * RequestHandler.generateURI it adds no scheme, host or port.
     */
    public final Pather generatePath(final IServiceRequest req, final String sSuffix) {
        Pather path = Pather.of(req.getContextPath()).plus(this.getPathKey());
        path = path.plus(sSuffix);
        return path;
    }

}
