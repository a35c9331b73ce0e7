// Stands in for the core server's shared resource: one resource connection and its files.
package COM.elrolix.fmeserver.standin.sharedresource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.amazonaws.AmazonClientException;
import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import COM.elrolix.fmeserver.FMEFileSystem;
import COM.elrolix.fmeserver.S3ClientCache;
import COM.elrolix.fmeserver.S3FileSystem;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * A shared resource and its files. A FILE or NETWORK resource is the folder of its DIR keyword on
 * this machine (FMEFileSystem); an AWS_S3 resource is the FOLDER of its BUCKET, reached with its
 * ACCESS_KEY_ID and SECRET_ACCESS_KEY through the configured proxy (S3FileSystem). Paths must stay
 * inside the resource (UNPROCESSABLE_REQUEST), missing ones raise NOT_FOUND. copy and move put the
 * source into the destination when that is a folder, else to the destination (as cp and mv).
 * Direct download and upload URLs are presigned S3 URLs, valid for EXPIRATION seconds (one hour by
 * default); other types have none.
 */
public class StandInSharedResource implements IFMESharedResource {
	static final String kS3 = "AWS_S3";
	private static final S3ClientCache s3Clients_ = new S3ClientCache();

	private final String type_;
	private final String name_;
	private final String displayName_;
	private final String description_;
	private final boolean migratable_;
	private final String owner_;
	private final boolean shareable_;
	private final boolean updatable_;
	private final IFMEPropertyAccessor properties_;

	StandInSharedResource(String type, String name, String displayName, String description, boolean migratable, String owner, boolean shareable, boolean updatable,
			IFMEPropertyAccessor properties) {
		type_ = type;
		name_ = name;
		displayName_ = displayName;
		description_ = description;
		migratable_ = migratable;
		owner_ = owner;
		shareable_ = shareable;
		updatable_ = updatable;
		properties_ = properties == null ? new FMEPropertyAccessor() : properties;
	}

	private String keyword(String name) {
		return properties_.getProperty(SharedResourceStore.kKeywords, name);
	}

	private boolean isS3() {
		return kS3.equals(type_);
	}

	/** The folder of a resource on this machine's disk. */
	String root() throws FMEServerException {
		String dir = keyword("DIR");
		if (dir == null || dir.trim().isEmpty()) {
			throw Records.unprocessable("The resource \"{0}\" names no folder (DIR)", name_);
		}
		return dir;
	}

	private String path(IFMEPath path) throws FMEServerException {
		String absolute = path == null ? "/" : path.getAbsolutePath();
		if (!isS3() && !fileSystem().isPathValid(root(), absolute)) {
			throw Records.unprocessable("The path \"{0}\" is outside the resource \"{1}\"", absolute, name_);
		}
		return absolute;
	}

	private File file(IFMEPath path) throws FMEServerException {
		return new File(root(), path(path));
	}

	FMEFileSystem fileSystem() throws FMEServerException {
		FMEFileSystem fileSystem = new FMEFileSystem(name_, null, properties_, null);
		fileSystem.init(null);
		return fileSystem;
	}

	AmazonS3 client() throws FMEServerException {
		return s3Clients_.getS3Client(keyword("ACCESS_KEY_ID"), keyword("SECRET_ACCESS_KEY"), StandInSession.internal().getConfigurationManager().getProxyConfig());
	}

	String bucket() {
		return keyword("BUCKET");
	}

	String key(IFMEPath path) {
		return S3FileSystem.getS3Key(keyword("FOLDER"), path == null ? "/" : path.getAbsolutePath());
	}

	private FMEServerException missing(IFMEPath path) {
		return Records.notFound("The path \"{0}\" does not exist in the resource \"{1}\"", path == null ? "/" : path.getAbsolutePath(), name_);
	}

	public void copy(IFMEPath source, IFMEPath destination) throws FMEServerException {
		StandInSharedResourceManager.transfer(this, source, this, destination, false);
	}

	public IFMEPath createPath(String absolutePath, String fileName) {
		return new FMEPath(absolutePath, fileName);
	}

	public IFMEPath createPath(String path) {
		return new FMEPath(path);
	}

	/** Deletes a file or a folder with what it holds; the resource's root cannot be deleted. */
	public boolean delete(IFMEPath fmepath) throws FMEServerException {
		if (fmepath == null || "/".equals(fmepath.getAbsolutePath())) {
			throw Records.unprocessable("The root of the resource \"{0}\" cannot be deleted", name_);
		}
		if (isS3()) {
			return S3FileSystem.delete(client(), bucket(), key(fmepath), true);
		}
		try {
			return fileSystem().delete(file(fmepath).getAbsolutePath(), true);
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	public void download(IFMEPath path, File destFile) throws FMEServerException {
		if (!exists(path)) {
			throw missing(path);
		}
		try {
			File parent = destFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			try (OutputStream out = new FileOutputStream(destFile)) {
				if (isS3()) {
					S3FileSystem.download(client(), bucket(), key(path), out);
				} else {
					fileSystem().sendStream(out, file(path).getAbsolutePath());
				}
			}
		} catch (IOException e) {
			throw new FMEServerException(isS3() ? FMEServerExceptionType.COMMUNICATION : FMEServerExceptionType.GENERAL, e);
		}
	}

	public boolean exists(IFMEPath fmepath) throws FMEServerException {
		if (isS3()) {
			return S3FileSystem.exists(client(), bucket(), key(fmepath));
		}
		return fileSystem().exists(file(fmepath).getAbsolutePath());
	}

	private String presign(IFMEPath fmepath, Map<String,String> parameters, HttpMethod method) throws FMEServerException {
		if (!isS3()) {
			throw Records.unprocessable("The resource \"{0}\" of type {1} has no direct URLs", name_, type_);
		}
		long seconds = 3600;
		String expiration = parameters == null ? null : parameters.get("EXPIRATION");
		if (expiration != null && !expiration.trim().isEmpty()) {
			try {
				seconds = Long.parseLong(expiration.trim());
			} catch (NumberFormatException e) {
				throw Records.unprocessable("The expiration \"{0}\" is not a number of seconds", expiration);
			}
			if (seconds <= 0) {
				throw Records.unprocessable("The expiration must be positive");
			}
		}
		try {
			URL url = client().generatePresignedUrl(new GeneratePresignedUrlRequest(bucket(), key(fmepath), method)
				.withExpiration(new Date(System.currentTimeMillis() + seconds * 1000L)));
			return url.toString();
		} catch (AmazonClientException e) {
			throw new FMEServerException(FMEServerExceptionType.COMMUNICATION, e);
		}
	}

	public String generateDownloadUrl(IFMEPath fmepath, Map<String,String> parameters) throws FMEServerException {
		if (!exists(fmepath)) {
			throw missing(fmepath);
		}
		return presign(fmepath, parameters, HttpMethod.GET);
	}

	public String generateUploadUrl(IFMEPath fmepath, Map<String,String> parameters) throws FMEServerException {
		return presign(fmepath, parameters, HttpMethod.PUT);
	}

	public IFMEFileInfo get(IFMEPath fmepath) throws FMEServerException {
		if (isS3()) {
			return S3FileSystem.getFileInfo(client(), bucket(), keyword("FOLDER"), fmepath.getAbsolutePath());
		}
		try {
			return fileSystem().getFileInfo(root(), path(fmepath));
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	public String getDescription() {
		return description_;
	}

	public String getDisplayName() {
		return displayName_;
	}

	public String getName() {
		return name_;
	}

	public String getOwner() {
		return owner_;
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}

	public String getType() {
		return type_;
	}

	public boolean isMigratable() {
		return migratable_;
	}

	public boolean isShareable() {
		return shareable_;
	}

	public boolean isUpdatable() {
		return updatable_;
	}

	public List<IFMEFileInfo> list(IFMEPath path) throws FMEServerException {
		if (!exists(path)) {
			throw missing(path);
		}
		if (isS3()) {
			return S3FileSystem.listFileInfos(client(), bucket(), keyword("FOLDER"), path.getAbsolutePath());
		}
		try {
			return fileSystem().listFileInfos(root(), path(path), name_);
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	public void make(IFMEPath fmepath) throws FMEServerException {
		if (isS3()) {
			S3FileSystem.make(client(), bucket(), key(fmepath));
			return;
		}
		try {
			fileSystem().make(file(fmepath).getAbsolutePath());
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	public void move(IFMEPath source, IFMEPath destination) throws FMEServerException {
		StandInSharedResourceManager.transfer(this, source, this, destination, true);
	}

	/** Writes the file to the path, which names the file in the resource. */
	public void upload(File sourceFile, IFMEPath path) throws FMEServerException {
		if (sourceFile == null || !sourceFile.isFile()) {
			throw Records.unprocessable("The file to upload \"{0}\" does not exist", sourceFile);
		}
		try (InputStream in = new FileInputStream(sourceFile)) {
			if (isS3()) {
				S3FileSystem.upload(client(), bucket(), key(path), in);
			} else {
				fileSystem().receiveStream(in, file(path).getAbsolutePath());
			}
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}
}
