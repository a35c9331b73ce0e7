/*
 * Wraps a single filesystem entry of a resource connection as a marshalled node whose getters read
 * straight through to the wrapped IFMEFileInfo. The static create factories pick the concrete node
 * from the entry's file type: FileInfo for files, and for directories either DirInfo (contents
 * exposed) or LiteDirInfo (contents hidden). The choice depends on a DepthTracker. Each node
 * stores a tracker one level deeper than the one it was built with, and DirInfo hands that stored
 * tracker to its children. A single depth limit therefore bounds the whole recursive listing.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "node")
public abstract class AbstractNodeInfo
{
    // === Implementation details

    @Hide
    public final IFMEFileInfo original;
    
    /**
     * Apply to all contained directory objects, recursively
     */
    DepthTracker depth;
    
    // === Attributes
    
    protected AbstractNodeInfo(IFMEFileInfo original)
    {   
        this.original = original;
    }
    
    @ApiModelProperty(value="Filesystem path relative to the resource connection root", required=true)
    public String getPath()              { return original.getPath().getDirPath(); }
    
    @ApiModelProperty(value="File or directory name", required=true)
    public String getName()              { return original.getPath().getName(); }
    
    @ApiModelProperty(value="Type of file (directory or regular file)", required=true)
    public FMEFileType getType()         { return original.getFileType(); }
    
    @ApiModelProperty("File or directory creation or modification date")
    public String getDate()              { return DateFormatter.formatDateOutput(original.getDate()); }
    
    // === Sub-classes
    
    /** Keeps track of the level of recursion when creating directory children.
     * A limit of -1 means unlimited depth.
     */
    protected static class DepthTracker 
    {
        public final int limit;
        
        /**
         * Number of descents since the root tracker was built; a tracker made by a public
         * constructor starts at 0.
         */
        private int level = 0;
        
        public DepthTracker()                 { limit = -1; }
        public DepthTracker(int limit)        { this.limit = limit; }
        
        /**
         * Copies the limit and adds one to the level, so descending never mutates the parent's
         * tracker and sibling nodes can all descend from it independently.
         */
        private DepthTracker(DepthTracker tracker)
        {
            this.limit = tracker.limit;
            this.level = tracker.level + 1;
        }
        
        /**
         * Example with limit 1: the root tracker has level 0, and 0 < 1, so the root directory is
         * a full DirInfo. Its children see level 1, and 1 < 1 fails, so they become LiteDirInfo.
         * With limit 0 even the root is lite. Any negative limit other than -1 never passes.
         */
        public boolean isDeeper()             { return (level < limit) || (limit == -1); }
        
        public static DepthTracker descend(DepthTracker tracker)    { return new DepthTracker(tracker); } 
    }
        
    // === Factories
    
    public static AbstractNodeInfo create(DirInfo parent, IFMEFileInfo object)
    {
        // The parent's depth field is set only by the protected create below, so the parent must
        // itself come from that factory; its tracker is already one level deeper than the parent's
        // own.
        return create(parent.depth,parent.mp,object);
    }
    
    public static AbstractNodeInfo create(IFMESharedResource mp, IFMEFileInfo object)
    {
        return create(new DepthTracker(),mp,object);
    }
    
    /**
     * Rebuilds a node from the same underlying entry with a fresh depth limit, discarding the
     * depth the old node was created with.
     */
    public static AbstractNodeInfo repurpose(IFMESharedResource mp, AbstractNodeInfo node, int nDepth)
    {
        return create(new DepthTracker(nDepth),mp,node.original);
    }
    
    protected static AbstractNodeInfo create(DepthTracker depth, IFMESharedResource mp, IFMEFileInfo original)
    {
        if (original == null) return null;
        
        AbstractNodeInfo node;
        
        switch (original.getFileType()) 
        {
            case DIR:
                
                // Only directories consult the tracker; files are built the same way at every
                // depth.
                node = depth.isDeeper() ? new DirInfo(mp,original) : new LiteDirInfo(mp,original);
                
                break;
                
            case FILE: node = new FileInfo(original); break;
            
            // Types other than DIR and FILE are rejected, with the type's name as the message.
            default: throw new IllegalArgumentException(original.getFileType().toString());
        }
        
        // Storing the descended tracker, not the one passed in, is what moves each child one level
        // down when DirInfo lists it.
        node.depth = DepthTracker.descend(depth);
        
        return node;
    }
}
