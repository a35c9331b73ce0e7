/*
 * Groups a workspace's source and destination datasets into two list beans filled once at
 * construction; either is null when the workspace returns no collection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal(name="datasets")
public class WorkspaceDatasets
{
	WorkspaceDatasets(IFMEWorkspace original)
	{
		source = DatasetsList.create(original.getSourceDatasets());
		destination = DatasetsList.create(original.getDestinationDatasets());
	}
	
	public final DatasetsList source;
	public final DatasetsList destination;
}
