/*
 * Exposes a file node's size and type, both taken from the store descriptor by the parent
 * constructor, alongside the name and path logic inherited from FileNodeBean.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.upload.FileEx;
import COM.elrolix.web.upload.StoreManager;

/**
 * Bean that represents a File instance
 */
public class FileBean extends FileNodeBean {

	public FileBean(ArchImpl archimpl, StoreManager.FileDesc host, StoreManager theman, Pather pRequestedPath, Pather pWorkspaceRepoPath) {
		super(archimpl, host, theman, pRequestedPath, pWorkspaceRepoPath);
	}
	
	public long            getSize() { return this.size_; }
	public FileEx.FileType getType() { return this.type_; }
}
