/*
 * Shared constants: the property key Application reads for the security cluster name, and numeric
 * resource message identifiers.
 */
package COM.elrolix.webservices.fmerest.v3;

public interface IFMERestV3Constants {
	public final static String kConfSecurityCluster = "SECURITY_FME_SERVER_CLUSTER";
	
	public final static int kResLoadedV3API = 418200;
	public final static int kResUnloadedV3API = 418201; 
	
	public final static int kResMPDownloadFileException = 418500;
	public final static int kResMPUploadFileException = 418501;

}
