/*
 * Holds shared constants for the REST service: paging defaults and help text for the offset and
 * limit parameters, and integer message ids, such as the ones RestApiConfig passes to
 * MessageLogger.inform once each bean is built.
 */
package COM.elrolix.webservices.fmerest4;

public interface IApplicationConstants {

	// Rest Service
	public static final String kDefault_Offset =  "0";
	public static final String kDefault_Limit  =  "100";

	/**
	 * Help text for the offset parameter, which tells the caller that limit must come with it; the
	 * limit text below says the same about offset.
	 */
	public static final String kDocString_Offset = "Specifies the offset to start the result, which is "
			+ "useful for iterative results paging.  If specified, 'limit' must also be specified.";

	public static final String kDocString_Limit = "Specifies the maximum number of results to return, "
			+ "which is useful for iterative results paging.  If specified, 'offset' must also be specified.";

	// RestApiConfig beans
	public static final int kResLoggerInit                        = 417000;
	public static final int kResDbConnPoolInit                    = 417001;
	public static final int kResAuthenticationManagerInit         = 417002;
	public static final int kResAuthorizationProviderInit         = 417004;

	public static final int kResHikariDbConnPoolInit              = 417005;
	public static final int kResDbSqlStmtBundleLoaded             = 417006;
	public static final int kResSharedResourceManagerInit         = 417007;
	public static final int kResFileSystemManagerInit             = 417008;
	public static final int kResEncKeyAccessorInit                = 417009;
	public static final int kResEncKeyManagerInit                 = 417010;

	/**
	 * Ids for shared-resource request problems, such as a missing type, name, display name or S3
	 * setting, an existing directory or file, a bad path, or a batch over its limit.
	 */
	public static final int kResSharedResTypeNotSupplied          = 417011;
	public static final int kResSharedResNameNotSupplied          = 417012;
	public static final int kResSharedResDisplayNameNotSupplied   = 417013;
	public static final int kResSharedResS3AccessKeyIDNotSupplied = 417014;
	public static final int kResSharedResS3SecretAccessKeyNotSupplied = 417015;
	public static final int kResSharedResS3BucketNotSupplied      = 417016;
	public static final int kResSharedResDirAlreadyExists         = 417017;
	public static final int kResSharedResFileNameNotSupplied      = 417018;
	public static final int kResSharedResFileAlreadyExists        = 417019;
	public static final int kResSharedResNameInReqPathAndReqBodyMismatch = 417020;
	public static final int kResSharedResTypeCannotDownload       = 417021;
	public static final int kResSharedResPathNotExist             = 417022;
	public static final int kResSharedResPathNotDir               = 417023;
	public static final int kResSharedResTestSuccessStatus        = 417024;
	public static final int kResCredentialsNotSupplied            = 417025;
	public static final int kResSharedResItemBatchNotSupplied     = 417026;
	public static final int kResSharedResItemBatchExceedLimit     = 417027;

	/**
	 * Ids for a broadcast message that is not found, an invalid id, and a system broadcast message
	 * that cannot be deleted.
	 */
	public static final int kResBroadcastMessageNotFound          = 417028;
	public static final int kResInvalidId                        = 417029;
	public static final int kResBroadcastSystemMessageCannotBeDeleted = 417030;


}
