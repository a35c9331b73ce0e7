/*
 * Directory node that lists its children on request, turning each listed entry into a node through
 * the shared factory so that the depth limit carries through.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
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
    /**
     * Fixed at zero for every directory.
     */
    @ApiModelProperty("Directory types always have a file size of zero")
    public final long size = 0L;

    protected final IFMESharedResource mp;

    DirInfo(IFMESharedResource mp, IFMEFileInfo original)
    {
        super(original);
        
        this.mp = mp;
    }
    
    @Wrapped(child = "node", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="The directory contents (files and sub-directories", required=true)
    public Collection<AbstractNodeInfo> getContents()
    throws FMEServerException 
    {
        // The listing comes from FileSystemManager for this directory's path. Each entry is
        // converted by form into a child node built from this directory's tracker, so a child
        // directory is full or lite according to the remaining depth.
        return new FilteredCollection<AbstractNodeInfo,IFMEFileInfo>(FileSystemManager.listFileInfos(mp,original.getPath()))
        {
            @Override protected AbstractNodeInfo form(IFMEFileInfo object) { return AbstractNodeInfo.create(DirInfo.this,object); }
        };
    }
}
