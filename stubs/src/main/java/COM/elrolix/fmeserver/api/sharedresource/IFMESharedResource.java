// Stands in for the core server client API interface IFMESharedResource, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import java.io.File;
import java.util.List;
import java.util.Map;

public interface IFMESharedResource {
	void copy(IFMEPath source, IFMEPath destination) throws FMEServerException;
	IFMEPath createPath(String absolutePath, String fileName);
	IFMEPath createPath(String path);
	boolean delete(IFMEPath fmepath) throws FMEServerException;
	void download(IFMEPath path, File destFile) throws FMEServerException;
	boolean exists(IFMEPath fmepath) throws FMEServerException;
	String generateDownloadUrl(IFMEPath fmepath, Map<String,String> parameters) throws FMEServerException;
	String generateUploadUrl(IFMEPath fmepath, Map<String,String> parameters) throws FMEServerException;
	IFMEFileInfo get(IFMEPath fmepath) throws FMEServerException;
	String getDescription();
	String getDisplayName();
	String getName();
	String getOwner();
	IFMEPropertyAccessor getPropertyAccessor();
	String getType();
	boolean isMigratable();
	boolean isShareable();
	boolean isUpdatable();
	List<IFMEFileInfo> list(IFMEPath path) throws FMEServerException;
	void make(IFMEPath fmepath) throws FMEServerException;
	void move(IFMEPath source, IFMEPath destination) throws FMEServerException;
	void upload(File sourceFile, IFMEPath path) throws FMEServerException;
}
