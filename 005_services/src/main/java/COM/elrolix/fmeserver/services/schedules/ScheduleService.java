/*
 * Answers scheduler load and task queries by validating the arguments and forwarding each request
 * through the session provider to a Scheduler session's schedule manager. An invalid range,
 * interval or limit raises FMEServerRuntimeException with UNPROCESSABLE_REQUEST before any session
 * call. Interval task results are converted to Schedule with fromSession.
 */
package COM.elrolix.fmeserver.services.schedules;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.utility.MessageLogger;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ScheduleService {
  private final FMEServerSessionProvider session_;
  private final MessageLogger logger_;

  public ScheduleService(
      FMEServerSessionProvider session,
      MessageLogger logger) {
    session_ = session;
    logger_ = logger;
  }

  /**
   * No validation here; year, month and offset pass straight to the schedule manager.
   */
  public Map<OffsetDateTime,Double> getMonthlyHeatMap(int year, int month, int offset) {
    return session_.send(
        Configuration.SessionType.Scheduler,
        (IFMEServerSession session) -> session.getScheduleManager().getMonthlyTaskLoad(year,month,offset));
  }

  /**
   * The range must be non-negative and at most one day long, and interval must be 15, 30 or 60.
   */
  public Map<OffsetDateTime,Double> getIntervalHeatMap(
      OffsetDateTime startTime,
      OffsetDateTime endTime,
      int interval) {
    if (isInvalidDuration(startTime, endTime)) {
      throw new FMEServerRuntimeException(
          FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(406443, startTime, endTime));
    }
    // Only 15, 30 and 60 minute intervals are supported
    if (interval != 15
        && interval != 30
        && interval != 60) {
      throw new FMEServerRuntimeException(
          FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(406444, interval));
    }
    return session_.send(
        Configuration.SessionType.Scheduler,
        (IFMEServerSession session) -> session.getScheduleManager().getIntervalTaskLoad(startTime,endTime,interval));
  }

  /**
   * True when end is before start or the span exceeds 24 hours; equal times and exactly one day
   * pass. Example: 00:00 to 00:00 the next day is valid, while 00:00 to 00:01 the next day is not.
   */
  private static boolean isInvalidDuration(OffsetDateTime startTime, OffsetDateTime endTime) {
    Duration duration = Duration.between(startTime, endTime);
    return duration.isNegative() || duration.compareTo(Duration.ofDays(1L)) > 0;
  }

  /**
   * Uses the same range rule as getIntervalHeatMap, and each task the manager returns is converted
   * with Schedule.fromSession.
   */
  public List<Schedule> getIntervalTasks(
      OffsetDateTime startTime,
      OffsetDateTime endTime,
      int limit) {
    if (isInvalidDuration(startTime, endTime)) {
      throw new FMEServerRuntimeException(
          FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(406443, startTime, endTime));
    }
    // Limit must be between 1 and 10 inclusive; 0, negative values and 11 or more are rejected.
    if (limit <= 0 || limit > 10) {
      throw new FMEServerRuntimeException(
          FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(406445, limit));
    }
    return session_.send(
        Configuration.SessionType.Scheduler,
        (IFMEServerSession session) -> session.getScheduleManager().getIntervalTasks(startTime, endTime, limit))
      .stream()
      .map(Schedule::fromSession)
      .collect(Collectors.toList());
  }
}
