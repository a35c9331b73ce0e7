package COM.elrolix.webservices.fmetoken;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Contains reference to the request parameter, based on which, a service response is generated
 */
class RequestParameter
{

	/**
	 * User ID
	 */
	String userID = null;
	/**
	 * password 
	 */
	String password = null;
	
	/**
	 * expiration timeout and its unit
	 */
	String expTimeOut = null;
	/**
	 * Without a timeunit parameter, the expiration is taken as seconds.
	 */
	String expTimeUnit = IFMETokenConstants.kSecond;
	
	/**
	 * Empty rather than null, so the force-update check works when the parameter is absent.
	 */
	String forceUpdate = "";

	RequestParameter( HttpServletRequest req )
	{

		Enumeration<?> name = req.getParameterNames();
		
		while( name.hasMoreElements() )
		{
			String param = (String) name.nextElement();
			// For a repeated parameter only the first value is kept. Unknown parameters are
			// ignored.
			String value = req.getParameter(param);

			if ( param.equals( IFMETokenConstants.kUserID ) )
			{
				userID = value;
			}
			else if( param.equals( IFMETokenConstants.kPassword ) )
			{
				password = value;
			}
			else if( param.equals( IFMETokenConstants.kExpiration ) )
			{
				expTimeOut = value;
			}
			else if( param.equals( IFMETokenConstants.kExpTimeUnit ) )
			{
				expTimeUnit = value;
			}
			else if( param.equals( IFMETokenConstants.kUpdate ) )
			{
				forceUpdate = value;
			}
		}

	}
}
