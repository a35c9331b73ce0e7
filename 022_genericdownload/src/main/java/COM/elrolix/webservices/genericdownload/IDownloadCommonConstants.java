/*
 * Forty int constants numbered consecutively from 410000 to 410039, one per message. They cover
 * authentication, workspace and repository lookup, sync and async translation runs, job status,
 * e-mail notification, POST and URL datasets, FTP replies and request echoing. As interface fields
 * they are implicitly public, static and final, and classes implementing the interface can use the
 * names unqualified.
 */
package COM.elrolix.webservices.genericdownload;

public interface IDownloadCommonConstants
{
	// Resource string IDs for JSON/XML/HTML response messages
	static final public int kResUseHttpBasic = 410000;
	static final public int kResReceiveUserPwd = 410001;
	static final public int kResConnectbyUserPwd = 410002;
	static final public int kResFailGetWorkspace = 410003;
	static final public int kResFailGetMimeType = 410004;
	static final public int kResOutputMimeType = 410005;
	static final public int kResContentDisposition = 410006;
	static final public int kResMissTransReqParams = 410007;
	static final public int kResInvalidSyncTransReq = 410008;
	static final public int kResRunSyncTrans = 410009;
	static final public int kResFailGetTransResult = 410010;
	static final public int kResTransResult = 410011;
	static final public int kResInvalidAsyncTransReq = 410012;
	static final public int kResRunAsyncTrans = 410013;
	static final public int kResJobSubmitted = 410014;
	static final public int kResFailGetDestProps = 410015;
	static final public int kResSendAuthChallenge = 410016;
	static final public int kResRequestURL = 410017;
	static final public int kResMissRepoWorkspace = 410018;
	static final public int kResFailGetRepoMgr = 410019;
	static final public int kResRepoNotExist = 410020;
	static final public int kResWorkspaceNotExist = 410021;
    static final public int kResMissingSMTPParams = 410022;
	static final public int kResErrorSendingEmail = 410023;
	/**
	 * The generic success and failure ids sit mid-range, next to the specific ones, rather than in
	 * a separate block.
	 */
	static final public int kResDefaultSuccessMsg = 410024;
	static final public int kResDefaultFailureMsg = 410025;
	static final public int kResNoFeatureOutput = 410026;
	static final public int kResNoRegNotifier = 410027;
	static final public int kResSendingTransResult = 410028;
	static final public int kResSentMsgSuccess = 410029;
	static final public int kResJobCancelled = 410030;
	static final public int kResJobDeleted = 410031;
	static final public int kResUnknownJobStatus = 410032;
	static final public int kResFailWritePOSTFile = 410033;
	static final public int kResProtocolNotSupported = 410034;
	static final public int kResInvalidURLDataset = 410035;
	static final public int kResBadFTPReplyCode = 410036;
	static final public int kResFTPLoginFail = 410037;
	static final public int kResRequestHeaderCompile = 410038;
	/**
	 * This is the highest id in use. The sequence has no gaps or repeats, so each value maps to
	 * exactly one name.
	 */
	static final public int kResRequestParamCompile = 410039;
}
