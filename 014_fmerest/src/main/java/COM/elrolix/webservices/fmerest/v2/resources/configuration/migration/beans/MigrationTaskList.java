/*
 * Wraps a list of migration jobs as a "migrationtasks" collection whose children marshal as
 * "migrationtask" elements. Each job is turned into its bean by form. create returns null for a
 * null list rather than an empty collection.
 */
package COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.beans;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.List;

@Marshal (name = "migrationtasks")
@Wrapped(child = "migrationtask", dialect = SyntaxDialect.CollectionWrapped)
public class MigrationTaskList extends FilteredCollection<MigrationTask, IFMEConfigurationMigrationJob> {

	// 
	// Constructors
	// 
	
	protected MigrationTaskList (List<IFMEConfigurationMigrationJob> list) {
		super (list);
	}

	@Override
	protected MigrationTask form (IFMEConfigurationMigrationJob original) {
		// A null job becomes a null entry, because MigrationTask.create passes null through.
		return MigrationTask.create(original);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Factory methods
	// ---------------------------------------------------------------------------------------------

	public static MigrationTaskList create (List<IFMEConfigurationMigrationJob> originalList) {
		return (originalList == null) ? null : new MigrationTaskList(originalList);
	}
	
}
