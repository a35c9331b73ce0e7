/*
 * Runs file operations (list, info, download, zip download, make directory, upload, delete, copy,
 * move, rename) against a shared resource named by its connection string. Each operation gets the
 * resource, with secrets decrypted, from SharedResourceService and then hands the storage work to
 * FileSystemManager. File info results are converted to SharedResourceFileInfo for the caller.
 * Paths are built by joining a base path and an item name through concatPreserveSlashes, which
 * forces a leading slash on the base. Name clashes, missing items and empty names are reported as
 * FMEServerException with messages formatted by the logger.
 */
package COM.elrolix.webservices.fmerest4.resources.services;

import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.CONFLICT;
import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.NOT_FOUND;
import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST;
import static COM.elrolix.webservices.fmerest4.resources.utils.SharedResourceUtils.toSharedResourceFileInfo;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.beans.FileSystemManager;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.common.utils.ValidationUtils;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResource;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourceFileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring creates this as a service bean, and its three collaborators are passed in through the
 * constructor.
 */
@Service
public class SharedResourceFileSystemService {

    // services
    private SharedResourceService sharedResourceService_;

    // beans
    private FileSystemManager fileSystemManager_;

    // FME Server
    private MessageLogger logger_;

    //@formatter:off
    public SharedResourceFileSystemService(
            SharedResourceService sharedResourceService,
            FileSystemManager fileSystemManager,
            MessageLogger logger){
    //@formatter:on

        sharedResourceService_ = sharedResourceService;
        fileSystemManager_ = fileSystemManager;
        logger_ = logger;
    }

    /**
     * For a directory, the result holds the directory's own info plus the infos of its entries,
     * which takes a second file system call. For any other file type, only the item's own info is
     * returned.
     */
    public SharedResourceFileInfo listFileInfo(String connection, String path) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, path);

        if (fileInfo.getFileType() == FMEFileType.DIR) {
            //@formatter:off
            return toSharedResourceFileInfo(
                fileInfo, 
                fileSystemManager_.listFileInfos(res, path)
            );
            //@formatter:on
        } else {
            return toSharedResourceFileInfo(fileInfo);
        }

    }

    /**
     * Unlike listFileInfo, this never lists children, even when the path is a directory.
     */
    public SharedResourceFileInfo getFileInfo(String connection, String path) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, path);
        return toSharedResourceFileInfo(fileInfo);
    }

    public void download(String connection, String path, OutputStream outputStream)
            throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        fileSystemManager_.download(res, path, outputStream);
    }

    /**
     * The resource is looked up before any header is set, so a failed lookup throws before the
     * response is marked as a zip attachment. Headers also have to be set before the output stream
     * is written to, because a committed servlet response can no longer change them.
     */
    public void downloadZipFile(String connection, String path, List<String> fileNames, String zipFileName,
            HttpServletResponse response) throws FMEServerException, IOException {

        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);

        // The attachment disposition makes browsers save the body under zipFileName instead of
        // displaying it.
        response.setHeader("Content-Disposition", IOUtils.getContentDispositionHeaderValue("attachment", zipFileName));
        response.setContentType("application/zip");
        fileSystemManager_.downloadZip(fileNames, path, res, response.getOutputStream());
    }

    /**
     * The directory name is checked first. The full path is then tested for existence, the
     * directory is created, and its info is read back, so the result reflects what storage
     * actually holds.
     */
    public SharedResourceFileInfo makeDirectory(String connection, String path,
            String directoryName) throws FMEServerException {

        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);

        ValidationUtils.ensureValidName(directoryName, logger_);

        // make directory
        String filePath = concatPreserveSlashes(path, directoryName);
        if (fileSystemManager_.exists(res, filePath)) {
            // The conflict message names only the directory, while uploadFile's conflict message
            // names the whole path.
            throw new FMEServerException(CONFLICT, logger_.getMessage(
                    417017, new Object[]{directoryName}));
        }

        fileSystemManager_.make(res, filePath);

        //return sharedResourceFileInfo
        IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, filePath);
        return toSharedResourceFileInfo(fileInfo);
    }

    public SharedResourceFileInfo uploadFile(String connection, String path, String fileName,
            boolean overwrite, InputStream inputStream) throws FMEServerException {

        // Spring's isEmpty is true for both null and "", so either value is rejected before any
        // resource lookup or decryption happens.
        if (StringUtils.isEmpty(fileName)) {
            throw new FMEServerException(UNPROCESSABLE_REQUEST,
                    logger_.getMessage(417018, new Object[0]));
        }

        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);

        try {
            // ensure valid name
            ValidationUtils.ensureValidName(fileName, logger_);

            // check file name
            String filePath = concatPreserveSlashes(path, fileName);
            // With overwrite true the existence check is skipped, so an existing file at the same
            // path is replaced by the upload.
            if (!overwrite && fileSystemManager_.exists(res, filePath)) {
                throw new FMEServerException(CONFLICT, logger_.getMessage(
                        417019, new Object[]{filePath}));
            }

            // upload file
            fileSystemManager_.upload(res, inputStream, filePath);

            //return sharedResourceFileInfo
            IFMEFileInfo fileInfo = fileSystemManager_.getFileInfo(res, filePath);
            return toSharedResourceFileInfo(fileInfo);
        } catch (IOException e) {
            // Any IOException raised in the block is turned into an FMEServerException that
            // carries only its localized message.
            throw new FMEServerException(e.getLocalizedMessage());
        }
    }

    /**
     * Joins the parent path and the item name, then delegates to the two-argument overload.
     */
    public void delete(String connection, String path, String item) throws FMEServerException {
        String filePath = concatPreserveSlashes(path, item);
        delete(connection, filePath);
    }

    public void delete(String connection, String filePath) throws FMEServerException {
        SharedResource res = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);

        boolean deleted = fileSystemManager_.delete(res, filePath, true);
        // A false result from the file system delete is reported as NOT_FOUND, with both the
        // connection and the path in the message.
        if (!deleted) {
            throw new FMEServerException(NOT_FOUND, logger_.getMessage(
                    408631, new Object[]{connection, filePath}));
        }
    }

    /**
     * If the destination resource is blank or the same as the source, the already decrypted source
     * object is reused for both ends, which saves a second lookup. For example, copying with a
     * null destinationResource copies within the source resource.
     */
    public void copy(String sourceResource, String sourcePath, String sourceItem,
            String destinationResource, String destinationPath, String destinationItem)
            throws FMEServerException {

        String srcPath = concatPreserveSlashes(sourcePath, sourceItem);
        String destPath = concatPreserveSlashes(destinationPath, destinationItem);

        SharedResource src = sharedResourceService_.getSharedResourceWithDecryptedSecrets(sourceResource);
        // isEmpty is checked first, so a null destinationResource never reaches equals.
        if (StringUtils.isEmpty(destinationResource) || destinationResource.equals(sourceResource)) {
            fileSystemManager_.copy(src, srcPath, src, destPath);

        } else {
            SharedResource dest = sharedResourceService_
                    .getSharedResourceWithDecryptedSecrets(destinationResource);
            fileSystemManager_.copy(src, srcPath, dest, destPath);
        }
    }

    /**
     * Uses the same resource selection as copy, but calls the file system's move.
     */
    public void move(String sourceResource, String sourcePath, String sourceItem,
            String destinationResource, String destinationPath, String destinationItem)
            throws FMEServerException {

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
     * A rename is a move inside one resource and one parent path, where only the last name
     * changes.
     */
    public void rename(String connection, String path, String currentName, String newName)
            throws FMEServerException {

        String srcPath = concatPreserveSlashes(path, currentName);
        String destPath = concatPreserveSlashes(path, newName);

        SharedResource src = sharedResourceService_.getSharedResourceWithDecryptedSecrets(connection);
        fileSystemManager_.move(src, srcPath, src, destPath);

    }

    /**
     * A base path of "data" becomes "/data" before FMEPath joins it with the file name. A base
     * path that already starts with a slash is passed through unchanged.
     */
    private static String concatPreserveSlashes(String basePath, String fileName) {
        String path = basePath.startsWith("/") ? basePath : "/" + basePath;
        FMEPath filePath = new FMEPath(path, fileName);
        return filePath.getAbsolutePath();
    }
}
