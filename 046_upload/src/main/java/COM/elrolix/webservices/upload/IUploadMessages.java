/*
 * Integer message keys, numbered one after another from 419000, that the upload service passes
 * with message arguments to the resource bundle's getMessage and to LogMan's inform, warn and
 * fatal calls. The comment groups below separate configuration, runtime, request and informative
 * messages.
 */
package COM.elrolix.webservices.upload;

public interface IUploadMessages
{
	public static final int kResMissConfigProp = 419000;
	public static final int kResSingletonAlreadySet = 419001;
	public static final int kResInvalidArchPattern = 419002;
	public static final int kResInvalidAuthMode = 419003;

	// general runtime exceptions
	public static final int kResHTMLRespNotSupport = 419004;
	/**
	 * Formatted with the unrecognized response format value as its argument.
	 */
	public static final int kResUnknownReqFormat = 419005;

	// runtime service exceptions
	public static final int kResSerializationFail = 419006;

	// request exceptions
	public static final int kResMissRepoWsName = 419007;
	public static final int kResDirectoryRefError = 419008;

	// extract exception
	public static final int kResCouldNotExtractWhat = 419009;

	// configuration warning
	public static final int kResTempDirNotWritable = 419010;

	public static final int kResCreateRequestInfo = 419011;
	public static final int kResStatusFailure = 419012;

	// various informative messages
	public static final int kResExtractingPath=419013;
	/**
	 * Logged with the workspace repository path and the counts of archives, folders and files
	 * served.
	 */
	public static final int kResServeRequestInfo =419014;
	public static final int kResDoOperationsInfo =419015;
	public static final int kResPopulateInfo =419016;
	public static final int kResDeleteFile=419017;
	public static final int kResRepContainsInvalidCharacter=419018;
}
