package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Resource model for cleanup configuration settings.
 */
@Marshal(name = "cleanupConfig")
public class CleanupConfig {
    
    /**
     * Logic operators supported by cleanup configuration settings.
     */
    public enum CleanupConfigOperation {
        /**
         * These names must match the toString of the raw config's operations. The private
         * constructor converts them by name with valueOf.
         */
        AND,
        OR
    }
    
    /**
     * The frequency, in seconds, in which system source paths are checked to ensure minimum free disk space criteria are met.
     */
    private long watchInterval_;
    
    /**
     * The frequency, in seconds, in which cleanup tasks are executed.
     */
    private long taskInterval_;
    
    /**
     * An optional Notification Service topic to notify when warning level criteria are met.
     */
    private String warningNotificationTopic_;
    
    /**
     * The minimum free disk space size, in gigabytes, for a warning level cleanup event.
     */
    private long warningMinDiskSizeGigabyte_;
    
    /**
     * The minimum free disk space size, in percentage, for a warning level cleanup event.
     */
    private long warningMinDiskSizePercent_;
    
    /**
     * If AND, the detected min disk size in gigabytes AND percentage must both be less than the specified minimum
     * criteria for a warning level cleanup event to be triggered. If OR, either the detected min disk size in gigabytes
     * OR percentage must be less than the specified minimum criteria.
     */
    private CleanupConfigOperation warningOp_;
    
    /**
     * An optional Notification Service topic to notify when critical level criteria are met.
     */
    private String criticalNotificationTopic_;
    
    /**
     * The minimum free disk space size, in gigabytes, for a critical level cleanup event.
     */
    private long criticalMinDiskSizeGigabyte_;
    
    /**
     * The minimum free disk space size, in percentage, for a critical level cleanup event.
     */
    private long criticalMinDiskSizePercent_;
    
    /**
     * If AND, the detected min disk size in gigabytes AND percentage must both be less than the specified minimum
     * criteria for a critical level cleanup event to be triggered. If OR, either the detected min disk size in gigabytes
     * OR percentage must be less than the specified minimum criteria.
     */
    private CleanupConfigOperation criticalOp_;
    
    /**
     * Ctor.
     *
     */
    public CleanupConfig(long watchInterval, long taskInterval,
            String warningNotificationTopic, long warningMinDiskSizeGigabyte, long warningMinDiskSizePercent, CleanupConfigOperation warningOp,
            String criticalNotificationTopic, long criticalMinDiskSizeGigabyte, long criticalMinDiskSizePercent, CleanupConfigOperation criticalOp) {
        // Values are stored as given. No range checks are made, and topics may be null.
        watchInterval_ = watchInterval;
        taskInterval_ = taskInterval;
        warningNotificationTopic_ = warningNotificationTopic;
        warningMinDiskSizeGigabyte_= warningMinDiskSizeGigabyte;
        warningMinDiskSizePercent_= warningMinDiskSizePercent;
        warningOp_ = warningOp;
        criticalNotificationTopic_ = criticalNotificationTopic;
        criticalMinDiskSizeGigabyte_= criticalMinDiskSizeGigabyte;
        criticalMinDiskSizePercent_= criticalMinDiskSizePercent;
        criticalOp_ = criticalOp;
    }
    
    /**
     * Ctor.
     *
     * @param config the source
     */
    private CleanupConfig(final IFMECleanupConfig config) {
        // A null config throws NullPointerException here, and so does create, which passes it
        // straight through.
        watchInterval_ = config.getWatchInterval();
        taskInterval_ = config.getTaskInterval();
        warningNotificationTopic_ = config.getWarningNotificationTopic();
        warningMinDiskSizeGigabyte_ = config.getWarningMinDiskSizeGigabyte();
        warningMinDiskSizePercent_ = config.getWarningMinDiskSizePercent();
        // valueOf is exact and case-sensitive. A raw operation printing "OR" maps to OR, while
        // anything but "AND" or "OR" throws IllegalArgumentException. A null operation throws
        // NullPointerException at toString.
        warningOp_ = CleanupConfigOperation.valueOf(config.getWarningOp().toString());
        criticalNotificationTopic_ = config.getCriticalNotificationTopic();
        criticalMinDiskSizeGigabyte_ =  config.getCriticalMinDiskSizeGigabyte();
        criticalMinDiskSizePercent_ =  config.getCriticalMinDiskSizePercent();
        criticalOp_ = CleanupConfigOperation.valueOf(config.getCriticalOp().toString());
        
    }
    
    /**
     * Transforms a raw configuration into a model configuration.
     *
     * @param config the raw configuration
     * @return the model configuration.
     */
    public static CleanupConfig create(final IFMECleanupConfig config) {
        return new CleanupConfig(config);
    }
    
    @ApiModelProperty(
            value = "The frequency, in seconds, in which system source paths are checked to ensure minimum free disk space criteria are met.",
            required = true)
    public long getWatchInterval() {
        // The interval is in seconds, so 3600 means a check every hour.
        return watchInterval_;
    }
    
    @ApiModelProperty(
            value = "The frequency, in seconds, in which cleanup tasks are executed.",
            required = true)
    public long getTaskInterval() {
        return taskInterval_;
    }
    
    @ApiModelProperty(
            value = "The Notification Service topic to notify when warning level minimum free disk space criteria are met.",
            required = false)
    public String getWarningNotificationTopic() {
        // The topic is optional and passed through unchanged, so it may be null.
        return warningNotificationTopic_;
    }
    
    @ApiModelProperty(
            value = "The minimum free disk space size, in gigabytes, for a warning level cleanup event.",
            required = true)
    public long getWarningMinDiskSpace() {
        // The getter name says DiskSpace, but the value is the gigabyte threshold.
        return warningMinDiskSizeGigabyte_;
    }
    
    @ApiModelProperty(
            value = "The minimum free disk space size, in percentage, for a warning level cleanup event.",
            required = true)
    public long getWarningMinDiskPercent() {
        // This is a whole percentage, so 15 means 15%. Nothing here limits it to 0–100.
        return warningMinDiskSizePercent_;
    }
    
    @ApiModelProperty(
            value = "If AND, the detected min disk size in gigabytes AND percentage must both be less than the specified minimum criteria for a warning level cleanup event to be triggered."
                    + " If OR, either the detected min disk size in gigabytes OR percentage must be less than the specified minimum criteria.",
            required = true)
    public CleanupConfigOperation getWarningOperation() {
        // Example: with 10 GB and 15%, AND needs free space under both 10 GB and 15%, while OR
        // needs either one.
        return warningOp_;
    }
    
    @ApiModelProperty(
            value = "The Notification Service topic to notify when critical level minimum free disk space criteria are met.",
            required = false)
    public String getCriticalNotificationTopic() {
        return criticalNotificationTopic_;
    }
    
    @ApiModelProperty(
            value = "The minimum free disk space size, in gigabytes, for a critical level cleanup event.",
            required = true)
    public long getCriticalMinDiskSpace() {
        // The getter name says DiskSpace, but the value is the gigabyte threshold.
        return criticalMinDiskSizeGigabyte_;
    }
    
    @ApiModelProperty(
            value = "The minimum free disk space size, in percentage, for a critical level cleanup event.",
            required = true)
    public long getCriticalMinDiskPercent() {
        // This is a whole percentage with no range check here.
        return criticalMinDiskSizePercent_;
    }
    
    @ApiModelProperty(
            value = "If AND, the detected min disk size in gigabytes AND percentage must both be less than the specified minimum criteria for a critical level cleanup event to be triggered."
                    + " If OR, either the detected min disk size in gigabytes OR percentage must be less than the specified minimum criteria.",
            required = true)
    public CleanupConfigOperation getCriticalOperation() {
        return criticalOp_;
    }
    

}
