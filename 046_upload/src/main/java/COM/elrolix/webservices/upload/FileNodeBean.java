package COM.elrolix.webservices.upload;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.upload.FileEx;
import COM.elrolix.web.upload.StoreManager;

/**
 * Base bean class that represents a File instance or a Directory instance
 */
public class FileNodeBean {

    protected final Pather          relpath_;
	protected final FileEx.FileType type_;
	protected final boolean         isdir_;
	protected final long            size_;
	
	private final StoreManager  theman_;
	private final Pather        pWorkspaceRepoPath_;
	private final int           nBasePathCount_;
	private final ArchImpl      archimpl_;
	
	/**
	 * Constructor
	 * 
	 * @param archimpl
	 * @param host
	 * @param theman
	 * @param pRequestedPath
	 * @param pWorkspaceRepoPath
	 */
	public FileNodeBean(ArchImpl archimpl, StoreManager.FileDesc host, StoreManager theman,  Pather pRequestedPath, Pather pWorkspaceRepoPath) {
		// Reads the path, type, directory flag and size from the descriptor once, here.
		this(archimpl, Pather.of(host.getRelativePath()), host.getType(), host.isDirectory(), host.getSize(), theman, pRequestedPath, pWorkspaceRepoPath);
	}
	
	/**
	 * Constructor
	 * 
	 * @param archimpl
	 * @param pRelPath
	 * @param type
	 * @param bIsDir
	 * @param nSize
	 * @param theman
	 * @param pRequestedPath
	 * @param pWorkspaceRepoPath
	 */
	public FileNodeBean(ArchImpl archimpl, Pather pRelPath, FileEx.FileType type, boolean bIsDir, long nSize, StoreManager theman,  Pather pRequestedPath, Pather pWorkspaceRepoPath) {
		// A null path becomes an empty Pather, so getName() and getPath() never see null.
		this.relpath_       = (pRelPath != null) ? pRelPath : Pather.of("");
		this.type_          = type;
		this.isdir_         = bIsDir;
		this.size_          = nSize;
		this.archimpl_      = archimpl;
		this.theman_        = theman;
		this.pWorkspaceRepoPath_ = pWorkspaceRepoPath;
		// The number of leading components that getName() drops. With no requested path, nothing
		// is dropped.
		this.nBasePathCount_ = (pRequestedPath == null) ? 0 : pRequestedPath.count;
	}
	
	/**
	 * Returns the relative representation of this dataset node
	 * 
	 * Do not include any information about the archive if this dataset node
	 * happens to be in a logical archive subpath
	 * 
	 * @return String
	 */
	public String getName() {
		if (this.relpath_.count > 0) {
			// Assumes relpath_ begins with the requested path. If relpath_ has fewer components
			// than the base count, the array size is negative and this throws.
			String[] vsComps = new String[this.relpath_.count - this.nBasePathCount_];
			for (int c=this.nBasePathCount_; c < this.relpath_.count; c++) {
				// Example: requested path "data" (count 1) and relpath
				// "data/__fmearch_foo.zip_/a.txt" give "foo.zip/a.txt".
				if (this.archimpl_.isArch(this.relpath_.component[c])) vsComps[c-this.nBasePathCount_] = this.archimpl_.logical(this.relpath_.component[c]);
				else vsComps[c-this.nBasePathCount_] = this.relpath_.component[c];
			}
			
			return Pather.of(vsComps).toRelativeString();
		}
		else {
			// An empty path yields "", never null.
			String sRetVal = this.relpath_.toRelativeString();
			if (sRetVal == null) sRetVal = "";
			return sRetVal;
		}
	}
	
	/**
	 * Return the absolute representation of this dataset node
	 * 
	 * @return String
	 */
	public String getPath() {
		// Unlike getName(), this keeps the full relpath_ including archive markers. Result:
		// $(FME_DATA_REPOSITORY)/repo/volatile-subdir/relpath.
		return Pather.of("$(FME_DATA_REPOSITORY)").plus(this.pWorkspaceRepoPath_).plus(this.theman_.getVolatileSubDir()).plus(this.relpath_).toRelativeString();
	}
	
	/**
	 * Returns true if this file system dataset node is an archive (zip) file
	 * 
	 * @return boolean
	 */
	public boolean  isArchive() { return this.type_ == FileEx.FileType.ZipFile; }
	
	/**
	 * Returns true if this file system dataset node is a directory
	 * 
	 * @return boolean
	 */
	public boolean  isDirectory() { return this.isdir_; }
	
	/**
	 * Returns the string representation of this dataset node
	 * 
	 * Is equivalent to getPath();
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return getPath();
	}
}
