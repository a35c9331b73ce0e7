/*
 * Wraps a migration job from the server API as a marshalled "migrationtask" bean whose type, start
 * time and user name are read from the wrapped job each time a getter is called. Instances come
 * through create, which turns a null job into null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Represents our basic set of exposed data for jobs.
 */
@Marshal(name = "migrationtask")
public class MigrationTask {
   
   /**
    * Hidden from marshalling, so only the getters appear in the output.
    */
   @Hide
   public final IFMEConfigurationMigrationJob original_;

   /**
    * Protected, so code outside the package and subclasses goes through create and its null check.
    */
   protected MigrationTask(IFMEConfigurationMigrationJob original) {
      original_ = original;
   }
   
   @ApiModelProperty(value = "Type of migration task", required = true)
   public String getType() {
      return original_.getType().toString();
   }
   
   @ApiModelProperty(value = "Start date of migration task", required = true)
   public String getStartDate() {
	   	return DateFormatter.formatDateOutput(original_.getTimeStarted());
   }
 
   @ApiModelProperty(value = "Name of the user account for the migration task", required = true)
   public String getUserName() {
      return original_.getUserName();
   }
   
   public static MigrationTask create(IFMEConfigurationMigrationJob original) {
      // Null in gives null out, so callers can pass an absent job straight through without
      // checking it.
      return original == null ? null : new MigrationTask(original);
   }
}
