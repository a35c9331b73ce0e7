package COM.elrolix.webservices.subscription;

/**
 * Defines log codes supported by the <code>SubscriptionServlet</code>Web
 * Service.
 *
 */
public interface ISubscriptionConstants {
    /** Name of the category, in the resource properties file. */
    static final String kUserPropCategory = "fmenotification_FMEUSERPROPDATA";

    /** Name of this service. */
    static final String kServiceDescriptor = "FME Server Notification Service";
    // Common Messages
    static final int kResServiceStarted = 422000;
    /**
     * Codes run consecutively from 422000 to 422013 and also serve as resource bundle keys, so
     * each value must stay unique.
     */
    static final int kResMsgLogInitFail = 422001;
    /**
     * Logged with the configured default format as its only argument.
     */
    static final int kResDefaultRespFormat = 422002;
    static final int kResRequestReceived = 422003;

    // Initialization Messages
    static final int kResInvalidDefRespFormat = 422004;
    /**
     * Logged with the chosen response's type.
     */
    static final int kResRespFormat = 422005;

    // Notification Errors
    static final int kResFailGetTransResp = 422006;
    /**
     * Carries the unrecognised service mode string.
     */
    static final int kResInvalidServiceMode = 422007;

    // Transformation Failure
    static final int kResServiceFailed = 422008;

    // Notification Finished
    static final int kResRequestCompleted = 422009;

    // POST Redirect Messages
    static final int kResPostRedirect = 422010;

    // Shutdown Messages
    static final int kResServiceStopped = 422011;
    /**
     * Logged as a warning right after kResServiceStopped during destroy.
     */
    static final int kResServiceRemoved = 422012;

    // Transformation Failure
    static final int kResTransformationFail = 422013;
}
