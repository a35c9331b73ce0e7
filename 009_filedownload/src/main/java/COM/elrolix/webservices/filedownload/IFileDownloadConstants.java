/*
 * Holds the user property category used when parsing queries and reading output writers, the
 * service name handed to the resource helper, and the IDs of the log and response messages.
 */
package COM.elrolix.webservices.filedownload;

public interface IFileDownloadConstants {
   String kUserPropCategory = "fmedatadownload_FMEUSERPROPDATA";
   String kServiceDescriptor = "FME Data Download Service";
   /**
    * Message IDs are keys into the resource bundle and run consecutively from 411000.
    */
   int kResServiceStarted = 411000;
   int kResMsgLogInitFail = 411001;
   int kResDefaultRespFormat = 411002;
   int kResRequestReceived = 411003;
   int kResInvalidDefRespFormat = 411004;
   int kResRespFormat = 411005;
   int kResTransformationFail = 411006;
   int kResInvalidServiceMode = 411007;
   int kResServiceFailed = 411008;
   int kResRequestCompleted = 411009;
   int kResPostRedirect = 411010;
   int kResServiceStopped = 411011;
   int kResServiceRemoved = 411012;
   
}
