/*
 * Base for one routable handler: it holds a path pattern, a table of accepted request classes for
 * each method, and a factory for the handler that serves a match. Subclasses fill the table with
 * grant, grantAll and revoke. Same-package code reads the pattern and checks an incoming request
 * with isFormatSupported. getSupportedFormats turns the accepted classes into format types for
 * reporting.
 */
package COM.elrolix.webservices.fmerest.legacy.library.request;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.paths.PathPattern;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.JSONMapServiceRequest;
import COM.elrolix.webservices.request.JSONServiceRequest;
import COM.elrolix.webservices.request.MultipartFormDataServiceRequest;
import COM.elrolix.webservices.request.RequestFormatType;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.XMLMapServiceRequest;
import COM.elrolix.webservices.request.XMLServiceRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public abstract class HandlerDescriptor<ROUTER extends RootRouter> {

  private final PathPattern pathPathPattern;

  protected final ROUTER router;
  /**
   * Maps each method to the exact request classes it allows; a method with no entry accepts
   * nothing.
   */
  protected final Map<RequestMethod, Set<Class<? extends IServiceRequest>>> formats = new Hashtable<RequestMethod, Set<Class<? extends IServiceRequest>>>();

  protected HandlerDescriptor(ROUTER router, String sPathPattern) {
    this.router = router;
    this.pathPathPattern = new PathPattern(sPathPattern);
  }

  protected abstract RequestHandler createHandler();

  /**
   * Adds to any classes already granted for the method, so repeated grants build up rather than
   * replace.
   */
  protected final void grant(RequestMethod enMethod, Class<? extends IServiceRequest>... vclsFormats) {
    if (formats.containsKey(enMethod)) {
      formats.get(enMethod).addAll(Arrays.asList(vclsFormats));
    } else {
      formats.put(enMethod, new HashSet<Class<? extends IServiceRequest>>(Arrays.asList(vclsFormats)));
    }
  }

  /**
   * Grants the same classes to every RequestMethod value.
   */
  protected final void grantAll(Class<? extends IServiceRequest>... vclsFormats) {
    for (RequestMethod enMeth : RequestMethod.values()) {
      grant(enMeth, vclsFormats);
    }
  }

  /**
   * Revoking from a method that was never granted does nothing. A set that ends up empty stays in
   * the map, so getSupportedFormats then returns an empty collection instead of null.
   */
  protected final void revoke(RequestMethod enMethod, Class<? extends IServiceRequest>... vclsFormats) {
    if (formats.containsKey(enMethod)) {
      formats.get(enMethod).removeAll(Arrays.asList(vclsFormats));
    }
  }

  final PathPattern getPathPattern() {
    return pathPathPattern;
  }

  final boolean isFormatSupported(RequestMethod enMethod, IServiceRequest request) {
    // Compares the request's exact runtime class, so a subclass of a granted class is rejected.
    return formats.containsKey(enMethod) && formats.get(enMethod).contains(request.getClass());
  }

  protected Collection<RequestFormatType> getSupportedFormats(RequestMethod enMethod) {
    Set<Class<? extends IServiceRequest>> classes = formats.get(enMethod);
    // Returns null for a method with no entry; otherwise a FilteredCollection over the granted
    // classes, each converted by form.
    return classes == null ? null : new FilteredCollection<RequestFormatType, Class<? extends IServiceRequest>>(classes) {

      @Override
      protected RequestFormatType form(Class<? extends IServiceRequest> clazz) {
        if (JSONMapServiceRequest.class == clazz || JSONServiceRequest.class == clazz) {
          return RequestFormatType.JSON;
        } else if (XMLMapServiceRequest.class == clazz || XMLServiceRequest.class == clazz) {
          return RequestFormatType.XML;
        } else if (MultipartFormDataServiceRequest.class == clazz) {
          return RequestFormatType.MULTI;
        }
        // Any class not listed above is reported as FORM.
        return RequestFormatType.FORM;
      }

    };
  }

}
