/*
 * Directory node that lists its own entries from the resource connection and turns each into a
 * child node, so marshalling a DirInfo walks down the tree as far as its tracker allows. Children
 * share this directory's connection and proxy settings and build on its tracker.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "dir")
public class DirInfo extends AbstractNodeInfo
{
	@ApiModelProperty(value = "Directory types always have a file size of zero")
	final public long			size = 0;
	protected final IFMESharedResource  mp;
	protected final IFMEProxyConfig		proxyConfig_;
	
	DirInfo(IFMESharedResource mp, IFMEFileInfo original, IFMEProxyConfig proxyConfig)
	{
		super(original);
		this.mp = mp;
		this.proxyConfig_ = proxyConfig;
	}
		 
	@Wrapped(child = "node", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(
    	value = "The directory contents (files and sub-directories",
    	required = true
	)
	public Collection<AbstractNodeInfo>	getContents()
		throws FMEServerException
	{
		// The listing is fetched anew through FileSystemManager for this directory's path on every
		// call; a listing failure surfaces here as FMEServerException.
		return new FilteredCollection<AbstractNodeInfo, IFMEFileInfo>(FileSystemManager.listFileInfos(mp, this.original.getPath(), proxyConfig_))
		{
			@Override
			protected AbstractNodeInfo form(IFMEFileInfo object)
			{
				// Passing DirInfo.this makes each child use this directory's tracker, which is one
				// level deeper than the tracker this directory was created with.
				return AbstractNodeInfo.create(DirInfo.this, object, DirInfo.this.proxyConfig_);
			}
		};
	}
	
}
