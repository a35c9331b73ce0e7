/*
 * Flattens a service-layer Schedule, with its trigger, metadata and statistics parts, into one
 * flat response object whose public final fields are set once in the constructor. fromService maps
 * one schedule field by field and turns trigger times and the unit into strings. Its list overload
 * applies that mapping to each element in order.
 */
package COM.elrolix.webservices.fmerest4.schedules.models;

import COM.elrolix.fmeserver.services.schedules.Schedule;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ScheduleResponse {

    public final String category;

    public final String name;

    public final boolean enabled;

    public final String owner;

    public final String recurrence;

    public final String cron;

    public final String begin;

    public final String end;

    /**
     * Kept as Integer, unlike the primitive fields, so a trigger with no interval passes through
     * as null.
     */
    public final Integer interval;

    public final String unit;

    public final String description;

    public final boolean skipUntilJobComplete;

    public final String taskType;

    public final String repository;

    public final String workspace;

    public final boolean sharable;

    public final String userName;

    public final long totalRuns;

    public final long avgCpuTime;

    public final double avgCpuPct;

    public final long avgElapsedTime;

    public final long avgPeakMemUsage;


    /**
     * Parameters arrive in the same order as the fields, and the four average values are stored
     * under shorter avg names; several neighbouring parameters share type long, so callers must
     * keep this exact order.
     */
    public ScheduleResponse(String category,
                            String name,
                            boolean enabled,
                            String owner,
                            String recurrence,
                            String cron,
                            String begin,
                            String end,
                            Integer interval,
                            String unit,
                            String description,
                            boolean skipUntilJobComplete,
                            String taskType,
                            String repository,
                            String workspace,
                            boolean sharable,
                            String userName,
                            long totalRuns,
                            long averageCpuTime,
                            double averageCpuPercentage,
                            long averageElapsedTime,
                            long averagePeakMemoryUsage) {
        this.category = category;
        this.name = name;
        this.enabled = enabled;
        this.owner = owner;
        this.recurrence = recurrence;
        this.cron = cron;
        this.begin = begin;
        this.end = end;
        this.interval = interval;
        this.unit = unit;
        this.description = description;
        this.skipUntilJobComplete = skipUntilJobComplete;
        this.taskType = taskType;
        this.repository = repository;
        this.workspace = workspace;
        this.sharable = sharable;
        this.userName = userName;
        this.totalRuns = totalRuns;
        this.avgCpuTime = averageCpuTime;
        this.avgCpuPct = averageCpuPercentage;
        this.avgElapsedTime = averageElapsedTime;
        this.avgPeakMemUsage = averagePeakMemoryUsage;
    }

    public static List<ScheduleResponse> fromService(List<Schedule> schedules) {
        // Keeps the input order; an empty list gives an empty list, and a null element fails
        // inside the single-item overload when its fields are read.
        return schedules.stream().map(ScheduleResponse::fromService).collect(Collectors.toList());
    }

    /**
     * Begin and end become ISO-8601 UTC strings through Instant.toString, ending in Z, and the
     * unit becomes its enum toString; all other values are copied unchanged.
     */
    public static ScheduleResponse fromService(Schedule schedule) {
        // trigger_, metadata_, statistics_ and trigger_.recurrence_ are dereferenced without null
        // checks, so each must be set, while begin_, end_ and unit_ may be null and then map to
        // null.
        return new ScheduleResponse(
                schedule.category_,
                schedule.name_,
                schedule.enabled_,
                schedule.owner_,
                schedule.trigger_.recurrence_.toString(),
                schedule.trigger_.cron_,
                Optional.ofNullable(schedule.trigger_.begin_).map(Instant::toString).orElse(null),
                Optional.ofNullable(schedule.trigger_.end_).map(Instant::toString).orElse(null),
                schedule.trigger_.interval_,
                Optional.ofNullable(schedule.trigger_.unit_).map(Enum::toString).orElse(null),
                schedule.metadata_.description_,
                schedule.metadata_.skipUntilJobComplete_,
                schedule.metadata_.taskType_,
                schedule.metadata_.repository_,
                schedule.metadata_.workspace_,
                schedule.metadata_.sharable_,
                schedule.metadata_.userName_,
                schedule.statistics_.totalRuns_,
                schedule.statistics_.averageCpuTime_,
                schedule.statistics_.averageCpuPercentage_,
                schedule.statistics_.averageElapsedTime_,
                schedule.statistics_.averagePeakMemoryUsage_
        );
    }
}
