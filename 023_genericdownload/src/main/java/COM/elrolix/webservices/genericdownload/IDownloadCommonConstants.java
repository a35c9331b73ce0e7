/*
 * Declares integer code constants in the 410000 range; as interface fields they are implicitly
 * public, static and final, so any class implementing the interface can use them by simple name.
 */
package COM.elrolix.webservices.genericdownload;

public interface IDownloadCommonConstants {
	/**
	 * The values are not contiguous: 410001 and 410003 are unused, so check every existing value
	 * before adding a constant to keep codes distinct.
	 */
	final static int kResUseHttpBasic = 410000;
	final static int kResConnectbyUserPwd = 410002;
	final static int kResFailGetMimeType = 410004;
	final static int kResOutputMimeType = 410005;
	final static int kResContentDisposition = 410006;
	final static int kResMissTransReqParams = 410007;
	final static int kResInvalidSyncTransReq = 410008;
	final static int kResRunSyncTrans = 410009;
	final static int kResFailGetTransResult = 410010;
	final static int kResTransResult = 410011;
	final static int kResInvalidAsyncTransReq = 410012;
	final static int kResRunAsyncTrans = 410013;
	final static int kResJobSubmitted = 410014;
	final static int kResFailGetDestProps = 410015;
	final static int kResSendAuthChallenge = 410016;
	final static int kResRequestURL = 410017;
	final static int kResMissRepoWorkspace = 410018;
	final static int kResFailGetRepoMgr = 410019;
	final static int kResRepoNotExist = 410020;
	final static int kResWorkspaceNotExist = 410021;

	/**
	 * Numbering jumps from 410021 to 410033, leaving 410022 through 410032 unassigned.
	 */
	final static int kResFailWritePOSTFile = 410033;

	final static int kResProtocolNotSupported = 410034;
	final static int kResInvalidURLDataset = 410035;
	final static int kResBadFTPReplyCode = 410036;
	final static int kResFTPLoginFail = 410037;
	final static int kResRequestHeaderCompile = 410038;
	final static int kResRequestParamCompile = 410039;

}
