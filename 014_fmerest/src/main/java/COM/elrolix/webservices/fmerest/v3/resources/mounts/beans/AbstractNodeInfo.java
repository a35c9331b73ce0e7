/*
 * Builds the marshalled tree of files and directories under a resource connection, picking a
 * FileInfo, an expanded DirInfo or a LiteDirInfo with hidden contents for each entry. The
 * DepthTracker on each node decides how far expansion goes. The root gets a fresh tracker, each
 * created node stores a tracker one level deeper, and the children of a DirInfo are built from
 * that parent's tracker.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "node")
public abstract class AbstractNodeInfo
{
	/**
	 * Server file record that every getter reads from; hidden from the marshalled output.
	 */
	@Hide
    final public IFMEFileInfo original;
	
	// Tracks directory nesting; a limit of -1 means unlimited depth
	protected static class DepthTracker
	{
		private int level = 0;
		public final int limit;
		
		public DepthTracker()
		{
			this.limit = -1;
		}
		
		public DepthTracker(int limit)
		{
			this.limit = limit;
		}
		
		/**
		 * Copy used by descend: it keeps the limit and adds one level, leaving the source tracker
		 * unchanged.
		 */
		private DepthTracker(DepthTracker tracker)
		{
			this.limit = tracker.limit;
			this.level = tracker.level+1;
		}
		
		public boolean isDeeper()
		{
			// Example with limit 1: the root is checked at level 0 and expands, and its children
			// are checked at level 1 and become LiteDirInfo. With limit 0 even the root is not
			// expanded.
			return level < limit || limit == -1;
		}
		
		public static DepthTracker	descend(DepthTracker tracker)
		{
			return new DepthTracker(tracker);
		}
	}
	
	/**
	 * Tracker handed to this node's children, already one level below the tracker this node was
	 * created with.
	 */
	DepthTracker	depth;
	
    protected AbstractNodeInfo(IFMEFileInfo original)
    {
        this.original = original;
    }

    @ApiModelProperty(
		value = "Filesystem path relative to the resource connection root",
		required = true
	)
	public String getPath()
    {
        return original.getPath().getDirPath();
    }

    @ApiModelProperty(
		value = "File or directory name",
		required = true
	)
    public String getName()
	{
        return original.getPath().getName();
	}
    
    @ApiModelProperty(
		value = "Type of file (directory or regular file)",
		required = true
	)
    public FMEFileType getType()
    {
    	return this.original.getFileType();
    }
    
    @ApiModelProperty(
    	value = "File or directory creation or modification date"
    )
	public String getDate()
	{
        return FMEServerUtils.formatDateOutput(original.getDate());
	}
	
	public static AbstractNodeInfo create(DirInfo parent, IFMEFileInfo object, IFMEProxyConfig proxyConfig)
	{
		return create(parent.depth, parent.mp, object, proxyConfig);
	}
	
	public static AbstractNodeInfo create(IFMESharedResource mp, IFMEFileInfo object, IFMEProxyConfig proxyConfig)
	{
		return create(new DepthTracker(), mp, object, proxyConfig);
	}
	
	/**
	 * Rebuilds a node from the same file record with a new depth limit; the old node's tracker and
	 * class play no part.
	 */
	public static AbstractNodeInfo repurpose(IFMESharedResource mp, AbstractNodeInfo node, int nDepth, IFMEProxyConfig proxyConfig)
	{
		return create(new DepthTracker(nDepth), mp, node.original, proxyConfig);
	}
	
	protected	static AbstractNodeInfo create(DepthTracker	depth, IFMESharedResource mp, IFMEFileInfo original, IFMEProxyConfig proxyConfig)
	{
		// A null record gives a null node rather than an exception.
		if (original == null)
			return null;
				
		AbstractNodeInfo node;
	
		switch (original.getFileType())
		{
			case DIR:
			{
				node = (depth.isDeeper()) ? new DirInfo(mp, original, proxyConfig) : new LiteDirInfo(mp, original, proxyConfig);
			
				break;
			}
			
			case FILE:
			{
				node = new FileInfo(original);
				
				break;
			}
			
			default:
				// Any file type other than DIR or FILE is rejected, with the type's name as the
				// message.
				throw new IllegalArgumentException(original.getFileType().toString());
		}
		
		// FILE nodes get a tracker too, though FileInfo itself never reads it.
		node.depth = DepthTracker.descend(depth);
		
		return node;
	}
}
