/*
 * Routes file operations on shared resources to one of two back ends. Resources of type AWS_S3 go
 * to S3FileSystem, using a client from the shared S3ClientCache built from the resource's
 * ACCESS_KEY_ID and SECRET_ACCESS_KEY and the current proxy config; objects are addressed by
 * BUCKET plus a key formed from FOLDER and the path. Every other type is treated as a directory on
 * disk, whose root comes from the Spring environment or the DIR property, and is served by an
 * FMEFileSystem built and initialised afresh for each call. Most local operations check the
 * relative path with isPathValid against that root before touching disk. getFileInfo,
 * listFileInfos, copy and move first require the source to exist, and most back-end failures are
 * rethrown as FMEServerException.
 */
package COM.elrolix.fmeserver.services.common.beans;

import COM.elrolix.fmeserver.FMEFileSystem;
import COM.elrolix.fmeserver.S3ClientCache;
import COM.elrolix.fmeserver.S3FileSystem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.services.common.models.TestStatus;
import COM.elrolix.fmeserver.services.configuration.ProxyConfigService;
import COM.elrolix.fmeserver.services.resources.ResourceType;
import COM.elrolix.fmeserver.services.resources.SharedResource;
import COM.elrolix.ioutil.ZipUtility;
import COM.elrolix.utility.MessageLogger;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.env.Environment;

public class FileSystemManager {

    /**
     * One cache per manager, created in the constructor; every S3 call asks it for a client,
     * passing the resource's keys and the proxy config read at that moment.
     */
    private final S3ClientCache s3ClientCache_;
    private final ProxyConfigService proxyConfigService_;
    /**
     * Passed to every FMEFileSystem this class builds.
     */
    private final Properties serverConfigProps_;
    private final MessageLogger logger_;
    /**
     * Consulted only for FILE resources, where a property named after the resource can supply the
     * share root (see systemSharePath).
     */
    private final Environment env_;

    public FileSystemManager(ProxyConfigService proxyConfigService, Properties serverConfigProps, MessageLogger messageLogger, Environment env){
        proxyConfigService_ = proxyConfigService;
        serverConfigProps_ = serverConfigProps;
        logger_ = messageLogger;
        env_ = env;
        s3ClientCache_ = new S3ClientCache();
    }

    private static boolean isS3Resource(SharedResource resource) { return isS3Resource(resource.type); }
    /**
     * Only AWS_S3 counts; every other type, FILE included, takes the local-disk branch of each
     * operation.
     */
    private static boolean isS3Resource(ResourceType type) {
        return type == ResourceType.AWS_S3;
    }

    /**
     * Read on every S3 call rather than stored, so each client request uses the current proxy
     * settings.
     */
    private IFMEProxyConfig getProxyConfig() throws FMEServerException {
        return proxyConfigService_.getProxyConfig();
    }

    //Returns true if pathname exists in the provided resource and false otherwise
    public boolean exists(SharedResource mp, String path) throws FMEServerException {
        // Unlike the other local operations, an invalid path here yields false rather than an
        // exception, which is what lets ensurePathExists report it as NOT_FOUND.
        if (isS3Resource(mp)) {
            return S3FileSystem.exists(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()), S3BucketName(mp), S3Key(mp, path));
        } else {
            String systemSharePath = systemSharePath(mp);
            File targetFile = new File(systemSharePath, path);

            // Each local operation builds its own FMEFileSystem and calls init(null) before using
            // it; no instance is kept between calls.
            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            if (!fileSystem.isPathValid(systemSharePath, path)) {
                return false;
            }
            return fileSystem.exists(targetFile.getAbsolutePath());
        }

    }

    //Download the file specified to provided OutputStream
    public void download(SharedResource mp, String path, OutputStream outputStream) throws FMEServerException {
        // On either branch the error is logged with resource name, path and cause, then rethrown
        // as a new FMEServerException carrying only the message text.
        if (isS3Resource(mp)) {
            try {
                S3FileSystem.download(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()), S3BucketName(mp), S3Key(mp, path), outputStream);
            }
            catch (AmazonClientException | FMEServerException | IOException e) {
                logger_.error(408617, new Object[]{mp.name, path, e.getLocalizedMessage()});
                // Only the S3 branch logs the stack trace; the local branch logs just the message.
                logger_.logStackTrace(e);
                throw new FMEServerException(e.getLocalizedMessage());
            }
        }
        else {
            String systemSharePath = systemSharePath(mp);
            File targetFile = new File(systemSharePath, path);

            try {
                FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
                fileSystem.init(null);
                // Runs before sendStream, so nothing is written to outputStream for a path
                // rejected by isPathValid.
                ensurePathValid(fileSystem, systemSharePath, path);
                fileSystem.sendStream(outputStream, targetFile.getAbsolutePath());
            }
            catch (FMEServerException e) {
                logger_.error(408617, new Object[]{mp.name, path, e.getLocalizedMessage()});
                throw new FMEServerException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Every requested file is looked up through getFileInfo before zipping starts, so one missing
     * name fails the whole request before any bytes reach outputStream.
     */
    public void downloadZip(List<String> fileNames, String directory, SharedResource mountPoint, OutputStream outputStream)
                                                                                                throws FMEServerException, IOException {
        ensureNotS3Resource(mountPoint);
        List<IFMEFileInfo> fileInfoList = generateFileInfoList(fileNames, directory, mountPoint);
        generateZipResponse(fileInfoList, mountPoint, outputStream);
    }

    private void ensureNotS3Resource(SharedResource mountPoint) throws FMEServerException {
        if (isS3Resource(mountPoint)) {
            // CONFLICT is used for S3 resources because zipping reads files from the local share
            // path, which S3 resources do not have.
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.CONFLICT,
                    logger_.getMessage(MessageConstants.kResSharedResTypeCannotDownload, new Object[]{mountPoint.name}));
        }
    }

    private void generateZipResponse(List<IFMEFileInfo> fileInfoList, SharedResource mp, OutputStream outputStream) throws IOException {
        generateZipResponseBuilder(fileInfoList, mp, outputStream);
    }

    private void generateZipResponseBuilder(List<IFMEFileInfo> fileInfoList, SharedResource mp, OutputStream outputStream) throws IOException {
        List<File> inputFiles = getInputFiles(fileInfoList, mp);
        ZipUtility.zipFilesToOutputStream(inputFiles, outputStream);
    }

    private List<IFMEFileInfo> generateFileInfoList(List<String> fileNames, String directoryName, SharedResource mountPoint) throws FMEServerException {
        List<IFMEFileInfo> fileInfoList = new ArrayList<>();
        for (String fileName : fileNames) {
            // FilenameUtils.concat joins the directory and file name with the platform separator,
            // e.g. "reports" and "a.txt" give "reports/a.txt" on Unix.
            String path = FilenameUtils.concat(directoryName, fileName);
            // Throws NOT_FOUND for a missing entry, which aborts the list.
            IFMEFileInfo fileInfo = getFileInfo(mountPoint, path);
            fileInfoList.add(fileInfo);
        }
        return fileInfoList;
    }

    private List<File> getInputFiles(List<IFMEFileInfo> fileInfoList, SharedResource mountPoint) {
        List<File> inputFiles = new ArrayList<>();
        for (IFMEFileInfo fileInfo : fileInfoList) {
            String systemSharePath = systemSharePath(mountPoint);
            String absolutePath = fileInfo.getPath().getAbsolutePath();
            File targetFile = new File(systemSharePath, absolutePath);
            inputFiles.add(targetFile);
        }
        return inputFiles;
    }

    //Upload the contents streamed from provided InputStream to specified resource and path
    public void upload(SharedResource mp, InputStream in, String path) throws IOException, FMEServerException {
        if (isS3Resource(mp)) {
            try {
                AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig());
                String bucket = S3BucketName(mp);
                String key = S3Key(mp, path);
                // Only AmazonClientException is wrapped here; IOException from reading the stream
                // and FMEServerException from the client lookup propagate as declared.
                S3FileSystem.upload(client, bucket, key, in);
            }
            catch (AmazonClientException e) {
                throw new FMEServerException(e);
            }
        }
        else {
            String systemSharePath = systemSharePath(mp);
            File targetFile = new File(systemSharePath, path);

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            // The path is validated before receiveStream, so an invalid target leaves the input
            // stream unread.
            ensurePathValid(fileSystem, systemSharePath, path);
            fileSystem.receiveStream(in, targetFile.getAbsolutePath());
        }
    }

    //Return the FMEFileInfo object at the specified resource and path
    public IFMEFileInfo getFileInfo(SharedResource mp, String path) throws FMEServerException {
        // Runs before the type check, so a missing path on either back end fails with NOT_FOUND;
        // an invalid local path fails here too, since exists reports it as absent.
        ensurePathExists(mp, path);

        if (isS3Resource(mp)) {
            AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig());
            String bucket = S3BucketName(mp);
            String key = S3Key(mp, path);

            // The key is checked again after ensurePathExists; if it is gone by now, the error
            // names the key and the resource.
            if (S3FileSystem.exists(client, bucket, key)) {
                try {
                    // Passes the folder and the original relative path rather than the combined
                    // key, leaving S3FileSystem to build the returned path relative to the
                    // resource.
                    return S3FileSystem.getFileInfo(client, bucket, S3Folder(mp), path);
                }
                catch (AmazonClientException e) {
                    throw new FMEServerException(e);
                }
            } else {
                throw new FMEServerException(logger_.getMessage(408656, new Object[]{key, mp.name}));
            }
        }
        else {
            String systemSharePath = systemSharePath(mp);

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            if (!fileSystem.isPathValid(systemSharePath, path)) {
                throw new FMEServerException(logger_.getMessage(408603, new Object[]{path}));
            }
            try {
                // IOException from reading file attributes is wrapped so callers only deal with
                // FMEServerException.
                return fileSystem.getFileInfo(systemSharePath, path);
            }
            catch (IOException e) {
                throw new FMEServerException(e);
            }
        }
    }

    //Return the list of FMEFileInfo objects within the (folder) specified by resource and path
    public List<IFMEFileInfo> listFileInfos(SharedResource mp, String path) throws FMEServerException {
        ensurePathExists(mp, path);

        if (isS3Resource(mp)) {
            try {
                // The folder and relative path are passed separately, as in getFileInfo, so listed
                // entries can be reported relative to the resource.
                return S3FileSystem.listFileInfos(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()), S3BucketName(mp), S3Folder(mp), path);
            }
            catch (AmazonClientException e) {
                throw new FMEServerException(e);
            }
        }
        else {
            String systemSharePath = systemSharePath(mp);

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            if (!fileSystem.isPathValid(systemSharePath, path)) {
                throw new FMEServerException(logger_.getMessage(408603, new Object[]{path}));
            }
            try {
                // The resource name is passed along with the share root and relative path.
                return fileSystem.listFileInfos(systemSharePath, path, mp.name);
            }
            catch (IOException e) {
                throw new FMEServerException(e);
            }
        }
    }

    //Create the directory specified in the resource and path
    public void make(SharedResource mp, String path) throws FMEServerException {
        // No existence check is made first; whether an existing directory is an error is left to
        // the back end.
        if (isS3Resource(mp)) {
            try {
                S3FileSystem.make(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()), S3BucketName(mp), S3Key(mp, path));
            }
            catch (AmazonClientException e) {
                throw new FMEServerException(e);
            }
        }
        else {
            String systemSharePath = systemSharePath(mp);
            File targetFile = new File(systemSharePath, path);

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            ensurePathValid(fileSystem, systemSharePath, path);
            try {
                fileSystem.make(targetFile.getAbsolutePath());
            }
            catch (IOException e) {
                throw new FMEServerException(e);
            }
        }
    }

    //Delete the specified resource, if recursive is true also delete children
    public boolean delete(SharedResource mp, String path, boolean recursive) throws FMEServerException {
        // Guards the resource root in its literal forms before either back end is reached; the
        // local branch below adds a normalised check for other spellings of the root.
        if (path.isEmpty() || path.equals("/")) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(408621, new Object[0]));
        }
        if (isS3Resource(mp)) {
            try {
                return S3FileSystem.delete(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()), S3BucketName(mp), S3Key(mp, path), recursive);
            }
            catch (AmazonClientException e) {
                throw new FMEServerException(e);
            }
        }
        else {
            String systemSharePath = systemSharePath(mp);
            File targetFile = new File(systemSharePath, path);

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            // Validity is checked before the root test, so an invalid path fails with the
            // invalid-path message rather than the root message.
            ensurePathValid(fileSystem, systemSharePath, path);
            // A path such as "." or "//" is the resource root too.
            if (targetFile.toPath().toAbsolutePath().normalize().equals(new File(systemSharePath).toPath().toAbsolutePath().normalize())) {
                throw new FMEServerException(
                        FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(408621, new Object[0]));
            }
            try {
                // The result of the file-system delete is returned unchanged to the caller.
                return fileSystem.delete(targetFile.getAbsolutePath(), recursive);
            }
            catch (IOException e) {
                throw new FMEServerException(e);
            }
        }
    }

    public void copy(SharedResource mpSrc, String pathSrc, SharedResource mpDest, String pathDest) throws FMEServerException {
        // Copying between an S3 resource and a local one is refused, since each branch below
        // handles only one back end.
        if (!mpSrc.type.equals(mpDest.type)) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(408613, new Object[0]));
        }

        // Only the source must exist; the destination is created by the copy.
        ensurePathExists(mpSrc, pathSrc);

        if (isS3Resource(mpSrc)) {
            // One client, built from the source resource's credentials, serves both the source and
            // destination buckets.
            AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mpSrc), S3SecretKey(mpSrc), getProxyConfig());
            String bucketSrc = S3BucketName(mpSrc);
            String keySrc = S3Key(mpSrc, pathSrc);

            if (S3FileSystem.exists(client, bucketSrc, keySrc)) {
                try {
                    S3FileSystem.copy(client, bucketSrc, keySrc,
                            S3BucketName(mpDest), S3Key(mpDest, pathDest));
                }
                catch (AmazonClientException | InterruptedException e) {
                    throw new FMEServerException(e);
                }
            } else {
                throw new FMEServerException(logger_.getMessage(408656, new Object[]{keySrc, mpSrc.name}));
            }
        }
        else {
            String srcSystemSharePath = systemSharePath(mpSrc);
            File srcFile = new File(srcSystemSharePath, pathSrc);
            String destSystemSharePath = systemSharePath(mpDest);
            File destFile = new File(destSystemSharePath, pathDest);

            // Refuses a directory copy whose destination's absolute path lies within the source's,
            // e.g. /share/data into /share/data/sub, because the copy would descend into its own
            // output. Only directories are tested here, and it runs before either path is checked
            // for validity.
            if (srcFile.isDirectory() && isSameOrNested(srcFile, destFile)) {
                throw new FMEServerException(
                        FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                        logger_.getMessage(408622, new Object[0]));
            }

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            ensurePathValid(fileSystem, srcSystemSharePath, pathSrc);
            // Both ends are validated against their own share roots, since source and destination
            // may be different resources.
            ensurePathValid(fileSystem, destSystemSharePath, pathDest);
            try {
                fileSystem.copy(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
            }
            catch (IOException e) {
                throw new FMEServerException(e);
            }
        }
    }

    public void move(SharedResource mpSrc, String pathSrc, SharedResource mpDest, String pathDest) throws FMEServerException {
        // As in copy, both resources must be of the same type, and only the source must exist.
        if (!mpSrc.type.equals(mpDest.type)) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(408613, new Object[0]));
        }

        ensurePathExists(mpSrc, pathSrc);

        if (isS3Resource(mpSrc)) {
            // As in copy, the source's credentials are used for both buckets.
            AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mpSrc), S3SecretKey(mpSrc), getProxyConfig());
            String bucketSrc = S3BucketName(mpSrc);
            String keySrc = S3Key(mpSrc, pathSrc);

            if (S3FileSystem.exists(client, bucketSrc, keySrc)) {
                try {
                    S3FileSystem.move(client, bucketSrc, keySrc,
                            S3BucketName(mpDest), S3Key(mpDest, pathDest));
                }
                catch (AmazonClientException | InterruptedException e) {
                    throw new FMEServerException(e);
                }
            } else {
                throw new FMEServerException(logger_.getMessage(408656, new Object[]{keySrc, mpSrc.name}));
            }
        }
        else {
            String srcSystemSharePath = systemSharePath(mpSrc);
            File srcFile = new File(srcSystemSharePath, pathSrc);
            String destSystemSharePath = systemSharePath(mpDest);
            File destFile = new File(destSystemSharePath, pathDest);

            // Same self-nesting rule as copy: a directory cannot be moved to a path that lies
            // within its own.
            if (srcFile.isDirectory() && isSameOrNested(srcFile, destFile)) {
                throw new FMEServerException(
                        FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                        logger_.getMessage(408622, new Object[0]));
            }

            // Move also refuses the reverse case, where the destination is a directory whose path
            // contains the source, e.g. moving /share/a/b onto /share/a.
            if (destFile.isDirectory() && isSameOrNested(destFile, srcFile)) {
                throw new FMEServerException(
                        FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                        logger_.getMessage(408634, new Object[0]));
            }

            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            ensurePathValid(fileSystem, srcSystemSharePath, pathSrc);
            ensurePathValid(fileSystem, destSystemSharePath, pathDest);
            try {
                // Moving is delegated to FMEFileSystem with absolute paths resolved under each
                // resource's own share root.
                fileSystem.move(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
            }
            catch (IOException e) {
                throw new FMEServerException(e);
            }
        }
    }

    /**
     * Reports problems as a TestStatus with a message instead of throwing, except for proxy config
     * or client lookup errors, which propagate as FMEServerException.
     */
    public TestStatus test(String name, ResourceType type, Map<String, String> properties) throws FMEServerException {
        //Verify properties are provided / set and connection information is correct
        if (isS3Resource(type)) {
            String accessKeyID = S3AccessKey(properties);
            String secretAccessKey = S3SecretKey(properties);
            String bucketName = S3BucketName(properties);

            // Required properties are checked in a fixed order (bucket, access key ID, secret key)
            // and only the first missing one is reported.
            if (StringUtils.isEmpty(bucketName)) {
                return new TestStatus(false, logger_.getMessage(MessageConstants.kResSharedResS3BucketNotSupplied, new Object[0]));
            } else if (StringUtils.isEmpty(accessKeyID)) {
                return new TestStatus(false, logger_.getMessage(MessageConstants.kResSharedResS3AccessKeyIDNotSupplied, new Object[0]));
            } else if (StringUtils.isEmpty(secretAccessKey)) {
                return new TestStatus(false, logger_.getMessage(MessageConstants.kResSharedResS3SecretAccessKeyNotSupplied, new Object[0]));
            } else {
                try {
                    String failureMessage = S3FileSystem.test(s3ClientCache_.getS3Client(accessKeyID, secretAccessKey,
                                                                        getProxyConfig()), bucketName, S3Folder(properties));
                    // S3FileSystem.test signals success with null and failure with a message,
                    // which becomes the status text.
                    if (failureMessage == null) {
                        return new TestStatus(true, logger_.getMessage(MessageConstants.kResSharedResTestSuccessStatus, new Object[0]));
                    }
                    else return new TestStatus(false, failureMessage);
                }
                catch (AmazonClientException e) {
                    return new TestStatus(false, e.getLocalizedMessage());
                }
            }
        }
        else {
            // Uses the name, type and properties directly, so an unsaved resource definition can
            // be tested before it exists as a SharedResource.
            String systemSharePath = systemSharePath(name, type, properties);
            try {
                // Paths.get throws InvalidPathException for a string the platform cannot parse,
                // caught below and reported as a failed test.
                Path path = Paths.get(systemSharePath);
                if (!Files.exists(path)) {
                    return new TestStatus(false, logger_.getMessage(MessageConstants.kResSharedResPathNotExist, new Object[]{path.toString()}));
                }
                // An existing plain file is rejected, since the share root must be a directory.
                if (!Files.isDirectory(path)) {
                    return new TestStatus(false, logger_.getMessage(MessageConstants.kResSharedResPathNotDir, new Object[]{path.toString()}));
                }
                return new TestStatus(true, logger_.getMessage(MessageConstants.kResSharedResTestSuccessStatus, new Object[0]));
            }
            catch (InvalidPathException e) {
                return new TestStatus(false, e.getLocalizedMessage());
            }
        }
    }

    //Apply provided function to file at the specified location in the provided resource
    public <T> T applyToFile(SharedResource mp, String path, Function<File, T> function) throws FMEServerException {
        if (isS3Resource(mp)) {
            File tempFile = null;
            try {
                // File.createTempFile needs a prefix of at least three characters, which the fixed
                // "FME_Resource_" part always provides even for an empty base name.
                tempFile = File.createTempFile("FME_Resource_" + FilenameUtils.getBaseName(path), FilenameUtils.getExtension(path));
                // The stream is closed by try-with-resources before function.apply runs, so the
                // function sees the complete downloaded file.
                try (OutputStream fileStream = new FileOutputStream(tempFile)) {
                    S3FileSystem.download(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()), S3BucketName(mp), S3Key(mp, path), fileStream);
                }
                // The File passed in is deleted in the finally block right after the function
                // returns, so the function must not keep a reference to it for later use.
                return function.apply(tempFile);
            }
            catch (AmazonClientException | FMEServerException | IOException e) {
                throw new FMEServerException(e.getLocalizedMessage());
            }
            finally {
                // A failed delete is only logged, so the call still returns the function's result
                // or its original exception.
                if (tempFile != null && !tempFile.delete()) {
                    logger_.error(MessageConstants.kResSharedResTempDeleteFailure, new Object[]{mp.name, path});
                }
            }
        }
        else {
            //Get system share path in case property is a redirected property
            String systemSharePath = systemSharePath(mp);
            FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
            fileSystem.init(null);
            ensurePathValid(fileSystem, systemSharePath, path);
            // The function receives the real file on the share, not a copy, and no existence check
            // is made, so it must handle a missing file itself.
            return function.apply(new File(systemSharePath, path));
        }
    }

    //Helper methods to get S3 Resource properties
    private static String S3AccessKey(SharedResource mp) { return S3AccessKey(mp.properties); }
    private static String S3AccessKey(Map<String, String> properties) {
        return getProperty(properties, "ACCESS_KEY_ID");
    }

    private static String S3SecretKey(SharedResource mp) { return S3SecretKey(mp.properties); }
    private static String S3SecretKey(Map<String, String> properties) {
        return getProperty(properties, "SECRET_ACCESS_KEY");
    }

    private static String S3Folder(SharedResource mp) { return S3Folder(mp.properties); }
    private static String S3Folder(Map<String, String> properties) {
        return getProperty(properties, "FOLDER");
    }

    private static String S3Key(SharedResource mp, String path) {
        // Same lookup as S3Folder; the folder is combined with the relative path by
        // S3FileSystem.getS3Key to form the object key.
        String folder = getProperty(mp.properties, "FOLDER");
        return S3FileSystem.getS3Key(folder, path);
    }

    private static String S3BucketName(SharedResource mp) { return S3BucketName(mp.properties); }
    private static String S3BucketName(Map<String, String> properties) {
        return getProperty(properties, "BUCKET");
    }

    //Return property value given by the propName if it exists, else return null
    private static String getProperty(Map<String, String> properties, String propName){
        // Linear scan by exact, case-sensitive key; a missing property yields null, which callers
        // such as test treat as not supplied.
        for(Map.Entry<String, String> prop : properties.entrySet()){
            if(prop.getKey().equals(propName)){
                return prop.getValue();
            }
        }
        return null;
    }

    private String systemSharePath(SharedResource mp) {
        return systemSharePath(mp.name, mp.type, mp.properties);
    }

    //Return the system share path corresponding to the resource name and type provided
    private String systemSharePath(String name, ResourceType type, Map<String, String> properties) {
        // A FILE resource's root can be overridden by an environment property named after the
        // resource; only if that is absent does the DIR property apply. Other types always use
        // DIR.
        if (type == ResourceType.FILE) {
            String systemSharePath = env_.getProperty(name);
            if (systemSharePath == null) {
                return getProperty(properties, "DIR");
            }
            else {
                return systemSharePath;
            }
        }
        else {
            return getProperty(properties, "DIR");
        }
    }

    /**
     * Delegates to exists, so on the local branch an invalid path is reported as NOT_FOUND rather
     * than as invalid.
     */
    private void ensurePathExists(SharedResource mp, String path) throws FMEServerException {
        if (!exists(mp, path)) {
            throw new FMEServerException( FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(408631, new Object[]{mp.name, path}));
        }
    }

    /**
     * Throws with the invalid-path message when isPathValid rejects the path for the given share
     * root.
     */
    private void ensurePathValid(FMEFileSystem fileSystem, String systemSharePath, String path) throws FMEServerException {
        if (!fileSystem.isPathValid(systemSharePath, path)) {
            throw new FMEServerException(logger_.getMessage(408603, new Object[]{path}));
        }
    }

    /**
     * Compares absolute path strings without resolving "." or "..", and appends a separator before
     * the prefix test, so "/share/data2" is not nested in "/share/data" but "/share/data/x" is.
     */
    private static boolean isSameOrNested(File parent, File child) {
        String parentPath = parent.getAbsolutePath();
        String childPath = child.getAbsolutePath();
        return childPath.equals(parentPath)
                || childPath.startsWith(parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator);
    }

}
