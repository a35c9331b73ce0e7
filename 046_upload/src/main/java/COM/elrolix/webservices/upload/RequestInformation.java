/*
 * Holds the per-request options, paths, path level and session id fixed at construction, plus the
 * uploaded file list, the only field that can be set later.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.utility.ds.Pather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * Commonly used request information
 */
public class RequestInformation {

	private final boolean  bAbsolutePaths_;
	private final boolean  bExtractPaths_;
	private final Pather   pLogicalPath_;
	private final Pather   pWorkspaceRepo_;
	private final int      nPathLevel_;
	private final String   sSessionID_;
	
    /**
     * Stays null until setUploadedFiles is called; the getter hides this by returning an empty
     * collection.
     */
    private Collection<DiskFileItem> cUploadedFiles_ = null;
	
	/**
	 * Constructor
	 * 
	 * @param bExtractPaths
	 * @param bAbsolutePaths
	 * @param pWorkspaceRepo
	 * @param pLogicalPath
	 * @param nLevel
	 * @param sSessionID
	 */
	public RequestInformation(boolean bExtractPaths, boolean bAbsolutePaths, Pather pWorkspaceRepo, Pather pLogicalPath, int nLevel, String sSessionID) {
		this.bExtractPaths_ = bExtractPaths;
		this.bAbsolutePaths_ = bAbsolutePaths;
		this.pLogicalPath_ = pLogicalPath;
		this.pWorkspaceRepo_ = pWorkspaceRepo;
		this.nPathLevel_ = nLevel;
		this.sSessionID_ = sSessionID;
	}

	public boolean isExtractPaths() {
		return bExtractPaths_;
	}
	
    public boolean isAbsolutePaths() {
    	return bAbsolutePaths_;
    }
    	
	public Pather   getRequestedPath() {
		return pLogicalPath_;
	}
	
    public Pather   getWorkspaceRepoPath() {
        return pWorkspaceRepo_;
    }
	
	public int      getPathLevel() {
		return nPathLevel_;
	}
	
	public String   getSessionID() {
		return sSessionID_;
	}
	
	/**
	 * Returns a read-only view of the uploaded files, empty if none were set
	 */
	public Collection<DiskFileItem> getUploadedFiles() {
		// Both branches return an unmodifiable view, so callers cannot add or remove items; the
		// view is live, so later changes to the collection given to setUploadedFiles still show
		// through it.
		if(this.cUploadedFiles_ != null)
			return Collections.unmodifiableCollection(this.cUploadedFiles_);
		else {
			Collection<DiskFileItem> initial = new ArrayList<DiskFileItem>(0); 
			return Collections.unmodifiableCollection(initial);
		}
	}

	public void setUploadedFiles(Collection<DiskFileItem> c) {
		// Stores the caller's collection itself, not a copy, and accepts null, which makes the
		// getter return an empty view again.
		this.cUploadedFiles_ = c;
	}
}
