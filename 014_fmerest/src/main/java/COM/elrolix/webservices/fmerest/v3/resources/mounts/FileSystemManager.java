/*
 * Carries out file operations on shared-resource mount points for the REST layer: existence
 * checks, streaming and zipped downloads, uploads, metadata, listing, directory creation,
 * deletion, copy and move, plus storing and removing packages in the engine share. Most operations
 * branch on the mount point type. "AWS_S3" resources go through S3FileSystem, using a client from
 * a process-wide cache keyed by the resource's credentials and the proxy config. Other types
 * resolve a local share directory and use a freshly initialized FMEFileSystem, checking the path
 * with isPathValid before touching the disk. Metadata, listing, copy and move first confirm the
 * source exists and turn a miss into NotFoundException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fmeserver.FMEFileSystem;
import COM.elrolix.fmeserver.S3ClientCache;
import COM.elrolix.fmeserver.S3FileSystem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.ioutil.ZipUtility;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.ForbiddenException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Handles filesystem interactions such as uploading, downloading, creating, and moving files.
 */
public class FileSystemManager {

   /**
    * Application singleton shared by every method here. It supplies the message logger and the
    * properties used to resolve share directories.
    */
   private static final Application app = Application.getSingleton();

   // Cache S3Clients
   private static final S3ClientCache s3ClientCache_ = new S3ClientCache(app.messageLogger);

   /**
    * @param mp Mountpoint to check
    * @return True if resource type is S3
    */
   private static boolean isS3Resource(IFMESharedResource mp) {
      // Exact, case-sensitive match on the type string. Every other type, including "FILE", takes
      // the local filesystem branch in the callers.
      return mp.getType().equals("AWS_S3");
   }


   /**
    * Does the path exist in the mount point?
    * @param path Path of the resource
    * @return true if the resource exists
    * @throws FMEServerException
    */
   public static boolean exists(IFMESharedResource mp, IFMEPath path, IFMEProxyConfig proxyConfig) throws FMEServerException {
      if (isS3Resource(mp)) {
         // For S3 the path becomes an object key built from the resource's FOLDER keyword and
         // looked up within its BUCKET keyword.
         return S3FileSystem.exists(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig), S3BucketName(mp), S3Key(mp, path));
      } else {
         String systemSharePath = systemSharePath(mp);
         File targetFile = new File(systemSharePath, path.getAbsolutePath());

         FMEFileSystem fileSystem = fileSystem();
         // The path is validated against the share before the lookup. A path that isPathValid
         // rejects therefore raises FMEServerException instead of returning false.
         ensureNoDirectoryTraversal(fileSystem, systemSharePath, path.getAbsolutePath());

         return fileSystem.exists(targetFile.getAbsolutePath());
      }
   }

   /**
    * Download a file (with headers and response code set.)
    * @param path The absolute path for which we're downloading
    * @return The builder, with the correct code and response performed. Please add some headers or a status code if desired.
    */
   static Response.ResponseBuilder download(final IFMESharedResource mp, final IFMEPath path, IFMEProxyConfig proxyConfig) {
      // The MIME type is chosen from the file name alone. Existence is not checked here, so a
      // missing file only shows up once the body is written.
      String mimeType = IOHelper.getContentType(path.getName());
      if (isS3Resource(mp)) {
         // The S3 read runs only when JAX-RS writes the entity, so failures happen after this
         // method has already returned an OK builder. They are logged with the share name, path
         // and error text, then rethrown as WebApplicationException.
         return Response.ok(
               (StreamingOutput) output -> {
                  try {
                     S3FileSystem.download(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig), S3BucketName(mp), S3Key(mp, path), output);
                  } catch (AmazonClientException e) {
                     app.messageLogger.error(418500, new Object[] {
                           mp.getName(),
                           path.getAbsolutePath(),
                           e.getLocalizedMessage()
                     });
                     app.messageLogger.logStackTrace(e);
                     throw new WebApplicationException(e);
                  }
               }
               , mimeType
         );
      } else {
         String systemSharePath = systemSharePath(mp);
         // Local shares delegate to the string-based overload, passing the resolved directory plus
         // the share name, which is used only for logging.
         return download(systemSharePath, mp.getName(), path.getAbsolutePath(), mimeType);
      }
   }
   /**
    * Download a file (with content type and response code set.)
    * @param systemSharePath Share to download from
    * @param systemShareName Name of share to download from
    * @param path The absolute path for which we're downloading
    * @return The builder, with the correct code and response performed. Please add some headers or a status code if desired.
    */
   private static Response.ResponseBuilder download(String systemSharePath, String systemShareName, String path, String mimeType) {
      // Do a relative path with no "name" first, and then add the "name" later using the IOHelper!
      final File targetFile = new File(systemSharePath, path);
      // The traversal check and the read are both deferred until the body streams. A rejected path
      // or a failed read is logged and rethrown from inside the writer as
      // RuntimeFMEServerException.
      return Response.ok(
            (StreamingOutput) output -> {
               try {
                  FMEFileSystem fileSystem = fileSystem();
                  ensureNoDirectoryTraversal(fileSystem, systemSharePath, path);
                  fileSystem.sendStream(output, targetFile.getAbsolutePath());
               } catch (FMEServerException e) {
                  app.messageLogger.error(418500, new Object[] {
                        systemShareName,
                        path,
                        e.getLocalizedMessage()
                  });
                  throw new RuntimeFMEServerException(e);
               }
            }
            , mimeType
      );
   }

   /**
    * Download a file (with headers and response code set.)
    * @param systemShareName Name of the system share to download from
    * @param path The absolute path for which we're downloading
    * @param name The name to present this resource as
    * @param size The length of the resource / stream
    * @return The builder, with the correct code and response performed. Please add some headers or a status code if desired.
    */
   public static Response.ResponseBuilder download(String systemShareName, String path, String name, long size) {
      // In this overload the MIME type comes from the full path. The share directory is the
      // application property named by systemShareName rather than a mount point lookup.
      String mimeType = IOHelper.getContentType(path);
      // Content-Length is taken from the caller's size as given, not measured from the file.
      // IOHelper.filename then presents the download under name.
      return IOHelper.filename(
            name,
            download(app.getProperty(systemShareName), systemShareName, path, mimeType)
               .header("Content-Length", size)
      );
   }

   /**
     *
     * @param fileNames: List of file names of files to download.
     * @param directory: Base directory the files are located in.
     * @param coreConn: Connection for permissions and such.
     * @param mountPoint: Mount point for locating mounted files.
     * @param zipFileName: Name of the zip.
     *
     * @return Response that allows for downloading of the specified files, zipped.
     */
   static Response downloadZip(List<String> fileNames, String directory, CoreConnection coreConn, IFMESharedResource mountPoint, String zipFileName, IFMEProxyConfig proxyConfig) throws FMEServerException {

      // Zipped downloads work only on local shares, so S3 resources are refused with
      // ConflictException before any file lookup.
      ensureNotS3Resource(mountPoint);

      // Each name is resolved through getFileInfo, which throws NotFoundException at the first
      // missing file. One bad name therefore fails the whole request, and this happens before the
      // permission check below.
      List<IFMEFileInfo> fileInfoList = generateFileInfoList(fileNames, directory, mountPoint, proxyConfig);

      // Make sure download is permitted.
      ensureDownloadPermitted(coreConn, mountPoint.getName());

      // The zip itself is produced only while the response body is written.
      return generateZipResponse(fileInfoList,mountPoint,zipFileName);
   }


   private static void ensureNotS3Resource(IFMESharedResource mountPoint) {
      if (isS3Resource(mountPoint)) {
         throw new ConflictException(MessageFormat.format("\"{0}\" is not a type of resource that can be downloaded",
                 mountPoint.getName()),
                 mountPoint.getName(),
                 ResourceCentricResponseNode.Reason.invalid);
      }
   }

   private static Response generateZipResponse(List<IFMEFileInfo> fileInfoList, IFMESharedResource mp, String fileName) {
      // IOHelper.filename's return value is unused, so it is called for its effect on this builder
      // before build() fixes the response.
      Response.ResponseBuilder responseBuilder = generateZipResponseBuilder(fileInfoList, mp);
      // Mark the response as an attachment with the given file name
      IOHelper.filename("attachment", fileName, responseBuilder);
      return responseBuilder.build();
   }

   private static Response.ResponseBuilder generateZipResponseBuilder(List<IFMEFileInfo> fileInfoList, IFMESharedResource mp) {
      List<File> inputFiles = getInputFiles(fileInfoList, mp);
      // The file list is fixed now, but ZipUtility reads the files only while the entity streams,
      // not when this builder is returned.
      return Response.ok((StreamingOutput) output -> ZipUtility.zipFilesToOutputStream(inputFiles,output));

   }

   private static void ensureDownloadPermitted(CoreConnection conn, String resourceName) throws FMEServerException {
      // Asks the core connection whether the caller holds SHAREDRESOURCE_DOWNLOAD on this named
      // shared resource. A refusal becomes ForbiddenException carrying message 408636 with the
      // resource name.
      Map<String, String> directives = new HashMap<>();
      directives.put("PERMISSION_TYPE", "RESOURCE");
      directives.put("CATEGORY", "SharedResources");
      directives.put("RESOURCE_NAME", resourceName);
      if (!conn.isPermitted("SHAREDRESOURCE_DOWNLOAD", directives)) {
         throw new ForbiddenException(app.messageLogger.getMessage(408636,
               new Object[] {
                     resourceName
               }
         ));
      }
   }

   /**
    * Every name is joined to the same directory and checked in list order. For example, "/data"
    * with ["a.txt", "b.txt"] looks up /data/a.txt, then /data/b.txt.
    */
   private static List<IFMEFileInfo> generateFileInfoList(List<String> fileNames, String directoryName, IFMESharedResource mountPoint, IFMEProxyConfig proxyConfig) throws FMEServerException {
      List<IFMEFileInfo> fileInfoList = new ArrayList<>();
      for(String fileName : fileNames) {
         IFMEPath path = new FMEPath(directoryName, fileName);
         IFMEFileInfo fileInfo = getFileInfo(mountPoint, path, proxyConfig);
         fileInfoList.add(fileInfo);
      }
      return fileInfoList;
   }

   /**
    * The info objects supply only paths, and each is re-rooted under the mount point's local share
    * directory. For example, share "/srv/share" and path "/data/a.txt" give /srv/share/data/a.txt.
    */
   private static List<File> getInputFiles(List<IFMEFileInfo> fileInfoList, IFMESharedResource mountPoint) {
      List<File> inputFiles = new ArrayList<>();
      for (IFMEFileInfo fileInfo : fileInfoList) {
         String systemSharePath = systemSharePath(mountPoint);
         String absolutePath = fileInfo.getPath().getAbsolutePath();
         File targetFile = new File(systemSharePath, absolutePath);
         inputFiles.add(targetFile);
      }
      return inputFiles;
   }

   /**
    * Upload a file. Simply copy the InputStream to the filesystem.
    * @param in The InputStream to upload
    * @param path The path for which we're uploading
    * @return The amount of bytes uploaded
    * @throws java.io.IOException
    */
   static long upload(IFMESharedResource mp, InputStream in, IFMEPath path, IFMEProxyConfig proxyConfig) throws IOException, FMEServerException {
      if (isS3Resource(mp)) {
         try {
            final AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig);
            final String bucket = S3BucketName(mp);
            final String key = S3Key(mp, path);
            S3FileSystem.upload(client, bucket, key, in);
            // The count returned for S3 is the stored object's size, fetched after the upload
            // finishes.
            return S3FileSystem.getObjectSize(client, bucket, key);
         } catch (AmazonClientException e) {
            // Amazon client errors are wrapped, so callers handle FMEServerException for both
            // storage kinds.
            throw new FMEServerException(e);
         }
      } else {
         String systemSharePath = systemSharePath(mp);
         File targetFile = new File(systemSharePath, path.getAbsolutePath());

         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, systemSharePath, path.getAbsolutePath());

         // Writes the stream to the resolved file and returns receiveStream's result as the
         // uploaded byte count.
         return fileSystem.receiveStream(in, targetFile.getAbsolutePath());
      }

   }

   static FileInfo uploadPackage(InputStream in, String packageName) throws FMEServerException {
      // Packages always go to the top level of the share named by the FME_SHAREDRESOURCE_ENGINE
      // property. The leading slash makes packageName a path from that root.
      String systemSharePath = app.getProperty("FME_SHAREDRESOURCE_ENGINE");
      File targetFile = new File(systemSharePath, "/" + packageName);

      FMEFileSystem fileSystem = fileSystem();
      // A package name that isPathValid rejects is refused before anything is written.
      ensureNoDirectoryTraversal(fileSystem, systemSharePath, "/" + packageName);

      String absolutePath = targetFile.getAbsolutePath();
      long size = fileSystem.receiveStream(in, absolutePath);

      // Returns the absolute file location together with the number of bytes received.
      return new FileInfo(
            absolutePath,
            size
      );
   }

   static boolean deletePackage(String packageName) throws FMEServerException {
      String systemSharePath = app.getProperty("FME_SHAREDRESOURCE_ENGINE");
      File targetFile = new File(systemSharePath, "/" + packageName);

      FMEFileSystem fileSystem = fileSystem();
      ensureNoDirectoryTraversal(fileSystem, systemSharePath, "/" + packageName);

      try {
         // The delete is non-recursive. An IOException is turned into false instead of an
         // exception, so callers see any failure only as a false result.
         return fileSystem.delete(targetFile.getAbsolutePath(), false);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Get metadata about the file.
    * @throws FMEServerException
    */
   public static IFMEFileInfo getFileInfo(IFMESharedResource mp, IFMEPath path, IFMEProxyConfig proxyConfig) throws FMEServerException {
      // A missing path becomes NotFoundException before either branch runs.
      ensurePathExists(mp, path, proxyConfig);

      if (isS3Resource(mp)) {
         final AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig);
         final String bucket = S3BucketName(mp);
         final String key = S3Key(mp, path);

         if (S3FileSystem.exists(client, bucket, key)) {
            try {
               // S3 metadata is fetched from the FOLDER keyword and the path given separately, not
               // from the combined key used for the existence check.
               return S3FileSystem.getFileInfo(client, bucket, S3Folder(mp), path.getAbsolutePath());
            } catch (AmazonClientException e) {
               throw new FMEServerException(e);
            }
         } else {
            // Reached only if the object is gone by the time of this second existence check.
            throw new FMEServerException(app.messageLogger.getMessage(408656, new Object[]{key, mp.getName()}));
         }
      } else {
         String systemSharePath = systemSharePath(mp);
         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, systemSharePath, path.getAbsolutePath());

         try {
            // Local metadata is resolved from the share directory and the path given separately,
            // after the traversal check.
            return fileSystem.getFileInfo(systemSharePath, path.getAbsolutePath());
         } catch (IOException e) {
            throw new FMEServerException(e);
         }

      }
   }

   /**
    * Get metadata about the contents of the position.
    * @throws FMEServerException
    */
   public static List<IFMEFileInfo> listFileInfos(IFMESharedResource mp, IFMEPath path, IFMEProxyConfig proxyConfig) throws FMEServerException {
      // Listing also requires the path to exist, so listing a missing folder gives
      // NotFoundException rather than an empty list.
      ensurePathExists(mp, path, proxyConfig);

      if (isS3Resource(mp)) {
         try {
            return S3FileSystem.listFileInfos(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig), S3BucketName(mp), S3Folder(mp), path.getAbsolutePath());
         } catch (AmazonClientException e) {
            throw new FMEServerException(e);
         }
      } else {
         String systemSharePath = systemSharePath(mp);
         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, systemSharePath, path.getAbsolutePath());

         try {
            return fileSystem.listFileInfos(systemSharePath, path.getAbsolutePath(), mp.getName());
         } catch (IOException e) {
            throw new FMEServerException(e);
         }
      }
   }



   /**
    * Creation does not check for an existing target. That case is left to S3FileSystem.make or
    * FMEFileSystem.make.
    */
   public static void make(IFMESharedResource mp, IFMEPath path, IFMEProxyConfig proxyConfig) throws FMEServerException {
      if (isS3Resource(mp)) {
         try {
            S3FileSystem.make(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig), S3BucketName(mp), S3Key(mp, path));
         } catch (AmazonClientException e) {
            throw new FMEServerException(e);
         }
      } else {
         String systemSharePath = systemSharePath(mp);
         File targetFile = new File(systemSharePath, path.getAbsolutePath());
         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, systemSharePath, path.getAbsolutePath());

         try {
            fileSystem.make(targetFile.getAbsolutePath());
         } catch (IOException e) {
            throw new FMEServerException(e);
         }
      }

   }


   public static boolean delete(IFMESharedResource mp, IFMEPath path, boolean recursive, IFMEProxyConfig proxyConfig) throws FMEServerException {
      // The share root itself can never be deleted: an empty path or "/" is refused for both
      // storage kinds before any storage is touched.
      if (path.getAbsolutePath().isEmpty() || path.getAbsolutePath().equals("/")) {
         throw new IllegalParameterException(app.messageLogger.getMessage(408621));
      }

      if (isS3Resource(mp)) {
         try {
            return S3FileSystem.delete(s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), proxyConfig), S3BucketName(mp), S3Key(mp, path), recursive);
         } catch (AmazonClientException e) {
            throw new FMEServerException(e);
         }
      } else {
         String systemSharePath = systemSharePath(mp);
         File targetFile = new File(systemSharePath, path.getAbsolutePath());
         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, systemSharePath, path.getAbsolutePath());

         try {
            return fileSystem.delete(targetFile.getAbsolutePath(), recursive);
         } catch (IOException e) {
            throw new FMEServerException(e);
         }
      }

   }

   public static void copy(IFMESharedResource mpSrc, IFMEPath pathSrc, IFMESharedResource mpDest, IFMEPath pathDest, IFMEProxyConfig proxyConfig) throws FMEServerException {
      // Both mount points must have the same type. Because only the source type picks the branch,
      // this keeps the destination on the same storage kind, and S3-to-local or local-to-S3 copies
      // are refused.
      if (!mpSrc.getType().equals(mpDest.getType())) {
         throw new UnprocessableEntityException(app.messageLogger.getMessage(408613));
      }

      ensurePathExists(mpSrc, pathSrc, proxyConfig);

      if (isS3Resource(mpSrc)) {
         final AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mpSrc), S3SecretKey(mpSrc), proxyConfig);
         final String bucketSrc = S3BucketName(mpSrc);
         final String keySrc = S3Key(mpSrc, pathSrc);
         if (S3FileSystem.exists(client, bucketSrc, keySrc)) {
            try {
               S3FileSystem.copy(client, bucketSrc, keySrc, S3BucketName(mpDest), S3Key(mpDest, pathDest));
            } catch (AmazonClientException | InterruptedException e) {
               throw new FMEServerException(e);
            }
         } else {
            throw new FMEServerException(app.messageLogger.getMessage(408656, new Object[]{keySrc, mpSrc.getName()}));
         }
      } else {
         // The ancestor check compares absolute file paths and runs before the traversal checks.
         // Copying directory /srv/a into /srv/a/b is refused, while copying it into /srv/ab is
         // allowed.
         String srcSystemSharePath = systemSharePath(mpSrc);
         File srcFile = new File(srcSystemSharePath, pathSrc.getAbsolutePath());
         String destSystemSharePath = systemSharePath(mpDest);
         File destFile = new File(destSystemSharePath, pathDest.getAbsolutePath());

         // Is this a copy of something into a child of itself?
         if (srcFile.isDirectory() && isSameOrDescendant(srcFile, destFile)) {
            // Prevent infinite recursion
            throw new UnprocessableEntityException(app.messageLogger.getMessage(408622));
         }

         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, srcSystemSharePath, pathSrc.getAbsolutePath());
         // Each end is validated against its own share, since source and destination may be
         // different mount points.
         ensureNoDirectoryTraversal(fileSystem, destSystemSharePath, pathDest.getAbsolutePath());

         try {
            fileSystem.copy(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
         } catch (IOException e) {

            throw new FMEServerException(e);
         }
      }

   }

   public static void move(IFMESharedResource mpSrc, IFMEPath pathSrc, IFMESharedResource mpDest, IFMEPath pathDest, IFMEProxyConfig proxyConfig) throws FMEServerException {
      if (!mpSrc.getType().equals(mpDest.getType())) {
         throw new UnprocessableEntityException(app.messageLogger.getMessage(408613));
      }

      ensurePathExists(mpSrc, pathSrc, proxyConfig);

      if (isS3Resource(mpSrc)) {
         final AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mpSrc), S3SecretKey(mpSrc), proxyConfig);
         final String bucketSrc = S3BucketName(mpSrc);
         final String keySrc = S3Key(mpSrc, pathSrc);
         if (S3FileSystem.exists(client, bucketSrc, keySrc)) {
            try {
               // On S3 the source existence is checked a second time with the shared client before
               // moving to the destination bucket and key.
               S3FileSystem.move(client, bucketSrc, keySrc, S3BucketName(mpDest), S3Key(mpDest, pathDest));
            } catch (AmazonClientException | InterruptedException e) {
               throw new FMEServerException(e);
            }
         } else {
            throw new FMEServerException(app.messageLogger.getMessage(408656, new Object[]{keySrc, mpSrc.getName()}));
         }
      } else {
         // Local moves check ancestry in both directions: into the source's own subtree, and onto
         // an ancestor of the source.
         String srcSystemSharePath = systemSharePath(mpSrc);
         File srcFile = new File(srcSystemSharePath, pathSrc.getAbsolutePath());
         String destSystemSharePath = systemSharePath(mpDest);
         File destFile = new File(destSystemSharePath, pathDest.getAbsolutePath());

         // Is this a move of something to a child of itself?
         if (srcFile.isDirectory() && isSameOrDescendant(srcFile, destFile)) {
            // Prevent infinite recursion
            throw new UnprocessableEntityException(app.messageLogger.getMessage(408622));
         }

         // Prevent hierarchies from getting chopped off by moving onto an ancestor
         if (destFile.isDirectory() && isSameOrDescendant(destFile, srcFile)) {
            // Example: moving /srv/a/b onto the existing directory /srv/a targets its own parent,
            // so it is refused here.
            throw new UnprocessableEntityException(app.messageLogger.getMessage(408634));
         }

         FMEFileSystem fileSystem = fileSystem();
         ensureNoDirectoryTraversal(fileSystem, srcSystemSharePath, pathSrc.getAbsolutePath());
         ensureNoDirectoryTraversal(fileSystem, destSystemSharePath, pathDest.getAbsolutePath());

         try {
            fileSystem.move(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
         } catch (IOException e) {
            throw new FMEServerException(e);
         }
      }

   }

   /**
    * Whether the child path is the parent path itself or lies below it.
    */
   private static boolean isSameOrDescendant(File parent, File child) {
      // Compares path strings only; getAbsolutePath does not resolve "..", so both the equality
      // test and the prefix test are textual.
      String parentPath = parent.getAbsolutePath();
      String childPath = child.getAbsolutePath();
      if (childPath.equals(parentPath)) {
         return true;
      }
      // The separator is appended so that a sibling sharing a name prefix does not count. Parent
      // /data/a with child /data/ab gives prefix /data/a/ and returns false, while /data/a/b
      // returns true.
      String prefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
      return childPath.startsWith(prefix);
   }

   private static String S3AccessKey(IFMESharedResource mp) {
      // S3 settings come from the resource's KEYWORDS properties. These two credentials also
      // select the client from the cache.
      return mp.getPropertyAccessor().getProperty("KEYWORDS", "ACCESS_KEY_ID");
   }

   private static String S3SecretKey(IFMESharedResource mp) {
      return mp.getPropertyAccessor().getProperty("KEYWORDS", "SECRET_ACCESS_KEY");
   }

   private static String S3Folder(IFMESharedResource mp) {
      return mp.getPropertyAccessor().getProperty("KEYWORDS", "FOLDER");
   }

   private static String S3Key(IFMESharedResource mp, IFMEPath path) {
      String folder = mp.getPropertyAccessor().getProperty("KEYWORDS", "FOLDER");
      // Combines the FOLDER keyword with the absolute path. The exact key format is decided by
      // S3FileSystem.getS3Key.
      return S3FileSystem.getS3Key(folder, path.getAbsolutePath());
   }

   private static String S3BucketName(IFMESharedResource mp) {
      return mp.getPropertyAccessor().getProperty("KEYWORDS", "BUCKET");
   }

   /**
    * The path of the location on the filesystem that we're supposed to access.
    * @param mp Mount point to find the path for.
    * @return Path that must be accessed in the system
    */
   private static String systemSharePath(IFMESharedResource mp) {
      // A "FILE" share named X uses the application property X when it is set, otherwise its DIR
      // keyword. For example, with X set to /srv/x, paths resolve under /srv/x.
      if (mp.getType().equals("FILE")) {
         // A file share may be overridden by an application property named after it.
         String systemSharePath = app.getProperty(mp.getName());
         if (systemSharePath == null) {
            return mp.getPropertyAccessor().getProperty("KEYWORDS", "DIR");
         } else {
            return systemSharePath;
         }
      } else {
         // Just return the DIR in all other cases
         return mp.getPropertyAccessor().getProperty("KEYWORDS", "DIR");
      }
   }


   private static void ensurePathExists(IFMESharedResource mp, IFMEPath path, IFMEProxyConfig proxyConfig) throws FMEServerException {
      // For local shares exists also runs the traversal check, so a rejected path surfaces here as
      // FMEServerException rather than NotFoundException.
      if (!exists(mp, path, proxyConfig)) {
         throw new NotFoundException(
               app.messageLogger.getMessage(408631,
                  new Object[] {
                     mp.getName(),
                     path.getAbsolutePath()
                  }
               ),
               path.getAbsolutePath()
         );
      }
   }

   private static FMEFileSystem fileSystem() throws FMEServerException {
      // A new instance is built and initialized on every call, with null for the arguments that
      // are not used. No FMEFileSystem object is shared between operations.
      FMEFileSystem fileSystem = new FMEFileSystem(null, app.messageLogger, null /* config not required */, app.getProperties());
      fileSystem.init(null);
      return fileSystem;
   }

   private static void ensureNoDirectoryTraversal(FMEFileSystem fileSystem, String systemSharePath, String path) throws FMEServerException {
      // Throws message 408603 with the offending path whenever isPathValid rejects the path
      // relative to the share directory.
      if (!fileSystem.isPathValid(systemSharePath, path)) {
         throw new FMEServerException(app.messageLogger.getMessage(408603,
               new Object[] {
                     path
               }
         ));
      }
   }

}
