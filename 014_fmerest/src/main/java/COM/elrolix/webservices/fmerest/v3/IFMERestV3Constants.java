/*
 * Shared keys and message codes: property and parameter names used when reading configuration and
 * requests, and numeric resource ids passed to the message logger.
 */
package COM.elrolix.webservices.fmerest.v3;

public interface IFMERestV3Constants
{
	public static final String kConfSecurityCluster  = "SECURITY_FME_SERVER_CLUSTER";
	public static final String kPermissionType       = "PERMISSION_TYPE";
	public static final String kParamSubscriberContent = "subscriber_content";
	public static final String kParamGUIType = "gui_type";
	public static final String kParamPasswordAttr = "PASSWORD";
	
	public static final String kSubSectionREST = "REST_SERVICE";
	public static final String kSubSectionScheduler = "SERVER_SCHEDULER";
	
	/**
	 * ApplicationContextListener logs these two codes when the API is loaded and unloaded.
	 */
	public static final int kResLoadedV3API   = 418200; //INFORM
	public static final int kResUnloadedV3API = 418201; //INFORM
	public static final int kResSuccess       = 418202;

	public static final int kResMPDownloadFileException  =  418500;
	
	/**
	 * Error codes for failed readiness and liveness checks respectively.
	 */
	public static final int kResReadinessHealthCheckError  =  418600;
	public static final int kResLivenessHealthCheckError  =  418601;

}
