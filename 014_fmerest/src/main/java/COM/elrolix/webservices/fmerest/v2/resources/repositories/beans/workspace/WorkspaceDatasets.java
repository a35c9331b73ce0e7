package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Marshal;

/**
 * Representation of a FME workspace syntax {@code  datasets/(source/destination)}. 
 * 
 * @see Dataset
 *
 */
@Marshal(name = "datasets")
public class WorkspaceDatasets
{
	public final DatasetsList source;
	public final DatasetsList destination;

	/**
	 * Translates a workspace's datasets for marhalling.
	 */
	WorkspaceDatasets(IFMEWorkspace original)
	{
		// Read once at construction. A null collection from the workspace leaves that field null
		// instead of empty.
		source = DatasetsList.create( original.getSourceDatasets());
		destination = DatasetsList.create(original.getDestinationDatasets());
	}
}
