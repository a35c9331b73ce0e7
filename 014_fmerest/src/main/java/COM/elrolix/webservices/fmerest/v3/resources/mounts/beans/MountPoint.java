/*
 * Wraps a shared resource so that its name, display name, description, type and owner can be
 * marshaled as a "resource", and looks up file or folder details inside it. Every getter reads
 * straight from the wrapped resource, so the bean holds no copy of those values. getFile builds a
 * path on that resource, asks FileSystemManager for the file's info, and turns the result into an
 * AbstractNodeInfo.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "resource")
public class MountPoint {
	/**
	 * The wrapped resource that every getter and getFile read from; it is set once at construction
	 * and never reassigned.
	 */
	@Hide
	public final IFMESharedResource original;

	/**
	 * Private, so instances come only from create, which screens out null.
	 */
	private MountPoint(IFMESharedResource original) {
		this.original = original;
	}

	@ApiModelProperty(value = "Name of the resource connection", required = true)
	public String getName() {
		return original.getName();
	}

	@ApiModelProperty(value = "Display name of the resource connection", required = true)
	public String getDisplayName() {
		return original.getDisplayName();
	}

	@ApiModelProperty(value = "Description of the resource connection")
	public String getDescription() {
		return original.getDescription();
	}

	@ApiModelProperty(value = "Type of the resource connection", required = true)
	public String getType() {
		return original.getType();
	}

	@ApiModelProperty(value = "Owner of the resource connection", required = true)
	public String getOwner() {
		return original.getOwner();
	}

	/**
	 * A path with at least one element is split into the part that until(-1) returns and its leaf;
	 * an empty path (count 0) maps to the root "/". Each call starts a new DepthTracker, so depth
	 * counting begins fresh on every lookup.
	 */
	public AbstractNodeInfo getFile(PathObj path, IFMEProxyConfig proxyConfig) throws FMEServerException {
		IFMEPath fmepath;
		if (path.count >= 1) {
			fmepath = original.createPath(path.until(-1).toString(), path.leaf());
		} else {
			fmepath = original.createPath("/");
		}
		return AbstractNodeInfo.create(new AbstractNodeInfo.DepthTracker(), original, FileSystemManager.getFileInfo(original, fmepath, proxyConfig), proxyConfig);
	}

	/**
	 * Returns null for a null resource instead of a wrapper whose getters would fail.
	 */
	public static MountPoint create(IFMESharedResource original) {
		return original == null ? null : new MountPoint(original);
	}

	@Override
	public String toString() {
		return "SharedResource: { " + getDisplayName() + " (" + getName() + ") }";
	}
}
