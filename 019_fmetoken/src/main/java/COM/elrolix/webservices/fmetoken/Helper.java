package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.utility.ds.FormattedDate;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.ServiceRequestHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helpers for the token servlet: unit conversion, response rendering and server connection.
 */
public class Helper
{

    /**
     * Convert the expiration time out value to second
     * @param expTimeOut
     * @param expTimeUnit
     * @return The expiration time out value in second
     */
    static long convertExpToSecond(long expTimeOut, String expTimeUnit)
    {
        long expiration;
        // expTimeUnit must not be null, because a switch on a null String throws
        // NullPointerException. "second" and any unrecognised unit fall to the default and count
        // as seconds.
        switch (expTimeUnit)
        {
        case IFMETokenConstants.kDay:
            // For example, 3 days gives 3 * 24 * 3600 = 259200 seconds. A very large count can
            // wrap past the long range in the multiplication.
            expiration = expTimeOut * 24 * 3600;
            break;
        case IFMETokenConstants.kHour:
            expiration = expTimeOut * 3600;
            break;
        case IFMETokenConstants.kMinute:
            expiration = expTimeOut * 60;
            break;
        default:
            expiration = expTimeOut;
            break;
        }

        return expiration;
    }

    /**
     * Helper to convert the generated token to service response
     * @param token The IFMEUserToken generated
     * @param tokenValue The value of the token
     * @return the service response representing the generating token result
     * @throws FMEWebServiceException if a ServiceResponseException occurs
     */
    private static IServiceResponse convertTokenToResponse(IFMEUserToken token, String tokenValue, String responseFormat)
            throws FMEWebServiceException
    {
        try
        {
            IServiceResponse serviceResponse = ServiceRequestHelper.createServiceResponse(responseFormat,
                    "serviceResponse");
            RestResponse response = new RestResponse();

            RestResponseElement tokenElement = new RestResponseElement(IFMETokenConstants.kElementToken);
            tokenElement.setValue(tokenValue);
            response.addElement(tokenElement);

            RestResponseElement dateElement = new RestResponseElement(IFMETokenConstants.kElementExpDate);
            // Formatted in the JVM default time zone with no zone in the text. The next element
            // carries the zone-aware form.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String expDate = formater.format(token.getExpirationDate());
            dateElement.setValue(expDate);
            response.addElement(dateElement);

            RestResponseElement dateWithTimeZoneElement = new RestResponseElement(IFMETokenConstants.kElementExpDateWithTimezone);
            String expDateWithTimeZone = FormattedDate.formatDateOutput(token.getExpirationDate());
            dateWithTimeZoneElement.setValue(expDateWithTimeZone);
            response.addElement(dateWithTimeZoneElement);

            Date now = new Date();
            // Measured from the moment of rendering, so it can be a second or so under the
            // requested expiration. It is negative if the date has already passed.
            long expirationSecondsFromNow = Duration.between(now.toInstant(), token.getExpirationDate().toInstant())
                    .getSeconds();
            RestResponseElement durationElement = new RestResponseElement(IFMETokenConstants.kElementDuration);
            durationElement.setValue(expirationSecondsFromNow);
            response.addElement(durationElement);

            RestResponseElement addrElement = new RestResponseElement(IFMETokenConstants.kElementClientAddress);
            addrElement.setValue(token.getClientAddress());
            response.addElement(addrElement);

            response.serialize(serviceResponse);

            return serviceResponse;
        }
        catch (ServiceResponseException e)
        {
            throw new FMEWebServiceException(e);
        }
    }
    
    /**
     * Helper to convert the FMEWebServiceException to service response
     * @param e The FMEWebServiceException
     * @return the service response representing the FMEWebServiceException
     */
    private static IServiceResponse convertErrorToResponse(FMEWebServiceException e, String responseFormat)
    {
        IServiceResponse response;
        try
        {
            response = ServiceRequestHelper.createServiceResponse(responseFormat, "serviceResponse");            
            response.addNode("statusInfo", null);
            response.addChild("statusInfo", "status", "failure");
            response.addChild("statusInfo", "message", e.getLocalizedMessage());
            
            // The HTTP status comes from the exception, so a BAD_REQUEST exception is answered
            // with that status.
            response.setStatus(e.getExceptionCode());
        }
        catch (ServiceResponseException ex)
        {
            // should not happen
            response = null;
        }
        return response;
    }
    
    /**
     * Helper to send the FMEWebServiceException response back to client
     * @param requestInfo The information of the HTTP request
     * @param resp The HTTP response
     * @param e The FMEWebServiceException 
     */
    static void sendException(ServiceRequestHelper.RequestInfo requestInfo, HttpServletResponse resp, FMEWebServiceException e) throws ServletException
    {
        try
        {
            // "raw" answers with the bare message as UTF-8 text. Every other format goes through
            // the structured serviceResponse.
            if (requestInfo.responseFormat_.equals("raw"))
            {
                resp.setContentType("text/plain");
                resp.setCharacterEncoding("UTF-8");
                resp.setStatus(e.getExceptionCode());
                PrintWriter writer = resp.getWriter();
                writer.write(e.getLocalizedMessage());   
            }
            else
            {
                IServiceResponse serviceResponse = Helper.convertErrorToResponse(e, requestInfo.responseFormat_);
                serviceResponse.send(resp);
            }
        }
        catch (IOException ex)
        {
            throw new ServletException(ex);
        }
    }
    
    /**
     * Helper to send the generated token response back to client
     * @param requestInfo The information of the HTTP request
     * @param resp The HTTP response
     * @param token The IFMEUserToken 
     * @param tokenValue the value of token
     */
    static void sendToken(ServiceRequestHelper.RequestInfo requestInfo, HttpServletResponse resp, IFMEUserToken token, String tokenValue) throws IOException, FMEWebServiceException
    {
        // In "raw" format only the token value is sent, without expiration date, duration or
        // client address.
        if (requestInfo.responseFormat_.equals("raw"))
        {
            resp.setContentType("text/plain");
            resp.setCharacterEncoding("UTF-8");
            resp.setStatus(HttpServletResponse.SC_OK);
            PrintWriter writer = resp.getWriter();
            writer.print(tokenValue);   
        }
        else
        {
            IServiceResponse serviceResponse = Helper.convertTokenToResponse(token, tokenValue, requestInfo.responseFormat_);
            serviceResponse.send(resp);   
        }
    }

    /**
     * Helper to connect to the FME Server
     * This method is used when no additional directives are needed
     * @param session The IFMEServerSession
     * @param config The configuration
     * @param credential The credential
     * @throws FMEServerException
     */
    static void connectServer(IFMEServerSession session, Configuration config, Credential credential) throws FMEServerException
    {
        // A fresh map is passed each time because the four-argument overload writes entries into
        // the map it receives.
        connectServer(session, config, credential, new HashMap<String, String>());
    }
    
    /**
     * Helper to connect to the FME Server
     * This method is used when additional directives are needed
     * @param session The IFMEServerSession
     * @param config The configuration
     * @param credential The credential
     * @param initDirectives The Map for directives
     * @throws FMEServerException
     */
    static void connectServer(IFMEServerSession session, Configuration config, Credential credential, Map<String, String> initDirectives) throws FMEServerException
    {
        IFMEServerConnectionInfo connectionInfo = credential.createConnectionInfo(session, config.serverName_, config.serverPort_);
        // put overwrites any RESOURCE_PATHS or CLIENT_LOCALE the caller placed in initDirectives,
        // and those entries stay in the caller's map afterwards.
        initDirectives.put("RESOURCE_PATHS", config.resourcePath_);
        initDirectives.put("CLIENT_LOCALE", config.resourceHelper_.getLocale().toString());
               
        session.init(connectionInfo, initDirectives);
    }
}
