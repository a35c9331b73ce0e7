// Stands in for the core server's FMEFileSystem: the files of a shared resource on the local disk.
package COM.elrolix.fmeserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.utility.MessageLogger;

/**
 * Files and folders on the local disk. Paths of a shared resource are given as its root folder
 * and a path inside it ("/dir/file"); a path is valid when it stays inside the root. File infos
 * carry the path inside the root. copy and move put the source into the destination when that is
 * an existing folder, under the source's name, and else make the destination the source's copy or
 * new name (its folder made when missing), as cp and mv do.
 */
public class FMEFileSystem {
	private final String sharedResourceName_;

	public FMEFileSystem(String sharedResourceName, MessageLogger logger, IFMEPropertyAccessor resourceProperties, Properties serverConfig) {
		sharedResourceName_ = sharedResourceName;
	}

	/** Nothing to set up for the local disk. */
	public void init(Map<String, String> directives) throws FMEServerException {
	}

	private static FMEServerException notFound(String path) {
		return new FMEServerException(FMEServerExceptionType.NOT_FOUND, "The path \"" + path + "\" does not exist");
	}

	private static Path normalized(File file) {
		return file.getAbsoluteFile().toPath().normalize();
	}

	public boolean isPathValid(String rootPath, String path) throws FMEServerException {
		if (rootPath == null || path == null || path.indexOf('\0') >= 0) {
			return false;
		}
		try {
			Path root = normalized(new File(rootPath));
			return normalized(new File(rootPath, path)).startsWith(root);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public boolean exists(String absolutePath) throws FMEServerException {
		return absolutePath != null && new File(absolutePath).exists();
	}

	private static IFMEFileInfo info(File file, String path) {
		boolean dir = file.isDirectory();
		return new FMEFileInfo(new FMEPath(path), dir ? FMEFileType.DIR : FMEFileType.FILE, dir ? 0 : file.length(), new Date(file.lastModified()));
	}

	public IFMEFileInfo getFileInfo(String rootPath, String path) throws FMEServerException, IOException {
		File file = new File(rootPath, path);
		if (!file.exists()) {
			throw notFound(path);
		}
		return info(file, path);
	}

	/** The entries of a folder of the resource, folders first, each by name. */
	public List<IFMEFileInfo> listFileInfos(String rootPath, String path, String sharedResourceName) throws FMEServerException, IOException {
		File folder = new File(rootPath, path);
		if (!folder.isDirectory()) {
			throw folder.exists() ? new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "The path \"" + path + "\" of "
				+ (sharedResourceName == null ? sharedResourceName_ : sharedResourceName) + " is not a folder") : notFound(path);
		}
		File[] children = folder.listFiles();
		List<File> sorted = new ArrayList<File>(children == null ? new ArrayList<File>() : Arrays.asList(children));
		sorted.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
		List<IFMEFileInfo> infos = new ArrayList<IFMEFileInfo>();
		String parent = new FMEPath(path).getAbsolutePath();
		for (File child : sorted) {
			infos.add(info(child, new FMEPath(parent, child.getName()).getAbsolutePath()));
		}
		return infos;
	}

	public void make(String absolutePath) throws FMEServerException, IOException {
		File folder = new File(absolutePath);
		if (folder.isFile()) {
			throw new FMEServerException(FMEServerExceptionType.CONFLICT, "A file \"" + folder.getName() + "\" is in the way of the folder");
		}
		Files.createDirectories(folder.toPath());
	}

	/** false when there is nothing to delete, or a folder that is not empty and not deleted recursively. */
	public boolean delete(String absolutePath, boolean recursive) throws FMEServerException, IOException {
		File file = new File(absolutePath);
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children != null && children.length > 0 && !recursive) {
				return false;
			}
			deleteTree(file);
			return true;
		}
		Files.delete(file.toPath());
		return true;
	}

	private static void deleteTree(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		Files.delete(file.toPath());
	}

	/** Where a copy or move of the source goes: into the destination when it is a folder, else to the destination itself. */
	private static File target(String absolutePathSrc, String absolutePathDest) throws FMEServerException, IOException {
		File source = new File(absolutePathSrc);
		if (!source.exists()) {
			throw notFound(absolutePathSrc);
		}
		File destination = new File(absolutePathDest);
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		if (source.isDirectory() && normalized(target).startsWith(normalized(source)) && !normalized(target).equals(normalized(source))) {
			throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "A folder cannot be put into itself");
		}
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		return target;
	}

	public void copy(String absolutePathSrc, String absolutePathDest) throws FMEServerException, IOException {
		copyTree(new File(absolutePathSrc), target(absolutePathSrc, absolutePathDest));
	}

	private static void copyTree(File source, File target) throws IOException {
		if (source.isDirectory()) {
			Files.createDirectories(target.toPath());
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copyTree(child, new File(target, child.getName()));
				}
			}
		} else {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public void move(String absolutePathSrc, String absolutePathDest) throws FMEServerException, IOException {
		File target = target(absolutePathSrc, absolutePathDest);
		if (normalized(target).equals(normalized(new File(absolutePathSrc)))) {
			return;
		}
		if (target.isDirectory()) {
			copyTree(new File(absolutePathSrc), target);
			deleteTree(new File(absolutePathSrc));
		} else {
			Files.move(new File(absolutePathSrc).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Writes the stream to the file, making its folder, and answers the bytes written. */
	public long receiveStream(InputStream in, String absolutePath) throws FMEServerException {
		File file = new File(absolutePath);
		try {
			if (file.getParentFile() != null) {
				Files.createDirectories(file.getParentFile().toPath());
			}
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[65536];
				long total = 0;
				for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					total += n;
				}
				return total;
			}
		} catch (IOException e) {
			throw new FMEServerException(FMEServerExceptionType.GENERAL, e);
		}
	}

	public void sendStream(OutputStream out, String absolutePath) throws FMEServerException {
		File file = new File(absolutePath);
		if (!file.isFile()) {
			throw file.exists() ? new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "\"" + file.getName() + "\" is a folder, not a file")
				: notFound(absolutePath);
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[65536];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} catch (IOException e) {
			throw new FMEServerException(FMEServerExceptionType.GENERAL, e);
		}
	}
}
