package COM.elrolix.webservices.genericdownload;

/**
 * Message IDs for the GenericDownload Service.
 *
 * These codes range from 410000 - 410999.
 */
public interface IDownloadCommonConstants
{
    /**
     * Access Failed (const. argument is description of cause).
     */
    public static final int kResUseHttpBasic        = 410000;

    /**
     * HTTP connect by username and password.
     */
    public static final int kResConnectbyUserPwd    = 410002;

    /**
     * Failed determine mime type for (const. argument is full path of output file).
     */
    public static final int kResFailGetMimeType     = 410004;

    /**
     * Output mime type (const. argument is mime type).
     */
    public static final int kResOutputMimeType      = 410005;

    /**
     * HTTP content-disposition value (const. argument is disposition).
     */
    public static final int kResContentDisposition  = 410006;

    /**
     * Insufficient number of transformation request parameter(s) (const. argument is the list of missing parameters).
     */
    public static final int kResMissTransReqParams  = 410007;

    /**
     * Invalid synchronous transformation request (const. argument is user account/transformation id pair).
     */
    public static final int kResInvalidSyncTransReq = 410008;

    /**
     * Running synchronous transformation for user (const. argument is user account/transformation id pair).
     */
    public static final int kResRunSyncTrans        = 410009;

    /**
     * Can not get transformation result for user (const. argument is user account/transformation id pair).
     */
    public static final int kResFailGetTransResult  = 410010;

    /**
     * Transformation result for user (const. argument is user account/transformation id pair).
     */
    public static final int kResTransResult         = 410011;

    /**
     * Invalid asynchronous transformation request (const. argument is user account/transformation id pair).
     */
    public static final int kResInvalidAsyncTransReq = 410012;

    /**
     * Running asynchronous transformation for user (const. argument is user account/transformation id pair).
     */
    public static final int kResRunAsyncTrans       = 410013;

    /**
     * Transformation job submitted for user (const. argument is user account/transformation id pair).
     */
    public static final int kResJobSubmitted        = 410014;

    /**
     * Can not get destination attribute properties (const. argument is report from where dest attribute read).
     */
    public static final int kResFailGetDestProps    = 410015;

    /**
     * Sending authentication challenge to the browser user agent (const. argument is client ip and port).
     */
    public static final int kResSendAuthChallenge   = 410016;

    /**
     * HTTP request URL: (const. argument is actual request url)
     */
    public static final int kResRequestURL          = 410017;

    /**
     * Missing repository (const. argument is missing repository, if any) or workspace name (const. argument is missing workspace, if any)
     */
    public static final int kResMissRepoWorkspace   = 410018;

    /**
     * Can not get repository manager.
     */
    public static final int kResFailGetRepoMgr      = 410019;

    /**
     * Repository does not exist (const. argument is repository name).
     */
    public static final int kResRepoNotExist        = 410020;

    /**
     * Workspace does not exist (const. argument is workspace name).
     */
    public static final int kResWorkspaceNotExist   = 410021;

    /**
     * Failed to write POST data to specified file.
     */
    public static final int kResFailWritePOSTFile   = 410033;

    /**
     * Specified protocol not supported (const. parameter is the URI scheme).
     */
    public static final int kResProtocolNotSupported   = 410034;

    /**
     * Invalid URL dataset.
     */
    public static final int kResInvalidURLDataset   = 410035;

    /**
     * Bad FTP reply code (const. argument is FTP's reply code and text).
     */
    public static final int kResBadFTPReplyCode     = 410036;

    /**
     * FTP login failed on host (const. argument is username@ftp-host).
     */
    public static final int kResFTPLoginFail        = 410037;


    /**
     * Request header compile error.
     */
    public static final int kResRequestHeaderCompile    = 410038;

    /**
     * Request parameter compile error.
     */
    public static final int kResRequestParamCompile     = 410039;

    /**
     * Invalid server app runtime token.
     */
    public static final int kResServerAppRuntimeTokenInvalid     = 410040;

}
