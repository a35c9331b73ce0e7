/*
 * Performs file operations on shared resources, choosing on each call between an S3 bucket and a
 * directory on the server's file system by the resource's type. S3 calls go through S3FileSystem,
 * with a client taken from a cache keyed on the resource's access key, secret and proxy settings.
 * Local calls resolve the path against the resource's share directory and use a freshly built,
 * initialised FMEFileSystem. Read, copy and move operations first confirm that the source path
 * exists, and backend failures are turned into FMEServerException. Local paths that would resolve
 * outside the share are refused before any file is touched.
 */
package COM.elrolix.webservices.fmerest4.common.beans;

import COM.elrolix.fmeserver.FMEFileSystem;
import COM.elrolix.fmeserver.S3ClientCache;
import COM.elrolix.fmeserver.S3FileSystem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.ioutil.ZipUtility;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;
import COM.elrolix.webservices.fmerest4.common.models.TestStatus;
import COM.elrolix.webservices.fmerest4.configuration.services.ProxyConfigService;
import COM.elrolix.webservices.fmerest4.resources.models.ResourceType;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResource;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.env.Environment;

public class FileSystemManager
{

  /**
   * Created once per manager and reused by every S3 call, so clients built for one request are
   * shared with later requests handled by this instance.
   */
  private S3ClientCache            s3ClientCache_;
  private ProxyConfigService       proxyConfigService_;
  private Properties               serverConfigProps_;
  private MessageLogger            logger_;
  /**
   * Consulted only for FILE resources, where a property named after the resource overrides the
   * resource's DIR setting.
   */
  private Environment              env_;

  public FileSystemManager(ProxyConfigService proxyConfigService, Properties serverConfigProps, MessageLogger messageLogger, Environment env)
  {
    proxyConfigService_ = proxyConfigService;
    serverConfigProps_  = serverConfigProps;
    logger_             = messageLogger;
    env_                = env;

    s3ClientCache_      = new S3ClientCache();
  }

  /**
   * Any type other than AWS_S3 takes the local file-system branch in every operation.
   */
  private static boolean isS3Resource(SharedResource resource)
  {
    return resource.type == ResourceType.AWS_S3;
  }

  /**
   * Fetched afresh on every S3 call and passed into the client cache lookup together with the
   * credentials.
   */
  private IFMEProxyConfig getProxyConfig() throws FMEServerException
  {
    return proxyConfigService_.getProxyConfig();
  }

  /**
   * Answers false rather than throwing for a missing path, and ensurePathExists builds its
   * NOT_FOUND error on this result.
   */
  public boolean exists(SharedResource mp, String path) throws FMEServerException
  {
    if (isS3Resource(mp))
    {
      return S3FileSystem.exists(
        s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()),
        S3BucketName(mp), S3Key(mp, path));
    }

    String systemSharePath = systemSharePath(mp);
    File targetFile = new File(systemSharePath, path);

    // Every local operation in this class builds an FMEFileSystem with these nulls and calls
    // init(null) before using it.
    FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
    fileSystem.init(null);

    return fileSystem.exists(targetFile.getAbsolutePath());
  }

  /**
   * S3 failures of any of the three caught kinds are logged with their stack trace and rethrown
   * carrying only the message. On the local side only an FMEServerException from sending is
   * logged, while a path rejected by resolveInShare propagates unlogged.
   */
  public void download(SharedResource mp, String path, OutputStream outputStream) throws FMEServerException
  {
    if (isS3Resource(mp))
    {
      try
      {
        S3FileSystem.download(
          s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()),
          S3BucketName(mp), S3Key(mp, path), outputStream);
      }
      catch (AmazonClientException | FMEServerException | IOException e)
      {
        logger_.error(408617, mp.name, path, e.getLocalizedMessage());
        logger_.logStackTrace(e);
        throw new FMEServerException(e.getLocalizedMessage());
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);
      File targetFile = resolveInShare(systemSharePath, path);

      try {
        FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
        fileSystem.init(null);
        fileSystem.sendStream(outputStream, targetFile.getAbsolutePath());
      }
      catch (FMEServerException e)
      {
        logger_.error(408617, mp.name, path, e.getLocalizedMessage());
        throw new FMEServerException(e.getLocalizedMessage());
      }
    }
  }

  /**
   * S3 resources are refused with CONFLICT. All file infos are gathered before any byte is
   * written, so a missing name fails with NOT_FOUND from getFileInfo before the zip stream starts.
   */
  public void downloadZip(List<String> fileNames, String directory, SharedResource mountPoint,
                          OutputStream outputStream)
    throws FMEServerException, IOException
  {
    ensureNotS3Resource(mountPoint);
    List<IFMEFileInfo> fileInfoList = generateFileInfoList(fileNames, directory, mountPoint);
    generateZipResponse(fileInfoList, mountPoint, outputStream);
  }

  private void ensureNotS3Resource(SharedResource mountPoint) throws FMEServerException {
    if (isS3Resource(mountPoint))
    {
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT,
                                   logger_.getMessage(417021, mountPoint.name));
    }
  }

  private void generateZipResponse(List<IFMEFileInfo> fileInfoList, SharedResource mp,
                                   OutputStream outputStream) throws IOException
  {
    generateZipResponseBuilder(fileInfoList, mp, outputStream);
  }

  private void generateZipResponseBuilder(List<IFMEFileInfo> fileInfoList, SharedResource mp,
                                          OutputStream outputStream) throws IOException {
    List<File> inputFiles = getInputFiles(fileInfoList, mp);
    ZipUtility.zipFilesToOutputStream(inputFiles, outputStream);
  }

  /**
   * Each name is joined to the directory with FilenameUtils.concat. For example, directory
   * "reports" and name "a.csv" give "reports/a.csv" on Unix, while an absolute name replaces the
   * directory.
   */
  private List<IFMEFileInfo> generateFileInfoList(List<String> fileNames, String directoryName,
                                                  SharedResource mountPoint) throws FMEServerException
  {
    List<IFMEFileInfo> fileInfoList = new ArrayList<>();
    for (String fileName : fileNames)
    {
      String path = FilenameUtils.concat(directoryName, fileName);
      IFMEFileInfo fileInfo = getFileInfo(mountPoint, path);
      fileInfoList.add(fileInfo);
    }
    return fileInfoList;
  }

  /**
   * Builds the list of files to zip by joining the share path with the absolute path that each
   * file info reports. The share path is recomputed for each entry but is the same for all of
   * them.
   */
  private List<File> getInputFiles(List<IFMEFileInfo> fileInfoList, SharedResource mountPoint) {
    List<File> inputFiles = new ArrayList<>();
    for (IFMEFileInfo fileInfo : fileInfoList)
    {
      String systemSharePath = systemSharePath(mountPoint);
      String absolutePath = fileInfo.getPath().getAbsolutePath();
      File targetFile = new File(systemSharePath, absolutePath);
      inputFiles.add(targetFile);
    }
    return inputFiles;
  }

  /**
   * On S3 only AmazonClientException is wrapped. An IOException from the stream and an
   * FMEServerException from the client lookup pass through unchanged.
   */
  public void upload(SharedResource mp, InputStream in, String path)
    throws IOException, FMEServerException
  {
    if (isS3Resource(mp))
    {
      try
      {
        AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig());
        String bucket = S3BucketName(mp);
        String key = S3Key(mp, path);

        S3FileSystem.upload(client, bucket, key, in);
      }
      catch (AmazonClientException e)
      {
        throw new FMEServerException(e);
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);
      File targetFile = resolveInShare(systemSharePath, path);

      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);
      fileSystem.receiveStream(in, targetFile.getAbsolutePath());
    }
  }

  /**
   * On S3, existence is checked twice. ensurePathExists throws NOT_FOUND first, and the second
   * exists call can then fail only if the key disappears in between, giving a plain error with
   * message 408656.
   */
  public IFMEFileInfo getFileInfo(SharedResource mp, String path) throws FMEServerException
  {
    ensurePathExists(mp, path);

    if (isS3Resource(mp))
    {
      AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig());
      String bucket = S3BucketName(mp);
      String key = S3Key(mp, path);

      if (S3FileSystem.exists(client, bucket, key))
      {
        try
        {
          // Passes the folder and the caller's path, not the key computed above.
          return S3FileSystem.getFileInfo(client, bucket, S3Folder(mp), path);
        }
        catch (AmazonClientException e)
        {
          throw new FMEServerException(e);
        }
      }
      else
      {
        throw new FMEServerException(logger_.getMessage(408656, key, mp.name));
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);

      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);

      // A path that isPathValid rejects gets message 408603, the same message resolveInShare uses.
      if (!fileSystem.isPathValid(systemSharePath, path))
      {
        throw new FMEServerException(logger_.getMessage(408603, path));
      }
      else
      {
        try
        {
          return fileSystem.getFileInfo(systemSharePath, path);
        }
        catch (IOException e)
        {
          throw new FMEServerException(e);
        }
      }
    }
  }

  /**
   * Applies the same checks as getFileInfo, and the local listing also receives the resource name.
   */
  public List<IFMEFileInfo> listFileInfos(SharedResource mp, String path) throws FMEServerException
  {
    ensurePathExists(mp, path);

    if (isS3Resource(mp))
    {
      try
      {
        return S3FileSystem.listFileInfos(
          s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()),
          S3BucketName(mp), S3Folder(mp), path);
      }
      catch (AmazonClientException e)
      {
        throw new FMEServerException(e);
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);
      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);

      if (!fileSystem.isPathValid(systemSharePath, path))
      {
        throw new FMEServerException(logger_.getMessage(408603, path));
      }
      else
      {
        try
        {
          return fileSystem.listFileInfos(systemSharePath, path, mp.name);
        }
        catch (IOException e)
        {
          throw new FMEServerException(e);
        }
      }
    }
  }

  /**
   * Creates the entry at the given path. On local storage the path must stay inside the share.
   */
  public void make(SharedResource mp, String path) throws FMEServerException
  {
    if (isS3Resource(mp))
    {
      try
      {
        S3FileSystem.make(
          s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()),
          S3BucketName(mp), S3Key(mp, path));
      }
      catch (AmazonClientException e)
      {
        throw new FMEServerException(e);
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);
      File targetFile = resolveInShare(systemSharePath, path);
      
      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);

      try
      {
        fileSystem.make(targetFile.getAbsolutePath());
      }
      catch (IOException e)
      {
        throw new FMEServerException(e);
      }
    }
  }

  /**
   * Guards against deleting the whole share: an empty path or "/" is refused for both backends
   * before any client is created.
   */
  public boolean delete(SharedResource mp, String path, boolean recursive) throws FMEServerException
  {
    if (path.isEmpty() || path.equals("/"))
    {
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                   logger_.getMessage(408621));
    }

    if (isS3Resource(mp))
    {
      try
      {
        return S3FileSystem.delete(
          s3ClientCache_.getS3Client(S3AccessKey(mp), S3SecretKey(mp), getProxyConfig()),
          S3BucketName(mp), S3Key(mp, path), recursive);
      }
      catch (AmazonClientException e)
      {
        throw new FMEServerException(e);
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);
      File targetFile = resolveInShare(systemSharePath, path);

      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);

      // Catches root paths that the literal check misses. For example, "." or "a/.." normalise to
      // the share itself and are refused with the same message.
      if (targetFile.toPath().toAbsolutePath().normalize()
            .equals(new File(systemSharePath, "").toPath().toAbsolutePath().normalize()))
      {
        throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                     logger_.getMessage(408621));
      }

      try
      {
        return fileSystem.delete(targetFile.getAbsolutePath(), recursive);
      }
      catch (IOException e)
      {
        throw new FMEServerException(e);
      }
    }
  }

  /**
   * Both resources must have the same type, because each call runs on a single backend. A copy
   * from a file share to S3 therefore gets message 408613.
   */
  public void copy(SharedResource mpSrc, String pathSrc, SharedResource mpDest, String pathDest)
    throws FMEServerException
  {
    if (!mpSrc.type.equals(mpDest.type))
    {
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                   logger_.getMessage(408613));
    }

    ensurePathExists(mpSrc, pathSrc);

    if (isS3Resource(mpSrc))
    {
      // The source resource's client and credentials are also used for the destination bucket.
      AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mpSrc), S3SecretKey(mpSrc), getProxyConfig());
      String bucketSrc = S3BucketName(mpSrc);
      String keySrc = S3Key(mpSrc, pathSrc);

      if (!S3FileSystem.exists(client, bucketSrc, keySrc))
      {
        throw new FMEServerException(logger_.getMessage(408656, keySrc, mpSrc.name));
      }

      try
      {
        S3FileSystem.copy(client, bucketSrc, keySrc, S3BucketName(mpDest), S3Key(mpDest, pathDest));
      }
      catch (AmazonClientException | InterruptedException e)
      {
        throw new FMEServerException(e);
      }
    }
    else
    {
      String srcSystemSharePath = systemSharePath(mpSrc);
      File srcFile = resolveInShare(srcSystemSharePath, pathSrc);
      String destSystemSharePath = systemSharePath(mpDest);
      File destFile = resolveInShare(destSystemSharePath, pathDest);

      // If the src is a folder, and it is copied into one of it's sub-folders,
      // this could lead to an infinite loop
      if (srcFile.isDirectory() && (destFile.getAbsolutePath().equals(srcFile.getAbsolutePath())
            || destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath() + File.separator)))
      {
        // Example: src /share/a with dest /share/a/b starts with "/share/a/" and lands here. Dest
        // /share/ab does not, because the separator is appended before the prefix test.
        throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                     logger_.getMessage(408622));
      }

      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);

      try
      {
        fileSystem.copy(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
      }
      catch (IOException e)
      {
        throw new FMEServerException(e);
      }
    }
  }

  /**
   * Applies the same rules as copy plus one more: a destination directory may not already hold the
   * source.
   */
  public void move(SharedResource mpSrc, String pathSrc, SharedResource mpDest, String pathDest)
    throws FMEServerException
  {
    if (!mpSrc.type.equals(mpDest.type))
    {
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                   logger_.getMessage(408613));
    }

    ensurePathExists(mpSrc, pathSrc);

    if (isS3Resource(mpSrc))
    {
      AmazonS3 client = s3ClientCache_.getS3Client(S3AccessKey(mpSrc), S3SecretKey(mpSrc), getProxyConfig());
      String bucketSrc = S3BucketName(mpSrc);
      String keySrc = S3Key(mpSrc, pathSrc);

      if (!S3FileSystem.exists(client, bucketSrc, keySrc))
      {
        throw new FMEServerException(logger_.getMessage(408656, keySrc, mpSrc.name));
      }

      try
      {
        S3FileSystem.move(client, bucketSrc, keySrc, S3BucketName(mpDest), S3Key(mpDest, pathDest));
      }
      catch (AmazonClientException | InterruptedException e)
      {
        throw new FMEServerException(e);
      }
    }
    else
    {
      String srcSystemSharePath = systemSharePath(mpSrc);
      File srcFile = resolveInShare(srcSystemSharePath, pathSrc);
      String destSystemSharePath = systemSharePath(mpDest);
      File destFile = resolveInShare(destSystemSharePath, pathDest);

      // If the src is a folder, and it is moved into one of it's sub-folders,
      // this could lead to an infinite loop
      if (srcFile.isDirectory() && (destFile.getAbsolutePath().equals(srcFile.getAbsolutePath())
            || destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath() + File.separator)))
      {
        throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                     logger_.getMessage(408622));
      }

      // If the dest is a folder that already contains the src, the move is rejected
      if (destFile.isDirectory() && (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())
            || srcFile.getAbsolutePath().startsWith(destFile.getAbsolutePath() + File.separator)))
      {
        // Example: src /share/a/f.txt with dest /share/a starts with "/share/a/", so moving a file
        // into a folder that already contains it, at any depth, is refused with 408634.
        throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                     logger_.getMessage(408634));
      }

      FMEFileSystem fileSystem = new FMEFileSystem(null, logger_, null, serverConfigProps_);
      fileSystem.init(null);

      try
      {
        fileSystem.move(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
      }
      catch (IOException e)
      {
        throw new FMEServerException(e);
      }
    }
  }

  /**
   * Reports problems as a failed TestStatus instead of throwing, except when the proxy lookup
   * fails. S3 settings are checked in the order bucket, access key, secret, so only the first
   * missing one is reported.
   */
  public TestStatus test(SharedResource mp) throws FMEServerException
  {
    if (isS3Resource(mp))
    {
      String accessKeyID      = S3AccessKey(mp),
             secretAccessKey  = S3SecretKey(mp),
             bucketName       = S3BucketName(mp);
      AmazonS3 client;

      if (StringUtils.isEmpty(bucketName))
      {
        return new TestStatus(false, logger_.getMessage(417016));
      }

      if (StringUtils.isEmpty(accessKeyID))
      {
        return new TestStatus(false, logger_.getMessage(417014));
      }

      if (StringUtils.isEmpty(secretAccessKey))
      {
        return new TestStatus(false, logger_.getMessage(417015));
      }

      try
      {
        client = s3ClientCache_.getS3Client(accessKeyID, secretAccessKey, getProxyConfig());

        // A null result means success, and any other string is returned as the failure text.
        String failureMessage = S3FileSystem.test(client, bucketName, S3Folder(mp));

        if (failureMessage == null)
        {
          return new TestStatus(true, logger_.getMessage(417024));
        }

        return new TestStatus(false, failureMessage);
      }
      catch (AmazonClientException e)
      {
        return new TestStatus(false, e.getLocalizedMessage());
      }
    }
    else
    {
      String systemSharePath = systemSharePath(mp);

      try
      {
        // Paths.get throws InvalidPathException for text the platform cannot parse, and that is
        // reported as a failed test below.
        Path path = Paths.get(systemSharePath);

        if (!Files.exists(path))
        {
          return new TestStatus(false, logger_.getMessage(417022, path.toString()));
        }
        if (!Files.isDirectory(path))
        {
          return new TestStatus(false, logger_.getMessage(417023, path.toString()));
        }

        return new TestStatus(true, logger_.getMessage(417024));
      }
      catch (InvalidPathException e)
      {
        return new TestStatus(false, e.getLocalizedMessage());
      }
    }
  }

  private static String S3AccessKey(SharedResource mp)
  {
    return getProperty(mp, "ACCESS_KEY_ID");
  }

  private static String S3SecretKey(SharedResource mp)
  {
    return getProperty(mp, "SECRET_ACCESS_KEY");
  }

  private static String S3Folder(SharedResource mp)
  {
    return getProperty(mp, "FOLDER");
  }

  /**
   * Combines the FOLDER property with the path through S3FileSystem.getS3Key; a missing FOLDER is
   * passed on as null.
   */
  private static String S3Key(SharedResource mp, String path)
  {
    String folder = getProperty(mp, "FOLDER");
    return S3FileSystem.getS3Key(folder, path);
  }

  private static String S3BucketName(SharedResource mp)
  {
    return getProperty(mp, "BUCKET");
  }

  /**
   * Scans the resource's properties in order. The first entry with the exact, case-sensitive name
   * wins, and null means the property is absent.
   */
  private static String getProperty(SharedResource mp, String propName)
  {
    for (SimpleProperty prop : mp.properties)
    {
      if (prop.name.equals(propName))
      {
        return prop.value;
      }
    }
      return null;
  }

  /**
   * For FILE resources, an environment property named after the resource, if set, overrides DIR.
   * For example, a FILE resource named "data" uses the environment property "data" when it exists
   * and otherwise uses its DIR. Other types use DIR only.
   */
  private String systemSharePath(SharedResource mp)
  {
    if (mp.type == ResourceType.FILE) {
      String systemSharePath = env_.getProperty(mp.name);
      if (systemSharePath == null) return getProperty(mp, "DIR");
      return systemSharePath;
    } else return getProperty(mp, "DIR");
  }

  /**
   * Normalises both paths and compares them element by element. With share /data, the path
   * "../etc" gives /etc and is refused with 408603, and /data2 never counts as inside /data. The
   * File returned is the joined one, not the normalised one.
   */
  private File resolveInShare(String systemSharePath, String path) throws FMEServerException
  {
    File target = new File(systemSharePath, path);
    Path basePath = new File(systemSharePath, "").toPath().toAbsolutePath().normalize();
    Path targetPath = target.toPath().toAbsolutePath().normalize();
    if (!targetPath.startsWith(basePath))
    {
      throw new FMEServerException(logger_.getMessage(408603, path));
    }
    return target;
  }

  /**
   * Turns a false from exists into NOT_FOUND with message 408631, naming the resource and the
   * path.
   */
  private void ensurePathExists(SharedResource mp, String path) throws FMEServerException
  {
    if (!exists(mp, path))
    {
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                             logger_.getMessage(408631, mp.name, path));
    }
  }
}
