package COM.elrolix.webservices.upload;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.FMEServerUser;
import COM.elrolix.webservices.utility.ServiceAuthFilter;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

/**
 * This class provides security functionality for the service
 * by authenticating the incoming requests to the service
 * against a specific FME Server.
 */
public class AuthFilter extends ServiceAuthFilter implements Filter {
	
	/**
	 * Authenticates the user and establishes a session with
	 * the specified FME Server. 
	 * 
	 * @param  credential The user's credentials for FME Server authentication
	 * @throws FMEServerException
	 */
	@Override
	protected void authenticate(HttpServletRequest request, Credential credential) throws FMEServerException {
		AppProps props = AppProps.getInstance(this.config.getServletContext());
		// This session only checks the credentials. The finally block disconnects it whether init
		// succeeds or throws.
		IFMEServerSession ss = FMEServer.createServerSession();
		IFMEServerConnectionInfo ci = credential.createConnectionInfo(ss, props.host, props.port);
		try {
			
			/* security directives */
			Map<String, String> hsDirectives = new Hashtable<String, String>();
			hsDirectives.put("CLIENT_ID",
	                	 	 props.sec_client_id);
	        String failoverServerNames = props.failoverServerNames;
	        // The failover directive is sent only when at least one server name is configured.
	        if (failoverServerNames != null && ! failoverServerNames.equals(""))
	            hsDirectives.put("FAILOVER_SERVER_NAME",
	                			 failoverServerNames);
			hsDirectives.put("CLIENT_LOCALE",
	                		 props.locale);
	    
			ss.init(ci, hsDirectives);
			
		} finally {
			ss.disconnect();
		}
	}
	

	/**
	 * Returns the default user credential
	 * 
	 */
	@Override
	protected FMEServerUser getDefaultCredentials() {
		// Used when the request carries no credentials of its own.
		AppProps props = AppProps.getInstance(this.config.getServletContext());
		return new FMEServerUser(props.sec_default_user, props.sec_default_pass);
	}

	
	/**
	 * Returns the security mode associated with this request.
	 * 
	 */
	@Override
	protected SecurityMode getSecurityMode(HttpServletRequest request) {
		// Any token parameter, even an empty one, selects token mode. Everything else falls back
		// to HTTP basic.
		if (request.getParameter("token") != null)
			return SecurityMode.TOKEN;
		return SecurityMode.HTTP_BASIC;
	}

	@Override
	protected boolean isSecurityEnabled() {
		AppProps props = AppProps.getInstance(this.config.getServletContext());
		return props.security;
	}
}
