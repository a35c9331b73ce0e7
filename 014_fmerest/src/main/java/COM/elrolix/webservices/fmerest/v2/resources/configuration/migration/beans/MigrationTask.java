/*
 * Presents a configuration migration job as a marshaled "migrationtask" bean whose properties come
 * from its getters: the job type as text and the start time formatted in UTC. Instances are meant
 * to be built through create, which maps a null job to null, so a bean made there always holds a
 * non-null job.
 */
package COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.beans;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@Marshal(name = "migrationtask")
public class MigrationTask {

	// ---------------------------------------------------------------------------------------------
	// Members
	// ---------------------------------------------------------------------------------------------

	@Hide
	public final IFMEConfigurationMigrationJob original_;

	// 
	// Constructors
	// 

	protected MigrationTask (IFMEConfigurationMigrationJob original) {
		original_ = original;
	}

	// 
	// Getters/Setters
	// 

	@ApiModelProperty(value = "Type of migration task", required = true)
	public String getType () {
		return original_.getType().toString();
	}

	@ApiModelProperty(value = "Start date of migration task", required = true)
	public String getStartDate () {
		final Date startDate = original_.getTimeStarted();

		// -- Start date is always rendered in UTC.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Fixing the zone makes the output the same whatever the JVM default zone is. The
		// formatter is built on each call, so no formatter state is shared between calls.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(startDate);
	}

	// ---------------------------------------------------------------------------------------------
	// Factory methods
	// ---------------------------------------------------------------------------------------------

	public static MigrationTask create (IFMEConfigurationMigrationJob original) {
		return (original == null) ? null : new MigrationTask(original);
	}

} /* class MigrationTask */
