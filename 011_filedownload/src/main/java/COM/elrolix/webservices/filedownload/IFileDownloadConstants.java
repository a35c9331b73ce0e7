/*
 * Holds shared constants for the data download service: a user property category, a service
 * description, and consecutive integer message keys from 411000 that code passes to a resource
 * bundle's getMessage for localized text.
 */
package COM.elrolix.webservices.filedownload;

public interface IFileDownloadConstants
{
	static final String kUserPropCategory      = "fmedatadownload_FMEUSERPROPDATA"; //$Non-NLS$
	static final String kServiceDescriptor     = "FME Data Download Service"; //$Non-NLS$
	static final int    kResServiceStarted     = 411000;
	static final int    kResMsgLogInitFail     = 411001;
	static final int    kResDefaultRespFormat  = 411002;
	static final int    kResRequestReceived    = 411003;
	static final int    kResInvalidDefRespFormat   = 411004;
	static final int    kResRespFormat         = 411005;
	static final int    kResTransformationFail = 411006;
	static final int    kResInvalidServiceMode = 411007;
	static final int    kResServiceFailed      = 411008;
	static final int    kResRequestCompleted   = 411009;
	static final int    kResPostRedirect       = 411010;
	static final int    kResServiceStopped     = 411011;
	static final int    kResServiceRemoved     = 411012;
        /**
         * ResultsServlet passes this key, with the rejected request path as argument, when a path
         * would leave the result directory.
         */
        static final int    kResIllegalPath        = 411013;
        
}
