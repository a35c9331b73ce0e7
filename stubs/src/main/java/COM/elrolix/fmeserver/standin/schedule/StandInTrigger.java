// Stands in for the core server's schedule triggers: cron (full and basic) and date-interval triggers, and the next time each fires.
package COM.elrolix.fmeserver.standin.schedule;

import java.util.Calendar;
import java.util.Date;

import COM.elrolix.fmeserver.api.schedule.FMETriggerRecurrenceType;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;

/** A trigger between its start and end times (an end of null: no end). */
abstract class StandInTrigger implements IFMETrigger {
	final Date start_;
	final Date end_;

	StandInTrigger(Date start, Date end) {
		start_ = start == null ? new Date() : start;
		end_ = end;
	}

	public Date getStartTime() {
		return start_;
	}

	public Date getEndTime() {
		return end_;
	}

	/** The first firing after the time (and not before the start), or null when it fires no more. */
	final Date next(Date after) {
		Date from = after.before(start_) ? new Date(start_.getTime() - 1000) : after;
		Date next = nextAfter(from);
		return next == null || (end_ != null && next.after(end_)) ? null : next;
	}

	abstract Date nextAfter(Date after);

	/** A cron trigger; basic ones are the simpler kind the web pages make. */
	static final class Cron extends StandInTrigger implements IFMECronTrigger {
		final String expression_;
		final StandInCron cron_;
		/** Why the expression is none (scheduling the task fails with it), or null. */
		final String error_;
		final boolean basic_;

		Cron(Date start, Date end, String expression, boolean basic) {
			super(start, end);
			expression_ = expression;
			StandInCron cron = null;
			String error = null;
			try {
				cron = StandInCron.parse(expression);
			} catch (IllegalArgumentException e) {
				error = e.getMessage();
			}
			cron_ = cron;
			error_ = error;
			basic_ = basic;
		}

		public String getCronExpression() {
			return expression_;
		}

		public FMETriggerRecurrenceType getType() {
			return basic_ ? FMETriggerRecurrenceType.basicCron : FMETriggerRecurrenceType.cron;
		}

		Date nextAfter(Date after) {
			return cron_.next(after);
		}
	}

	/** Fires at the start and then every repeat interval of its unit (a repeat of 0: once). */
	static final class Interval extends StandInTrigger implements IFMEDateIntervalTrigger {
		final IntervalUnit unit_;
		final int repeat_;

		Interval(Date start, Date end, IntervalUnit unit, int repeat) {
			super(start, end);
			unit_ = unit == null ? IntervalUnit.MINUTE : unit;
			repeat_ = repeat;
		}

		public IntervalUnit getIntervalUnit() {
			return unit_;
		}

		public Integer getRepeatInterval() {
			return Integer.valueOf(repeat_);
		}

		public FMETriggerRecurrenceType getType() {
			return FMETriggerRecurrenceType.interval;
		}

		Date nextAfter(Date after) {
			if (after.before(start_)) {
				return start_;
			}
			if (repeat_ <= 0) {
				return null;
			}
			if (unit_ != IntervalUnit.MONTH && unit_ != IntervalUnit.YEAR) {
				long period = new long[] { 1000L, 60000L, 3600000L, 86400000L, 604800000L }[unit_.ordinal()] * repeat_;
				long steps = (after.getTime() - start_.getTime()) / period + 1;
				return new Date(start_.getTime() + steps * period);
			}
			int field = unit_ == IntervalUnit.MONTH ? Calendar.MONTH : Calendar.YEAR;
			Calendar c = Calendar.getInstance();
			c.setTime(start_);
			while (!c.getTime().after(after)) {
				c.add(field, repeat_);
			}
			return c.getTime();
		}
	}
}
