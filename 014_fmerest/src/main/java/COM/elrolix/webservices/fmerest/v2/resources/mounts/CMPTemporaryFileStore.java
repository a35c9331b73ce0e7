/*
 * Temporary file store adapter that names its container "CMP"; everything else is inherited.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts;

import COM.elrolix.webservices.fmerest.v2.library.tempstore.TemporaryFileStoreAdapter;

public class CMPTemporaryFileStore extends TemporaryFileStoreAdapter
{
	@Override
	protected String containerName()
	{
		return "CMP";
	}
}
