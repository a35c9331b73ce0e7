package COM.elrolix.webservices.fmerest.legacy.library.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.MalformedRequestPayload;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.UnsupportedMediaTypeException;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.RequestFormatType;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

/**
 * Base class for one resource's request handling. RootRouter.service creates a new instance per
 * request and sets the helper, descriptor and default format before calling dispatch. Subclasses
 * implement init and override the doXxx methods they support.
 */
public abstract
	class RequestHandler<DESCRIPTOR extends HandlerDescriptor> {

  private DESCRIPTOR descriptor;
  private Helper helper;
  private String format;

  /**
   * Package-private, so only classes in this package such as RootRouter can set it. It must be set
   * before dispatch or createServiceResponse dereference it.
   */
  final void setDescriptor(final DESCRIPTOR descriptor) {
    this.descriptor = descriptor;
  }

  final void setHelper(final Helper helper) {
    this.helper = helper;
  }

  final void setDefaultFormat(final String sDefaultFormat) {
    this.format = sDefaultFormat;
  }

  protected final DESCRIPTOR getDescriptor() {
    return this.descriptor;
  }

  /**
   * Retrieves the repository manager of the server session held by the
   * helper.
   * 
   * @return
   */
  protected final IFMERepositoryManager getRepositoryManager() {
    return this.helper.getServerSession().getRepositoryManager();
  }
  
  protected final IFMENotificationManager getNotificationManager() throws FMEWebServiceException {
    return this.helper.getNotificationMgrSession().getNotificationManager();
  }
  
  protected final IFMERelayManager getRelayManager() throws FMEWebServiceException {
    return this.helper.getRelayerMgrSession().getRelayManager();
  }

  protected final IFMESecurityManager getSecurityManager() {
    return this.helper.getServerSession().getSecurityManager();
  }

  protected final String getToken() {
    return this.helper.getToken();
  }

  protected final String getUser() {
    return this.helper.getUserID();
  }

  /**
   * Runs one request in a fixed order: build and install the response, build the request, check
   * its format, apply serialization props, connect, init, then the method handler. The server
   * connection is released in the finally block whatever the outcome.
   */
  public final void dispatch(final Pather path,
                             final Map<String, String> mapTags,
                             final RequestMethod method,
                             final ServletContext context,
                             final HttpServletRequest req,
                             final HttpServletResponse resp)
    throws
      UnsupportedOperationException,
      RequestException,
      ServiceRequestException,
      ServiceResponseException,
      FMEServerException,
      FMEWebServiceException,
      IOException {
    try {
      final IServiceResponse sresp =
        this.createServiceResponse(this.helper.getServiceResponse(), resp, path);

      // The helper's service response is replaced, so later helper calls see the object returned
      // by createServiceResponse rather than the original.
      this.helper.changeServiceResponse(sresp);

      final IServiceRequest sreq =
        this.createServiceRequest(req, path, mapTags);

      // The format is checked before any server connection is opened, so an unsupported media type
      // fails without a session.
      assertFormatType(method, sreq);

      final SerializationProps props =
        chooseSerializationProps(sreq);

      // Either side may have no serializer; a null serializer is skipped rather than failing the
      // request.
      IServiceTypeSerializer serializer = sreq.getSerializer();
      if (serializer != null) {
        serializer.setSerializationProps(props);
      }

      serializer = sresp.getSerializer();
      if (serializer != null) {
        serializer.setSerializationProps(props);
      }

      try {
        // The connection is made inside this try so an authentication failure raised while
        // connecting is handled the same way as one raised by a handler.
        this.helper.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
        this.init(sreq, sresp);
        switch (method) {
          case GET: {
            this.doGet(sreq, sresp);
            break;
          }
          case PUT: {
            this.doPut(sreq, sresp);
            break;
          }
          case POST: {
            this.doPost(sreq, sresp);
            break;
          }
          case DELETE: {
            this.doDelete(sreq, sresp);
            break;
          }
          default:
            throw new UnsupportedOperationException(MessageFormat.format("The {0} method is not supported",method));
        }
      } catch (final FMEWebServiceException e) {
        // only exceptions caused by the server are handled here, rethrow the rest
        if (!(e.getCause() instanceof FMEServerException))
          throw e;
        // Only an FMEWebServiceException whose cause is an AUTHENTICATION FMEServerException is
        // absorbed, and only for HTML responses. The page is re-templated to the authentication
        // form instead of returning an error. Every other exception propagates unchanged.
        final FMEServerException e2 = (FMEServerException) e.getCause();
        // only authentication failures are handled
        if (e2.getExceptionType() != FMEServerException.FMEServerExceptionType.AUTHENTICATION)
          throw e;
        // authentication is only relevant in html responses
        if (!(sresp instanceof HTMLResponseXT))
          throw e;
        // inject the token provider
        final HTMLResponseXT htmlresp = (HTMLResponseXT) sresp;
        // The token provider is added before the template changes so the authentication form can
        // use it.
        htmlresp.addNode("tokenProvider", this.helper.getTokenProvider());
        // re-template the response to the authentication form
        htmlresp.setTemplateFilter("authentication");
      }
    } catch (final IntrospectionException e) {
        // Reflection and JSON failures from reading the payload are reported as a malformed
        // payload. Only the message is kept; the cause is dropped.
        throw new MalformedRequestPayload(e.getMessage());
    } catch (final IllegalAccessException e) {
        throw new MalformedRequestPayload(e.getMessage());
    } catch (final InvocationTargetException e) {
        throw new MalformedRequestPayload(e.getMessage());
    } catch (final JSONException e) {
        throw new MalformedRequestPayload(e.getMessage());
    } finally {
      // This null guard keeps a missing helper, which already failed at the top of the try, from
      // raising a second exception here that would hide the first.
      if (this.helper != null) {
        this.helper.disconnectServer();
      }
    }
  }

  /**
   * This method allows subclasses to inject, or modify service response objects
   * prior to dispatch to handle methods. The default implementation sets the
   * HTML templater of the router and a template filter built from the router's
   * path key and the descriptor class name, if the response happens to be a
   * {@link HTMLResponseXT}.
   * 
   * @param serviceResponse
   * @param response
   * @param path
   * @return
   * @throws ServiceResponseException
   */
  protected IServiceResponse createServiceResponse(final IServiceResponse serviceResponse,
                                                   final HttpServletResponse response,
                                                   final Pather path) throws ServiceResponseException {
    // Example: path key "repositories" and descriptor class RepositoryDescriptor give the template
    // filter "repositories.RepositoryDescriptor". Responses that are not HTML are returned
    // unchanged.
    if (serviceResponse instanceof HTMLResponseXT) {
      final HTMLResponseXT htmlresp = (HTMLResponseXT) serviceResponse;
      htmlresp.setTemplater(this.descriptor.router.getHTMLTemplater());
      htmlresp.setTemplateFilter(this.descriptor.router.getPathKey() + '.' +
        descriptor.getClass().getSimpleName());
    }
    return serviceResponse;
  }
  
  protected IServiceRequest createServiceRequest(final HttpServletRequest request,
                                                 final Pather path,
                                                 final Map<String, String> mapTags)
      throws IOException, BadRequestException, UnsupportedMediaTypeException {
    // The default builds the request through the helper from the path and its extracted tags.
    return this.helper.createServiceRequest(path, mapTags);  
  }


  protected final void assertFormatType(final RequestMethod method,
                                        final IServiceRequest sreq)
    throws UnsupportedMediaTypeException {
    // A null list of supported formats is passed on as null. Otherwise format names are mapped
    // through FilteredCollection.form, which returns each enum name.
    if (!descriptor.isFormatSupported(method, sreq)) {
      final Collection<RequestFormatType> supported =
        descriptor.getSupportedFormats(method);
      throw new UnsupportedMediaTypeException(sreq.getType().name(),
        supported == null ? null :
          new FilteredCollection<String, RequestFormatType>(supported) {
          @Override
          protected String form(final RequestFormatType object) {
            return object.name();
          }
        });
    }
  }

  /**
   * Chooses the serialization properties applied to the serializers of the
   * request and the response before the request is handled.
   * 
   * @param sreq
   * @return The serialization properties to use.
   */
  protected abstract SerializationProps chooseSerializationProps(IServiceRequest sreq);

  /**
   * Must be implemented by subclasses to initialize values to be available to
   * the <code>doXxx</code> methods and to verify the arguments of the request.
   * It is invoked after connecting to the server and before any of the
   * <code>doXxx</code> methods.
   * 
   * @param request Request to initialize
   * @param response Response to initialize
   * @throws FMEServerException
   * @throws FMEWebServiceException
   * @throws RequestException If the subclass implementation wishes to abort and
   *           prevent the subsequent <code>doXxx</code> methods from being
   *           called.
   */
  protected abstract void init(IServiceRequest request, IServiceResponse response)
      throws FMEWebServiceException, FMEServerException, RequestException;

  /**
   * The default handler for GET requests throws an
   * {@link UnsupportedOperationException}.
   * 
   * @param request
   * @param response
   * @throws FMEServerException
   * @throws ServiceResponseException
   * @throws BadRequestException
   * @throws RequestException
   */
  protected void doGet( final IServiceRequest request,
                        final IServiceResponse response)
    throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
    throw new UnsupportedOperationException("The GET request method is not supported");
  }

  /**
   * The default handler for PUT requests throws an
   * {@link UnsupportedOperationException}.
   * 
   * @param request
   * @param response
   * @throws FMEServerException
   * @throws ServiceResponseException
   * @throws IntrospectionException
   * @throws InvocationTargetException
   * @throws IllegalAccessException
   * @throws JSONException
   * @throws RequestException
   * @throws BadRequestException
   * @throws ServiceRequestException
   */
  protected void doPut( final IServiceRequest request,
                        final IServiceResponse response )
    throws FMEServerException, ServiceResponseException, IntrospectionException,
      InvocationTargetException, IllegalAccessException, JSONException, RequestException,
      BadRequestException, ServiceRequestException {
    throw new UnsupportedOperationException("The PUT request method is not supported");
  }

  /**
   * The default handler for POST requests throws an
   * {@link UnsupportedOperationException}.
   * 
   * @param request
   * @param response
   * @throws FMEServerException
   * @throws ServiceResponseException
   * @throws IntrospectionException
   * @throws InvocationTargetException
   * @throws IllegalAccessException
   * @throws ResourceExistsException
   * @throws BadRequestException
   * @throws ServiceRequestException 
   * @throws NotFoundException 
   */
  protected void doPost(final IServiceRequest request,
                        final IServiceResponse response)
    throws FMEServerException, ServiceResponseException, IntrospectionException,
      InvocationTargetException, IllegalAccessException, ResourceExistsException,
      BadRequestException, ServiceRequestException, NotFoundException {
    throw new UnsupportedOperationException("The POST request method is not supported");
  }

  /**
   * The default handler for DELETE requests throws an
   * {@link UnsupportedOperationException}.
   * 
   * @param request
   * @param response
   * @throws ServiceResponseException
   * @throws FMEServerException
   * @throws RequestException
   */
  protected void doDelete( final IServiceRequest request,
                           final IServiceResponse response )
    throws ServiceResponseException, FMEServerException, RequestException  {
    throw new UnsupportedOperationException("The DELETE request method is not supported");
  }

  /**
   * Generates a URI with the current server's scheme, hostname and port number
   * 
   * @param sSuffix Path as {@link String string}, not escaped nor prefixed
   *          with trailing forward slash ("/")
   * @param map String variable argument mapping tag names to path nodes to
   *          instantiate in the generated URI.
   * @return
   * @throws URISyntaxException
   */
  protected URI generateURI(final String sSuffix, final String...map)
		  throws URISyntaxException {
	// Tags come in name/value pairs. Names are lowercased and values are kept as given. Example:
	// ("job", "Repository", "samples") maps repository to samples. Hashtable rejects a null value
	// with NullPointerException.
	Map<String, String> mapTags = new Hashtable<String, String>();
	// An explicit null array gives no tags. An empty array behaves the same.
	if (map != null) {
		// An odd count means a name without a value, which is rejected before anything is built.
		if (map.length % 2 != 0)
			throw new IllegalArgumentException(MessageFormat.format(
				"Unbalanced argument list: {0}",
				Arrays.asList(map)));
		for (int c = 0; c < map.length; c += 2)
			mapTags.put(map[c + 0].toLowerCase(), map[c + 1]);
	}

	final HttpServletRequest req = this.helper.getServletRequest();
	// The path is the context path, then the router's path key, then the descriptor's pattern
	// filled with the tags plus the suffix.
	final Pather path =
	    Pather.of(req.getContextPath()).plus(
        this.getDescriptor().router.getPathKey()
	    ).plus(this.getDescriptor().getPathPattern().createPath(
				mapTags,
				sSuffix));
	// The authority always carries an explicit port, for example "host:8080", even when it is the
	// scheme's default. This URI constructor quotes illegal characters in the path.
	return  new URI(req.getScheme(), req.getServerName() + ":" + req.getServerPort(), path.toString(), null, null);
  }

  /**
   * An additional validation step run after the bean's own validation.
   *
   * @param <T>
   */
  protected static abstract class CustomValidationStep<T extends IBeanValidator> {
    /**
     * Implementations append problems to the list instead of throwing. Throwing is left to the
     * caller once all steps have run.
     */
    public abstract void validate(T bean, List<Problem> listProblems) throws FMEServerException;
  }

  /**
   * This convenience method takes any {@link IBeanValidator valid bean} and a
   * {@link CustomValidationStep custom validation implementation}, runs both
   * and throws an {@link IllegalFieldsException} if and only if any of them
   * identified problems.
   * 
   * @param bean
   * @param custom
   * @throws IllegalFieldsException
   * @throws FMEServerException
   */
  public <T extends IBeanValidator> void validate(final T bean,
                                                  final CustomValidationStep<T> custom)
  throws IllegalFieldsException, FMEServerException {
      // Both steps always run, so the custom step also sees problems the bean already reported.
      // The exception is thrown only if the combined list is non-empty.
      final List<Problem> problems = new ArrayList<Problem>();
      bean.validate(problems);
      custom.validate(bean, problems);
      if(!problems.isEmpty()) {
          throw new IllegalFieldsException(problems);
      }
  } 
    
  /**
   * Runs only the bean's own validation. It throws if and only if the bean reported at least one
   * problem.
   */
  public <T extends IBeanValidator> void validate(final IBeanValidator bean)
  throws IllegalFieldsException {
      List<Problem> problems = new ArrayList<Problem>();
      bean.validate(problems);

      if(!problems.isEmpty()) {
          throw new IllegalFieldsException(problems);
      }
  }
}
