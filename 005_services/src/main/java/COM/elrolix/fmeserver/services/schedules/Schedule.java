/*
 * Read-only snapshot of a scheduled transformation task that groups trigger settings, descriptive
 * metadata and run statistics. fromDatabase builds it from a stored row: it parses the row's XML
 * task request to recover the workspace path and derives per-run averages from totals. fromSession
 * builds it from a live task whose config already supplies the averages. Both split the workspace
 * path into repository and workspace names, and both fill the interval fields only for interval
 * recurrence.
 */
package COM.elrolix.fmeserver.services.schedules;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.schedule.FMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.FMETriggerRecurrenceType;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.fmeserver.dataaccess.schedules.models.ScheduleRow;
import COM.elrolix.fmeserver.database.FMEServerDBUtils;

import java.io.StringReader;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class Schedule {
  /**
   * Timing of a schedule. begin_ and end_ are null when the source has no start or end time;
   * interval_ and unit_ are null unless recurrence_ is interval.
   */
  public static final class Trigger {
    public final FMETriggerRecurrenceType recurrence_;
    public final String cron_;
    public final Instant begin_;
    public final Instant end_;
    public final Integer interval_;
    public final IFMEDateIntervalTrigger.IntervalUnit unit_;

    public Trigger(
        FMETriggerRecurrenceType recurrence,
        String cron,
        Instant begin,
        Instant end,
        Integer interval,
        IFMEDateIntervalTrigger.IntervalUnit unit) {
      recurrence_ = recurrence;
      cron_ = cron;
      begin_ = begin;
      end_ = end;
      interval_ = interval;
      unit_ = unit;
    }
  }

  /**
   * Both factories here set taskType_ to "transformation" and sharable_ to true. repository_ and
   * workspace_ come from the first and last segments of the workspace path.
   */
  public static final class Metadata {
    public final String description_;
    public final boolean skipUntilJobComplete_;
    public final String taskType_;
    public final String repository_;
    public final String workspace_;
    public final boolean sharable_;
    public final String userName_;

    public Metadata(
        String description,
        boolean skipUntilJobComplete,
        String taskType,
        String repository,
        String workspace,
        boolean sharable,
        String userName) {
      description_ = description;
      skipUntilJobComplete_ = skipUntilJobComplete;
      taskType_ = taskType;
      repository_ = repository;
      workspace_ = workspace;
      sharable_ = sharable;
      userName_ = userName;
    }
  }

  /**
   * Run count plus per-run averages. averageCpuPercentage_ is CPU time as a percentage of elapsed
   * time.
   */
  public static final class Statistics {
    public final long totalRuns_;
    public final long averageCpuTime_;
    public final double averageCpuPercentage_;
    public final long averageElapsedTime_;
    public final long averagePeakMemoryUsage_;

    public Statistics(
        long totalRuns,
        long averageCpuTime,
        double averageCpuPercentage,
        long averageElapsedTime,
        long averagePeakMemoryUsage) {
      totalRuns_ = totalRuns;
      averageCpuTime_ = averageCpuTime;
      averageCpuPercentage_ = averageCpuPercentage;
      averageElapsedTime_ = averageElapsedTime;
      averagePeakMemoryUsage_ = averagePeakMemoryUsage;
    }
  }

  public final String category_;
  public final String name_;
  public final boolean enabled_;
  public final String owner_;
  public final Trigger trigger_;
  public final Metadata metadata_;
  public final Statistics statistics_;

  public Schedule(
      String category,
      String name,
      boolean enabled,
      String owner,
      Trigger trigger,
      Metadata metadata,
      Statistics statistics) {
    category_ = category;
    name_ = name;
    enabled_ = enabled;
    owner_ = owner;
    trigger_ = trigger;
    metadata_ = metadata;
    statistics_ = statistics;
  }

  /**
   * Recurrence comes from the row's integer type, converted to a name by FMEServerDBUtils and then
   * passed to valueOf, so an unknown name throws IllegalArgumentException. cronExpression_ is
   * copied whatever the recurrence.
   */
  static Schedule fromDatabase(ScheduleRow schedule) {
    IFMETransformationTaskConfig config = toTaskConfig(
        schedule.category_,
        schedule.name_,
        schedule.description_,
        schedule.taskRequest_);
    // The path must contain '/'. For "repo/dir/job.fmw" the metadata gets repository "repo" and
    // workspace "job.fmw"; without a slash, substring(0, -1) throws.
    String workspace = config.getTransformationRequest().getWorkspacePath();
    FMETriggerRecurrenceType recurrence =
        FMETriggerRecurrenceType.valueOf(FMEServerDBUtils.triggerTypeIntegerToString(schedule.type_));

    // With zero runs every statistic is 0, so nothing is divided by the run count. Otherwise the
    // averages use long division, e.g. cpuTime 10 over 3 runs gives 3. The CPU percentage is
    // cpuTime / elapsedTime * 100 in double, e.g. 300 over 1200 gives 25.0.
    return new Schedule(schedule.category_,
        schedule.name_,
        schedule.isEnabled_,
        schedule.ownerName_,
        new Trigger(recurrence,
            schedule.cronExpression_,
            Optional.ofNullable(schedule.startTime_)
                .map(Timestamp::toInstant)
                .orElse(null),
            Optional.ofNullable(schedule.endTime_)
                .map(Timestamp::toInstant)
                .orElse(null),
            recurrence == FMETriggerRecurrenceType.interval
                ? Integer.valueOf(schedule.repeatInterval_)
                : null,
            (recurrence == FMETriggerRecurrenceType.interval)
                ? IFMEDateIntervalTrigger.IntervalUnit.valueOf(schedule.intervalUnit_)
                : null),
        new Metadata(schedule.description_,
            schedule.skipIfJobRunning_,
            "transformation",
            workspace.substring(0, workspace.indexOf('/')),
            workspace.substring(workspace.lastIndexOf('/')+1),
            true,
            schedule.userName_),
        new Statistics(
            schedule.totalRuns_,
            schedule.totalRuns_ > 0 ? schedule.cpuTime_ / schedule.totalRuns_ : 0,
            schedule.totalRuns_ > 0 ? ((double) schedule.cpuTime_ / schedule.elapsedTime_) * 100.0 : 0.0,
            schedule.totalRuns_ > 0 ? schedule.elapsedTime_ / schedule.totalRuns_ : 0,
            schedule.totalRuns_ > 0 ? schedule.peakMemoryUsage_ / schedule.totalRuns_ : 0));
  }

  /**
   * Needs a transformation task config, and a trigger whose concrete type matches its recurrence,
   * because both are cast. The cron expression is read only for cron and basicCron, and interval
   * and unit only for interval. Statistics are copied as already averaged.
   */
  static Schedule fromSession(IFMETask task) {
    IFMETransformationTaskConfig config = (IFMETransformationTaskConfig) task.getTaskConfig();
    // Split into repository and workspace exactly as in fromDatabase, with the same '/'
    // requirement.
    String workspace = config.getTransformationRequest().getWorkspacePath();
    IFMETrigger trigger = task.getTrigger();
    FMETriggerRecurrenceType recurrence = trigger.getType();

    return new Schedule(config.getCategory(),
        config.getName(),
        task.getIsEnabled(),
        task.getOwner(),
        new Trigger(recurrence,
            recurrence == FMETriggerRecurrenceType.cron || recurrence == FMETriggerRecurrenceType.basicCron
                ? ((IFMECronTrigger) trigger).getCronExpression()
                : null,
            Optional.ofNullable(trigger.getStartTime())
                .map(Date::toInstant)
                .orElse(null),
            Optional.ofNullable(trigger.getEndTime())
                .map(Date::toInstant)
                .orElse(null),
            (recurrence == FMETriggerRecurrenceType.interval)
                ? Integer.valueOf(((IFMEDateIntervalTrigger) trigger).getRepeatInterval())
                : null,
            (recurrence == FMETriggerRecurrenceType.interval)
                ? ((IFMEDateIntervalTrigger) trigger).getIntervalUnit()
                : null),
        new Metadata(config.getDescription(),
            task.getIsSkipIfJobRunning(),
            "transformation",
            workspace.substring(0, workspace.indexOf('/')),
            workspace.substring(workspace.lastIndexOf('/')+1),
            true,
            task.getUserName()),
        new Statistics(
            config.getTotalRuns(),
            config.getAvgCpuTime(),
            config.getAvgCpuPct(),
            config.getAvgElapsedTime(),
            config.getAvgPeakMemUsage()));
  }

  /**
   * Parses the stored request XML and builds the task config from its root element. Parse errors
   * become an unchecked FMEServerRuntimeException wrapping an FMEServerException. The result is
   * cast, so the request must describe a transformation task.
   */
  private static IFMETransformationTaskConfig toTaskConfig(
      String category,
      String name,
      String description,
      String taskRequest) {
    try {
      SAXReader reader = new SAXReader();
      // Stored task requests must not pull in external entities or DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document xml = reader.read(new StringReader(taskRequest));
      return (IFMETransformationTaskConfig) FMETaskConfig.create(
          category,
          name,
          description,
          xml.getRootElement(),
          true);
    } catch (DocumentException | SAXException e) {
      throw new FMEServerRuntimeException(new FMEServerException(e));
    }
  }
}
