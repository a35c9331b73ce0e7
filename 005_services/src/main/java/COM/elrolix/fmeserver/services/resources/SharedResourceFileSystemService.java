/*
 * File operations on shared resources, addressed by connection name and path. Each public method
 * first looks up the named resource with decrypted secrets through SharedResourceService. It then
 * hands the work to FileSystemManager and converts any returned file info to
 * SharedResourceFileInfo. A directory and an item name are joined by concatPreserveSlashes, which
 * forces a leading slash on the directory. Existing targets and failed deletes are reported as
 * FMEServerException with CONFLICT or NOT_FOUND types.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.services.common.beans.FileSystemManager;
import COM.elrolix.fmeserver.services.common.utils.ValidationUtils;
import COM.elrolix.utility.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Function;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SharedResourceFileSystemService {

    private final SharedResourceService sharedResourceService_;
    private final FileSystemManager fileSystemManager_;
    private final MessageLogger logger_;

    public SharedResourceFileSystemService(SharedResourceService sharedResourceService, FileSystemManager fileSystemManager, MessageLogger logger ) {
        this.sharedResourceService_ = sharedResourceService;
        this.fileSystemManager_ = fileSystemManager;
        this.logger_ = logger;
    }

    /**
     * A directory comes back with one level of children from listFileInfos, while a file comes
     * back with null contents. The path is used as given, without the leading-slash handling of
     * concatPreserveSlashes.
     */
    public SharedResourceFileInfo listFileInfo(String connection, String path) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, path);
        if (fileInfo.getFileType() == FMEFileType.DIR) {
            return SharedResourceFileInfo.toService(fileInfo, fileSystemManager_.listFileInfos(res, path));
        } else {
            return SharedResourceFileInfo.toService(fileInfo);
        }
    }

    /**
     * Returns only the entry itself with null contents, even when the path is a directory.
     */
    public SharedResourceFileInfo getFileInfo(String connection, String path) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, path);
        return SharedResourceFileInfo.toService(fileInfo);
    }

    public void download(String connection, String path, OutputStream outputStream) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        fileSystemManager_.download(res, path, outputStream);
    }

    /**
     * The manager takes its arguments in a different order from this method: names first, then
     * path, then resource.
     */
    public void downloadZipFile(String connection, String path, List<String> fileNames, OutputStream outputStream) throws FMEServerException, IOException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        fileSystemManager_.downloadZip(fileNames, path, res, outputStream);
    }

    /**
     * The resource is fetched before the name is validated, so an unknown connection fails first.
     * Any existing entry at the target, file or directory, gives CONFLICT. Otherwise the directory
     * is made and then read back, so the result shows what the manager created.
     */
    public SharedResourceFileInfo makeDirectory(String connection, String path, String directoryName) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);

        ValidationUtils.ensureValidName(directoryName, logger_);

        String filePath = concatPreserveSlashes(path, directoryName);
        if (fileSystemManager_.exists(res, filePath)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, logger_.getMessage(MessageConstants.kResSharedResDirAlreadyExists, directoryName));
        }

        fileSystemManager_.make(res, filePath);
        IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, filePath);

        return SharedResourceFileInfo.toService(fileInfo);
    }

    /**
     * Unlike makeDirectory, an empty or null fileName is refused before the resource lookup.
     */
    public SharedResourceFileInfo uploadFile(String connection, String path, final String fileName, final boolean overwrite, InputStream inputStream) throws FMEServerException {

        if (StringUtils.isEmpty(fileName)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResSharedResFileNameNotSupplied));
        }
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);

        try {
            ValidationUtils.ensureValidName(fileName, logger_);

            String filePath = concatPreserveSlashes(path, fileName);
            // When overwrite is true no existence check is made and the upload goes ahead.
            if (!overwrite && fileSystemManager_.exists(res, filePath)) {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, logger_.getMessage(MessageConstants.kResSharedResFileAlreadyExists, filePath));
            }

            fileSystemManager_.upload(res, inputStream, filePath);
            IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, filePath);

            return SharedResourceFileInfo.toService(fileInfo);

        } catch (IOException e) {
            throw new FMEServerException(e.getLocalizedMessage());
        }
    }

    /**
     * Joins path and item the same way as the other operations, then uses the two-argument
     * overload.
     */
    public void delete(String connection, String path, String item) throws FMEServerException {
        String filePath = concatPreserveSlashes(path, item);
        delete(connection, filePath);
    }

    /**
     * filePath is passed as is, so no leading slash is added on this route.
     */
    public void delete(String connection, String filePath) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        boolean deleted = fileSystemManager_.delete(res, filePath, true);

        // A false return from the manager becomes NOT_FOUND with message 408631 naming both the
        // connection and the path.
        if (!deleted) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(408631, connection, filePath));
        }
    }

    /**
     * Both paths are joined before any lookup. An empty or null destinationResource, or one equal
     * to the source name, reuses the source resource for both ends, so only one lookup is made.
     * Otherwise the destination is looked up too and the manager copies between the two resources.
     */
    public void copy(String sourceResource, String sourcePath, String sourceItem, String destinationResource, String destinationPath, String destinationItem) throws FMEServerException {
        String srcPath = concatPreserveSlashes(sourcePath, sourceItem);
        String destPath = concatPreserveSlashes(destinationPath, destinationItem);

        SharedResource src = sharedResourceService_.getSharedResourceWithDecryptedSecrets(sourceResource);
        if (StringUtils.isEmpty(destinationResource) || destinationResource.equals(sourceResource)) {
            fileSystemManager_.copy(src, srcPath, src, destPath);
        } else {

            SharedResource dest = sharedResourceService_.getSharedResourceWithDecryptedSecrets(destinationResource);
            fileSystemManager_.copy(src, srcPath, dest, destPath);
        }
    }

    /**
     * Same resource selection as copy, but the manager moves the item instead.
     */
    public void move(String sourceResource, String sourcePath, String sourceItem, String destinationResource, String destinationPath, String destinationItem) throws FMEServerException {
        String srcPath = concatPreserveSlashes(sourcePath, sourceItem);
        String destPath = concatPreserveSlashes(destinationPath, destinationItem);

        SharedResource src = sharedResourceService_.getSharedResourceWithDecryptedSecrets(sourceResource);
        if (StringUtils.isEmpty(destinationResource) || destinationResource.equals(sourceResource)) {
            fileSystemManager_.move(src, srcPath, src, destPath);
        } else {

            SharedResource dest = sharedResourceService_.getSharedResourceWithDecryptedSecrets(destinationResource);
            fileSystemManager_.move(src, srcPath, dest, destPath);
        }
    }

    /**
     * Renaming is a move within one resource and one directory: both names are joined to the same
     * path.
     */
    public void rename(String connection, String path, String currentName, String newName) throws FMEServerException {

        String srcPath = concatPreserveSlashes(path, currentName);
        String destPath = concatPreserveSlashes(path, newName);

        SharedResource src = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        fileSystemManager_.move(src, srcPath, src, destPath);

    }

    public boolean exists(String connection, String path) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        return fileSystemManager_.exists(res, path);
    }

    /**
     * Returns whatever function yields; the File it receives comes from the manager for this
     * resource and path.
     */
    public <T> T applyToFile(String connection, String path, Function<File, T> function) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        return fileSystemManager_.applyToFile(res, path, function);
    }

    /**
     * Adds a slash when basePath lacks one, so "data" and "/data" give the same joined path.
     * FMEPath then joins the name and returns the absolute form. A null basePath throws
     * NullPointerException.
     */
    private static String concatPreserveSlashes(String basePath, String fileName) {
        String path = basePath.startsWith("/") ? basePath : "/" + basePath;
        FMEPath filePath = new FMEPath(path, fileName);
        return filePath.getAbsolutePath();
    }
}
