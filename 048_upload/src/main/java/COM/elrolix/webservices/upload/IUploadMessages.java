/*
 * Defines the numeric keys that the service passes to its resource bundle and message logger to
 * pick localised error and log texts.
 */
package COM.elrolix.webservices.upload;

public interface IUploadMessages {
	/**
	 * Keys run consecutively from 419000 to 419017 with no repeats; 419000 through 419010 serve
	 * error texts and the rest serve log texts.
	 */
	public final static int kResMissConfigProp = 419000;
	public final static int kResSingletonAlreadySet = 419001;
	public final static int kResInvalidArchPattern = 419002;
	public final static int kResInvalidAuthMode = 419003;
	public final static int kResHTMLRespNotSupport = 419004;
	public final static int kResUnknownReqFormat = 419005;
	public final static int kResSerializationFail = 419006;
	public final static int kResMissRepoWsName = 419007;
	public final static int kResDirectoryRefError = 419008;
	public final static int kResCouldNotExtractWhat = 419009;
	public final static int kResTempDirNotWritable = 419010;
	//Log Messages
	public final static int kResCreateRequestInfo = 419011;
	public final static int kResStatusFailure = 419012;
	public final static int kResExtractingPath = 419013;
	public final static int kResServeRequestInfo = 419014;
	public final static int kResDoOperationsInfo = 419015;
	public final static int kResPopulateInfo = 419016;
	public final static int kResDeleteFile = 419017;
}
