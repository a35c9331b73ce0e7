/*
 * Defines named integer codes, each a public static final int that callers reference by name
 * instead of writing the literal. Codes are grouped by name prefix into numeric blocks:
 * initialization, shared resources, broadcasts, requests and engine rules in the low 417000s, then
 * streams, app resources, security, client sessions, jobs, metrics, account permissions and
 * directories in higher blocks. Every value in the class is distinct, so a code maps back to
 * exactly one name.
 */
package COM.elrolix.fmeserver.common;

public class MessageConstants {
    /**
     * These are compile-time constants, so the Java compiler copies each value into every class
     * that uses it. Changing a number here only takes effect in callers once they are recompiled
     * too.
     */
    public static final int kResLoggerInit = 417000;
    public static final int kResDbConnPoolInit = 417001;
    public static final int kResAuthenticationManagerInit = 417002;
    public static final int kResAuthorizationProviderInit = 417004;
    public static final int kResHikariDbConnPoolInit = 417005;
    public static final int kResDbSqlStmtBundleLoaded = 417006;
    public static final int kResFileSystemManagerInit = 417008;
    public static final int kResEncKeyAccessorInit = 417009;
    public static final int kResEncKeyManagerInit = 417010;
    public static final int kResSharedResS3AccessKeyIDNotSupplied = 417014;
    public static final int kResSharedResS3SecretAccessKeyNotSupplied = 417015;
    public static final int kResSharedResS3BucketNotSupplied = 417016;
    public static final int kResSharedResDirAlreadyExists = 417017;
    public static final int kResSharedResFileNameNotSupplied = 417018;
    public static final int kResSharedResFileAlreadyExists = 417019;
    public static final int kResSharedResTypeCannotDownload = 417021;
    public static final int kResSharedResPathNotExist = 417022;
    public static final int kResSharedResPathNotDir = 417023;
    public static final int kResSharedResTestSuccessStatus = 417024;
    public static final int kResCredentialsNotSupplied = 417025;
    public static final int kResSharedResItemBatchNotSupplied = 417026;
    public static final int kResSharedResItemBatchExceedLimit = 417027;
    public static final int kResBroadcastMessageNotFound = 417028;
    // 29 is missing
    public static final int kResBroadcastSystemMessageCannotBeDeleted = 417030;
    public static final int kResBackendSessionPoolInit = 417031;
    public static final int kResInvalidParamType = 417032;
    public static final int kResUnreadableMsgBody = 417033;
    public static final int kResInvalidEndpoint = 417034;
    // 35 is missing
    public static final int kResInvalidReqMethod = 417036;
    public static final int kResInvalidPubParamName = 417037;
    public static final int kResMissingParameter = 417038;
    public static final int kResEngineHostNotExist = 417039;
    public static final int kResBackendNodeSessionPoolInit = 417040;
    public static final int kResEngineHostCannotRemoveWithRunningEngines = 417041;
    public static final int kResSharedResTempDeleteFailure = 417042;
    public static final int kResJobRuleNotFound = 417043;
    public static final int kResQueueNotFound = 417044;
    public static final int kResEngineRuleNotFound = 417045;
    public static final int kResEngineRulePropNotFound = 417046;
    public static final int kResEngineRulePropContainsInvalidCharacter = 417047;
    public static final int kResMaxNumRulesExceeded = 417048;
    public static final int kResRuleSyntaxInvalid = 417049;
    /**
     * The value 417400 falls outside the 417000–417049 run that holds the other engine-rule codes.
     * A new code must be checked against the whole class, not only its neighbours, so it does not
     * reuse an existing number.
     */
    public static final int kResEngineRulePropAlreadyExists = 417400;

    /**
     * Stream codes start a new block at 417050. The values run 417050, 417051, 417052 and then
     * jump to 417057 for the tag description.
     */
    public static final int kStreamDoesNotExist = 417050;
    public static final int kStreamTagNotExist = 417051;
    public static final int kStreamEngineNotAssigned = 417052;
    // 53 is not assigned

    public static final int kStreamTagDescription = 417057;
    /**
     * App resource codes 417101–417102 and the security codes that follow (417103–417106) form one
     * continuous run across the two name prefixes.
     */
    public static final int kAppResourceDeleteError = 417101;
    public static final int kAppResourceUpdateError = 417102;

    public static final int kSecurityPermissionNotExist = 417103;
    public static final int kSecurityPermissionNotBelongToCategory = 417104;
    public static final int kSecurityCategoryNotExist = 417105;
    public static final int kSecurityItemNotExist = 417106;

    /**
     * Client session codes occupy 417150–417156, one per session or licence-decoding failure named
     * below.
     */
    public static final int kResClientSessionNotFound = 417150;
    public static final int kResClientSessionDecodeCapabilitiesError = 417151;
    public static final int kResClientSessionNoLicense = 417152;
    public static final int kResClientSessionDecodeBaseCapabilityError = 417153;
    public static final int kResClientSessionDecodeMaxNumAuthorError = 417154;
    public static final int kResClientSessionLimitMaxNumAuthor = 417155;
    public static final int kResClientSessionMaxExpiryExceeded = 417156;

    /**
     * Job codes run continuously from 417200 to 417217, including the two active/finished-job
     * codes after the blank line.
     */
    public static final int kResJobDoesNotExist = 417200;
    public static final int kResJobInvalidStatuses = 417201;
    public static final int kResJobCannotFilterEngine = 417202;
    public static final int kResJobNoResult = 417203;
    public static final int kResJobInvalidDeleteRange = 417204;
    public static final int kResJobDeleteRangeTooLarge = 417205;
    public static final int kResJobInvalidMaxAge = 417206;
    public static final int kResJobRangeUnspecified = 417207;
    public static final int kResJobInvalidDeleteMethods = 417208;
    public static final int kResJobMissingDeleteMethod = 417209;
    public static final int kResJobInvalidId = 417210;
    public static final int kResJobInvalidSortOrder = 417211;
    public static final int kResJobLogDoesNotExist = 417212;
    public static final int kResJobInvalidCancelStatus = 417213;
    public static final int kResJobBatchNotSupplied = 417214;
    public static final int kResJobBatchExceedLimit = 417215;

    public static final int kResJobDeleteActiveJob = 417216;
    public static final int kResJobAbortFinishedJob = 417217;

    /**
     * Metrics codes sit in the 417250 block and account permissions at 417300, each block leaving
     * room before the next.
     */
    public static final int kResMetricsIntervalTypeDoesNotExist = 417250;
    public static final int kResMetricsDoesNotExist = 417251;
    public static final int kResMetricsJobCountTypeDoesNotExist = 417252;

    public static final int kResCannotManageAccountPermission = 417300;

    /**
     * Directory codes fill 417350–417357 and are the highest values in the class apart from
     * 417400.
     */
    public static final int kResDirectoryDoesNotExist = 417350;
    public static final int kResDirectoryPrimaryTenantMissingFields = 417351;
    public static final int kResDirectoryTenantInvalidFields = 417352;
    public static final int kResDirectoryCannotDeleteWithUsers = 417353;
    public static final int kResDirectoryCannotDeleteWithRoles = 417354;
    public static final int kResDirectoryTenantPrimaryTenantExists = 417355;
    public static final int kResDirectoryTenantIDExists = 417356;
    public static final int kResDirectoryNameExists = 417357;
}
