/*
 * Works out the caller's credential once per request and records the client address for
 * connections built from it. A token in the fmetoken query parameter comes first, then one in a
 * form-encoded body, and only then the Authorization header; but whenever an Authorization header
 * is present, both token sources are ignored. ConnectionProvider and AuthGuardFilter call
 * getValue, and getClientAddr is only meaningful after it has run.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.spi;

import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.except.ChallengeException;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.HTTPAuthorization;
import COM.elrolix.webservices.security.TokenCredential;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.resource.PerRequest;

import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

@PerRequest
public class RequestCredentialInjectable implements Injectable<Credential>
{
  @QueryParam("fmetoken") private String qfmetoken;
  
  @Context private HttpContext context;
  @Context private HttpHeaders headers;
  @Context private HttpServletRequest request;
  @Context private ServletContext j2eectx;

  private Credential result = null;
  private String clientAddr = null;

  @Override
  public Credential getValue( ) 
  {
    // A failed attempt leaves result null, so a later call in the same request repeats the whole
    // evaluation.
    if ( result == null ) {
      final Application app = Application.getSingleton( j2eectx );
      // With enableClientAddr off, clientAddr stays null and credentials are built without an
      // address.
      if ( app.enableClientAddr ) clientAddr = FMEDownloadServiceUtility.suppressLocalhostClientAddr( request.getRemoteAddr( ) );
      else clientAddr = null; 

      String fmetokenFormParam = extractFmeTokenFormParam();
      boolean hasAuthHeader = HTTPAuthorization.isAuthorization(request);
      if ( ( qfmetoken != null ) && ! hasAuthHeader ) {
        result = new TokenCredential( null, qfmetoken, clientAddr );
      } else if ( ( ( fmetokenFormParam != null ) && ( ! hasAuthHeader ) ) ) {
        result = new TokenCredential( null, fmetokenFormParam, clientAddr );
      } else {
        try {
          final HTTPAuthorization auth = HTTPAuthorization.fromRequest( request , clientAddr );
          result = auth.credentials;
        }
        catch ( final IllegalArgumentException e ) {
          Logger.getLogger( RequestCredentialInjectable.class.getName( ) ).fine( e.getLocalizedMessage( ) );
          // missing or malformed authorization: challenge for basic or fmetoken
          throw new ChallengeException( HTTPAuthorization.Scheme.basic , HTTPAuthorization.Scheme.fmetoken );
        }
      }

    }
    return result;
  }

  // fmetoken sent in a form-encoded request body
  private String extractFmeTokenFormParam() {
      // Only form-urlencoded bodies are inspected; a missing Content-Type or any other media type
      // yields null.
      if ( ( headers.getMediaType() != null ) 
          && headers.getMediaType().isCompatible( MediaType.APPLICATION_FORM_URLENCODED_TYPE ) ) {
          Form formParameters = context.getRequest().getFormParameters();
          if ((formParameters != null) && (formParameters.containsKey("fmetoken"))) {
              return formParameters.getFirst("fmetoken");
          }
          // Falls back to a Form kept in the context properties under Jersey's form key when the
          // parsed request form lacks the token.
          Object formParametersObject = context.getProperties().get("com.sun.jersey.api.representation.form");
          if ( formParametersObject instanceof Form ) {
              formParameters = (Form)formParametersObject;
              if ((formParameters != null) && (formParameters.containsKey("fmetoken"))) {
                  return formParameters.getFirst("fmetoken");
              }
          }
      }
      return null;
  }

  /**
   * Null until getValue has run, and always null when the application disables client addresses.
   */
  public String getClientAddr( ) { return clientAddr; }
}
