/*
 * Rejects every HTTP method on /rest/notifier/notifications with BAD_REQUEST and a localized
 * message chosen per method. The constructor only hands the URI and parameters to the superclass
 * and reads no URI parts of its own. validate fetches the notification manager into
 * notificationMgr_ in the same way as the configs handler.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Handler for requests to /rest/notifier/notifications
 *
 */
public class RestNotifierNotificationRequest extends RestNotifierRequest
{

    protected IFMENotificationManager notificationMgr_ = null;
   
    public RestNotifierNotificationRequest (RestURITokenizer  uriTokenizer,
                                            HttpServletRequest        request,
                                            Map<String,String>        parameters)
    {
        super(uriTokenizer, request, parameters);

    }
    
    
    /**
     * GET uses message 418055, while PUT, POST and DELETE use 418013, 418012 and 418014, the same
     * messages the logs handler uses for those methods.
     */
    @Override
    protected void doGet(IServiceResponse response) throws FMEWebServiceException
    {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                         helper_.getResourceBundle().getMessage(418055, new Object[]{}));
    }

    @Override
    protected void doPut(IServiceResponse response) throws FMEWebServiceException
    {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                         helper_.getResourceBundle().getMessage(418013, new Object[]{}));
    }
    
    @Override
    protected void doPost(IServiceResponse response) throws FMEWebServiceException
    {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                         helper_.getResourceBundle().getMessage(418012, new Object[]{}));
    }
   
    @Override
    protected void doDelete(IServiceResponse response) throws FMEWebServiceException
    {    
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                         helper_.getResourceBundle().getMessage(418014, new Object[]{}));
    }
    
    @Override
    protected void validate() throws FMEWebServiceException
    {
        // Sets notificationMgr_ from the notification manager session; the field starts null.
        notificationMgr_ = helper_.getNotificationMgrSession().getNotificationManager();     
    }
    
}
