/*
 * Parses one raw job log line into separate fields for marshalling. The constructor tries the
 * five-field record form and otherwise keeps the whole line as the message. The setters let the
 * caller fill fields afterwards; number_ stays 0 until setNumber is called, and getTime formats
 * the Date only when read.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One line of a job log. A log line reads "time|elapsed|duration|status|message", e.g.
 * "2020-01-31 10:12:13|   1.2|  0.1|INFORM|Reading source features"; a line not in that form
 * (a continued message) has only its message, the other fields are left unset.
 */
@ApiModel( value = "JobLogLine", description = "A line of a job log" )
@Marshal( name = "line" )
public class JobLogLine {

	private static final String kLogTimeFormat = "yyyy-MM-dd HH:mm:ss";

	private int number_;
	private Date time_;
	private Double elapsed_;
	private Double duration_;
	private String status_;
	private String message_;

	public JobLogLine(String sLine) {
		// The limit of 5 keeps any further bars inside the message, so "t|1|2|WARN|a|b" gives the
		// message "a|b". A line with fewer than four bars splits into fewer fields and falls back
		// at once.
		String[] vsFields = sLine.split("\\|", 5);
		if (vsFields.length == 5) {
			try {
				// A new SimpleDateFormat is made for each line because that class keeps mutable
				// state and is not safe to share between threads.
				Date time = new SimpleDateFormat(kLogTimeFormat).parse(vsFields[0].trim());
				Double elapsed = Double.valueOf(vsFields[1].trim());
				Double duration = Double.valueOf(vsFields[2].trim());
				// Fields are stored only after all three parses succeed, so a bad duration leaves
				// time_ and elapsed_ null instead of half filled.
				time_ = time;
				elapsed_ = elapsed;
				duration_ = duration;
				status_ = vsFields[3].trim();
				// Status is trimmed but the message is not, so spaces after the last bar stay in
				// the text.
				message_ = vsFields[4];
				return;
			} catch (ParseException e) {
				// not a log record: the whole line is message text
			} catch (NumberFormatException e) {
				// not a log record: the whole line is message text
			}
		}
		message_ = sLine;
	}

	@ApiModelProperty( value = "Number of the line among the lines returned" )
	public int getNumber() {
		return number_;
	}
	public void setNumber(int number) {
		number_ = number;
	}

	@ApiModelProperty( value = "Time the line was logged" )
	public String getTime() {
		return (time_ == null) ? null : FMEServerUtils.formatDateOutput(time_);
	}
	public void setTime(Date time) {
		time_ = time;
	}

	@ApiModelProperty( value = "Seconds elapsed since the job started" )
	public Double getElapsed() {
		return elapsed_;
	}
	public void setElapsed(Double elapsed) {
		elapsed_ = elapsed;
	}

	@ApiModelProperty( value = "Processor seconds used by the job so far" )
	public Double getDuration() {
		return duration_;
	}
	public void setDuration(Double duration) {
		duration_ = duration;
	}

	@ApiModelProperty( value = "Log level of the line: INFORM, STATS, WARN, ERROR or FATAL" )
	public String getStatus() {
		return status_;
	}
	public void setStatus(String status) {
		status_ = status;
	}

	@ApiModelProperty( value = "Text of the line" )
	public String getMessage() {
		return message_;
	}
}
