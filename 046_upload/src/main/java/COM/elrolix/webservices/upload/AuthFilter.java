/*
 * Authenticates each upload request against FME Server. getSecurityMode picks token or HTTP basic
 * handling from the request. authenticate then opens a session from the credential, stores the
 * session's user name as a request attribute for the upload servlet, and disconnects. Host, port,
 * client id and locale come from the AppProps instance in the servlet context.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;
import COM.elrolix.webservices.utility.ServiceAuthFilter;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

public class AuthFilter 
	extends ServiceAuthFilter
	implements Filter 
{
	protected void authenticate(HttpServletRequest request,
			Credential cred) throws FMEServerException
	{
		AppProps props = AppProps.getInstance(super.config.getServletContext());
		IFMEServerSession ss = FMEServer.createServerSession();
		IFMEServerConnectionInfo ci = cred.createConnectionInfo(ss, 
				props.host, props.port );
        try {
            Map<String, String> hsDirectives = new HashMap<>();
            hsDirectives.put( "CLIENT_ID", props.sec_client_id );
            hsDirectives.put( "CLIENT_LOCALE", props.locale );

            // If init throws, the exception reaches the caller, no username attribute is set, and
            // the finally block still disconnects the session.
            ss.init(ci, hsDirectives);
            String username = ss.getIdentity().getUserName();

            request.setAttribute(VolatileUploadServlet.kUsername, username);
        } finally {
            ss.disconnect();
        }
	}
	
	protected FMEServerUser getDefaultCredentials(){
		return new FMEServerUser("","");
	}
	
	protected SecurityMode getSecurityMode(HttpServletRequest request){

		String authHeader = request.getHeader("Authorization");
		// A token parameter or a header like "fmetoken token=abc" selects TOKEN; "Basic ..." or no
		// header falls back to HTTP_BASIC.
		if( request.getParameter("token") != null || 
				(authHeader != null && authHeader.contains("fmetoken token=")) )
			return SecurityMode.TOKEN;
		
		return SecurityMode.HTTP_BASIC;
	}
}
