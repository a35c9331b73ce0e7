/*
 * Routes file operations on a shared resource to one of two backends. Resources whose type is
 * "AWS_S3" map to objects in an Amazon S3 bucket; every other type maps to a directory on the
 * local file system. For S3, each operation reads the bucket, folder and credentials from the
 * resource's "KEYWORDS" properties and calls S3FileSystem with a cached client. For directories,
 * it resolves the share root, joins the request path onto it, checks the result with
 * FMEFileSystem.isPathValid and delegates to a new FMEFileSystem. getFileInfo, listFileInfos, copy
 * and move first confirm the source exists through exists, and the only shared state is the static
 * client map guarded by getAwsClient.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fmeserver.FMEFileSystem;
import COM.elrolix.fmeserver.S3FileSystem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.security.FMEEncryption;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

public class FileSystemManager {
	/**
	 * Application singleton that supplies the message logger used for every error message here,
	 * and the configuration properties read by systemSharePath.
	 */
	private static final Application app = Application.getSingleton();

	/**
	 * Cache of S3 clients keyed by access key joined to secret key. It is read and written only
	 * inside the synchronized getAwsClient, because HashMap is not safe for concurrent use, and
	 * entries are never removed.
	 */
	private static Map<String, AmazonS3> awsClients_ = new HashMap<String, AmazonS3>();

	/**
	 * The comparison is exact and case-sensitive, so any other type string, including "FILE",
	 * takes the local directory branch of every operation.
	 */
	private static boolean isS3Resource( IFMESharedResource  resource ){
		return ( resource.getType().equals( "AWS_S3" ) );
	}

	/**
	 * Returns the cached client for this credential pair, building and storing one on first use so
	 * later requests reuse it. Synchronizing on the class stops two concurrent requests from both
	 * creating a client and racing on the map.
	 */
	private static synchronized AmazonS3 getAwsClient( String zKey, String zSecretKey ){
		// The cache key is plain concatenation, so access key "ab" with secret "cd" gives "abcd".
		String creds = zKey + zSecretKey;
		AmazonS3 ret = awsClients_.get( creds );

		if( ret == null ){
			ret = new AmazonS3Client( new BasicAWSCredentials( zKey, zSecretKey ) );
			awsClients_.put( creds, ret );
		}

		return ret;
	}

	/**
	 * For S3, asks whether an object exists at the key built from the resource folder and the
	 * path. For directories, the path is validated against the share root first, so a rejected
	 * path throws FMEServerException instead of returning false.
	 */
	public static boolean exists(IFMESharedResource mp, IFMEPath path) throws FMEServerException {
		if( isS3Resource( mp )){
			return S3FileSystem.exists( getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) ), S3BucketName( mp ), S3Key( mp, path ) );
		}
		else {
			String systemSharePath = systemSharePath( mp );
			// File(parent, child) joins the share root and the path, so root "/data/share" with
			// path "/a/b.txt" gives "/data/share/a/b.txt" on Unix.
			File targetFile = new File(systemSharePath, path.getAbsolutePath());

			FMEFileSystem fileSystem = new FMEFileSystem(null, app.messageLogger, null);
			ensurePathValid( fileSystem, systemSharePath, path );
			return fileSystem.exists(targetFile.getAbsolutePath());
		}
	}

	/**
	 * Returns an OK response builder whose entity streams the content lazily. Nothing is read
	 * until JAX-RS writes the body, so failures surface from write rather than from this method.
	 * The content type comes from the file name alone, and no existence check runs here.
	 */
	static Response.ResponseBuilder download( final IFMESharedResource mp, final IFMEPath path ) {
		final String mimeType = IOHelper.getContentType( path.getName() );

		if( isS3Resource( mp ) ) {
			return Response.ok( new StreamingOutput(){
				@Override
				public void write( OutputStream output ) throws IOException, WebApplicationException {
					try {
						// Client and server errors are logged with their stack trace, then
						// rethrown as WebApplicationException, the only non-IO exception write may
						// declare.
						S3FileSystem.download( getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) ), S3BucketName( mp ), S3Key(mp, path), output );
					} catch (AmazonClientException e) {
						app.messageLogger.error(418500, new Object[] {mp.getName(), path.getAbsolutePath(), e.getLocalizedMessage()});
						app.messageLogger.logStackTrace( e );
						throw new WebApplicationException( e );
					} catch (FMEServerException e) {
						app.messageLogger.error(418500, new Object[] {mp.getName(), path.getAbsolutePath(), e.getLocalizedMessage()});
						app.messageLogger.logStackTrace( e );
						throw new WebApplicationException( e );
					}
				}
			}, mimeType );
		}
		else {
			// The share root and target file are resolved when the builder is created, but the
			// path check is deferred until the body is written.
			final String systemSharePath = systemSharePath( mp );
			final File targetFile = new File( systemSharePath, path.getAbsolutePath() );

			return Response.ok( new StreamingOutput() {
				@Override
				public void write(OutputStream output) throws IOException, WebApplicationException {
					try {
						FMEFileSystem fileSystem = new FMEFileSystem( null, app.messageLogger, null );
						// Because validation runs inside write, a rejected path fails during
						// streaming rather than before the response is built.
						ensurePathValid( fileSystem, systemSharePath, path );
						fileSystem.sendStream( output, targetFile.getAbsolutePath() );
					} catch (FMEServerException e) {
						app.messageLogger.error(418500, new Object[] {mp.getName(), path.getAbsolutePath(), e.getLocalizedMessage()});
						// write cannot throw the checked FMEServerException, so it is wrapped in
						// an unchecked one. Unlike the S3 branch, no stack trace is logged here.
						throw new RuntimeFMEServerException(e);
					}
				}
			}, mimeType );
		}
	}

	/**
	 * Stores the stream at the path and returns the stored size in bytes. For S3 this takes a
	 * second request after the upload; for directories it is whatever receiveStream reports. No
	 * existence check runs, so an existing target is handed to the backend as is.
	 */
	static long upload(IFMESharedResource mp, InputStream in, IFMEPath path) throws IOException, FMEServerException {

		if( isS3Resource( mp )) {
			try {
				AmazonS3 client = getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) );
				String bucketName = S3BucketName( mp );
				String key = S3Key( mp, path );

				S3FileSystem.upload( client, bucketName, key, in );
				// The size is read back from S3 rather than counted from the stream.
				return S3FileSystem.getObjectSize( client, bucketName, key);
			} catch (AmazonClientException e) {
				throw new FMEServerException( e );
			}
		}
		else {
			String systemSharePath = systemSharePath( mp );
			File targetFile = new File( systemSharePath, path.getAbsolutePath() );

			FMEFileSystem fileSystem = new FMEFileSystem( null, app.messageLogger, null );
			ensurePathValid( fileSystem, systemSharePath, path );
			return fileSystem.receiveStream( in, targetFile.getAbsolutePath() );
		}
	}

	/**
	 * Existence is checked first, so a missing path yields NotFoundException. The S3 branch checks
	 * the key again and reports a miss with the key and resource name. The directory branch
	 * repeats the validity check inline with the same message that ensurePathValid uses.
	 */
	public static IFMEFileInfo getFileInfo(IFMESharedResource mp, IFMEPath path) throws FMEServerException {
		ensurePathExists( mp, path );

		if( isS3Resource( mp )){
			AmazonS3 client = getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) );
			String bucket = S3BucketName( mp );
			String key = S3Key( mp, path );

			if( S3FileSystem.exists( client, bucket, key ) ){
				try {
					// Unlike the key-based calls, this takes the folder and the unprefixed path
					// separately and leaves S3FileSystem to combine them.
					return S3FileSystem.getFileInfo( client, bucket, S3Folder( mp ), path.getAbsolutePath());
				} catch (AmazonClientException e) {
					throw new FMEServerException( e );
				}
			}
			else {
				throw new FMEServerException(app.messageLogger.getMessage(408656, new Object[]{key, mp.getName()}));
			}
		}
		else {
			String systemSharePath = systemSharePath( mp );
			FMEFileSystem fileSystem = new FMEFileSystem( null, app.messageLogger, null );
			if (!fileSystem.isPathValid( systemSharePath, path.getAbsolutePath() ) ) {
				throw new FMEServerException(app.messageLogger.getMessage(408603, new Object[]{path.getAbsolutePath()}));
			}

			try {
				return fileSystem.getFileInfo( systemSharePath, path.getAbsolutePath() );
			} catch (IOException e) {
				throw new FMEServerException( e );
			}
		}
	}

	/**
	 * Lists the entries under an existing path, with the same existence check and error wrapping
	 * as getFileInfo. The local listing also receives the resource name.
	 */
	public static List<IFMEFileInfo> listFileInfos(IFMESharedResource mp, IFMEPath path) throws FMEServerException {
		ensurePathExists( mp, path );

		if( isS3Resource( mp ) ){
			try {
				return S3FileSystem.listFileInfos( getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) ), S3BucketName( mp ), S3Folder( mp ), path.getAbsolutePath() );
			} catch (AmazonClientException e) {
				throw new FMEServerException( e );
			}
		}
		else {
			String systemSharePath = systemSharePath( mp );
			FMEFileSystem fileSystem = new FMEFileSystem( null, app.messageLogger, null );
			if (!fileSystem.isPathValid( systemSharePath, path.getAbsolutePath() ) ) {
				throw new FMEServerException(app.messageLogger.getMessage(408603, new Object[]{path.getAbsolutePath()}));
			}

			try {
				return fileSystem.listFileInfos( systemSharePath, path.getAbsolutePath(), mp.getName() );
			} catch (IOException e) {
				throw new FMEServerException( e );
			}
		}
	}

	/**
	 * Creates the path with no prior existence check; backend failures are rewrapped as
	 * FMEServerException.
	 */
	public static void make(IFMESharedResource mp, IFMEPath path) throws FMEServerException {

		if( isS3Resource( mp )){
			try {
				S3FileSystem.make( getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) ), S3BucketName( mp ), S3Key( mp, path ));
			} catch (AmazonClientException e) {
				throw new FMEServerException( e );
			}
		}
		else{
			String systemSharePath = systemSharePath( mp );
			File targetFile = new File(systemSharePath, path.getAbsolutePath());

			FMEFileSystem fileSystem = new FMEFileSystem(null, app.messageLogger, null);
			ensurePathValid( fileSystem, systemSharePath, path );
			try {
				fileSystem.make(targetFile.getAbsolutePath());
			} catch (IOException e) {
				throw new FMEServerException(e);
			}
		}
	}

	/**
	 * An empty path or "/" is refused with IllegalParameterException before any backend is
	 * touched, so neither the share root nor the whole S3 folder can be deleted here. The
	 * recursive flag is passed through unchanged.
	 */
	public static boolean delete(IFMESharedResource mp, IFMEPath path, boolean recursive) throws FMEServerException {
		if( path.getAbsolutePath().isEmpty() || path.getAbsolutePath().equals( "/" ) ){
			throw new IllegalParameterException( app.messageLogger.getMessage(408613, new Object[0]));
		}

		if( isS3Resource( mp ) ) {
			try {
				return S3FileSystem.delete( getAwsClient( S3AccessKey( mp ), S3SecretKey( mp ) ), S3BucketName( mp ), S3Key( mp, path ), recursive );
			} catch (AmazonClientException e) {
				throw new FMEServerException( e );
			}
		}
		else{
			String systemSharePath = systemSharePath( mp );
			File targetFile = new File(systemSharePath, path.getAbsolutePath());

			FMEFileSystem fileSystem = new FMEFileSystem(null, app.messageLogger, null);
			ensurePathValid( fileSystem, systemSharePath, path );
			try {
				return fileSystem.delete(targetFile.getAbsolutePath(), recursive);
			} catch (IOException e) {
				throw new FMEServerException(e);
			}
		}
	}

	/**
	 * Both resources must have the same type, since one backend handles both ends; a mismatch
	 * throws UnprocessableEntityException. For S3 the source resource's client is used for the
	 * destination bucket as well, so the destination's credentials are not read.
	 */
	public static void copy(IFMESharedResource mpSrc, IFMEPath pathSrc, IFMESharedResource mpDest, IFMEPath pathDest) throws FMEServerException {

		if (!mpSrc.getType().equals(mpDest.getType())) {
			throw new UnprocessableEntityException( app.messageLogger.getMessage(408613, new Object[0]));
		}

		ensurePathExists( mpSrc, pathSrc );

		if( isS3Resource( mpSrc )){
			AmazonS3 client = getAwsClient( S3AccessKey( mpSrc ), S3SecretKey( mpSrc ) );
			String bucketSrc = S3BucketName( mpSrc );
			String keySrc = S3Key( mpSrc, pathSrc );

			if( S3FileSystem.exists( client, bucketSrc, keySrc ) ){
				try {
					S3FileSystem.copy( client, bucketSrc, keySrc, S3BucketName( mpDest ), S3Key( mpDest, pathDest ) );
				} catch (AmazonClientException e) {
					throw new FMEServerException( e );
				} catch( InterruptedException e ) {
					throw new FMEServerException( e );
				}
			}
			else {
				throw new FMEServerException(app.messageLogger.getMessage(408656, new Object[]{keySrc, mpSrc.getName()}));
			}
		}
		else{
			// Source and destination each resolve against their own share root, and each path is
			// validated against that root before the copy.
			String srcSystemSharePath = systemSharePath( mpSrc );
			File srcFile = new File( srcSystemSharePath, pathSrc.getAbsolutePath() );

			String destSystemSharePath = systemSharePath( mpDest );
			File destFile = new File( destSystemSharePath, pathDest.getAbsolutePath() );

			// Rejects copying a directory into itself or below itself, which would copy its own
			// output. This compares absolute paths whole path component by whole path component.
			if (srcFile.isDirectory() && (destFile.getAbsolutePath().equals(srcFile.getAbsolutePath())
					|| destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath() + File.separator))) {
				throw new UnprocessableEntityException(app.messageLogger.getMessage(408622, new Object[0]));
			}

			FMEFileSystem fileSystem = new FMEFileSystem(null, app.messageLogger, null);
			ensurePathValid( fileSystem, srcSystemSharePath, pathSrc );
			ensurePathValid( fileSystem, destSystemSharePath, pathDest );
			try {
				fileSystem.copy(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
			} catch (IOException e) {
				throw new FMEServerException(e);
			}
		}
	}

	/**
	 * Follows the same rules as copy: matching types, an existing source, and for S3 one client
	 * taken from the source resource.
	 */
	public static void move(IFMESharedResource mpSrc, IFMEPath pathSrc, IFMESharedResource mpDest, IFMEPath pathDest) throws FMEServerException {
		if (!mpSrc.getType().equals(mpDest.getType())) {
			throw new UnprocessableEntityException( app.messageLogger.getMessage(408613, new Object[0]));
		}

		ensurePathExists( mpSrc, pathSrc );

		if( isS3Resource( mpSrc )){
			AmazonS3 client = getAwsClient( S3AccessKey( mpSrc ), S3SecretKey( mpSrc ) );
			String bucketSrc = S3BucketName( mpSrc );
			String keySrc = S3Key( mpSrc, pathSrc );

			if( S3FileSystem.exists( client, bucketSrc, keySrc ) ){
				try {
					S3FileSystem.move( client, bucketSrc, keySrc, S3BucketName( mpDest ), S3Key( mpDest, pathDest ) );
				} catch (AmazonClientException e) {
					throw new FMEServerException( e );
				} catch( InterruptedException e ) {
					throw new FMEServerException( e );
				}
			}
			else {
				throw new FMEServerException(app.messageLogger.getMessage(408656, new Object[]{keySrc, mpSrc.getName()}));
			}
		}
		else{
			String srcSystemSharePath = systemSharePath( mpSrc );
			File srcFile = new File( srcSystemSharePath, pathSrc.getAbsolutePath() );

			String destSystemSharePath = systemSharePath( mpDest );
			File destFile = new File( destSystemSharePath, pathDest.getAbsolutePath() );

			// This is the same guard as in copy, refusing to move a directory onto itself or below
			// itself.
			if (srcFile.isDirectory() && (destFile.getAbsolutePath().equals(srcFile.getAbsolutePath())
					|| destFile.getAbsolutePath().startsWith(srcFile.getAbsolutePath() + File.separator))) {
				throw new UnprocessableEntityException( app.messageLogger.getMessage(408622, new Object[0]));
			}

			// Refuses to move a path into a directory that is the path itself or one of its
			// ancestors. For example, destination "/root/a" with source "/root/a/b" matches the
			// "/root/a/" prefix and is rejected.
			if( destFile.isDirectory() && ( srcFile.getAbsolutePath().equals( destFile.getAbsolutePath() )
					|| srcFile.getAbsolutePath().startsWith( destFile.getAbsolutePath() + File.separator ) ) ) {
				throw new UnprocessableEntityException( app.messageLogger.getMessage(408634, new Object[0]) );
			}

			FMEFileSystem fileSystem = new FMEFileSystem(null, app.messageLogger, null);
			ensurePathValid( fileSystem, srcSystemSharePath, pathSrc );
			ensurePathValid( fileSystem, destSystemSharePath, pathDest );
			try {
				fileSystem.move(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
			} catch (IOException e) {
				throw new FMEServerException( e );
			}
		}
	}

	static private String S3AccessKey( IFMESharedResource mp ){
		return mp.getPropertyAccessor().getProperty("KEYWORDS", "ACCESS_KEY_ID");
	}

	/**
	 * The stored secret is decrypted on every call, including each getAwsClient lookup, and
	 * decryption failures propagate as FMEServerException.
	 */
	static private String S3SecretKey( IFMESharedResource mp ) throws FMEServerException {
		return FMEEncryption.decryptPassword( mp.getPropertyAccessor().getProperty("KEYWORDS", "SECRET_ACCESS_KEY") );
	}

	static private String S3Folder( IFMESharedResource mp ){
		return mp.getPropertyAccessor().getProperty("KEYWORDS", "FOLDER");
	}

	/**
	 * The object key is derived by S3FileSystem.getS3Key from the resource folder and the request
	 * path.
	 */
	static private String S3Key( IFMESharedResource mp, IFMEPath path ){
		String folder = mp.getPropertyAccessor().getProperty("KEYWORDS", "FOLDER");
		return S3FileSystem.getS3Key( folder, path.getAbsolutePath() );
	}

	static private String S3BucketName( IFMESharedResource mp  ){
		return mp.getPropertyAccessor().getProperty("KEYWORDS", "BUCKET");
	}

	/**
	 * Throws FMEServerException, naming the path, whenever FMEFileSystem rejects the path relative
	 * to the share root.
	 */
	static private void ensurePathValid( FMEFileSystem fileSystem, String systemSharePath, IFMEPath path ) throws FMEServerException {
		if (!fileSystem.isPathValid( systemSharePath, path.getAbsolutePath() ) ) {
			throw new FMEServerException(app.messageLogger.getMessage(408603, new Object[]{path.getAbsolutePath()}));
		}
	}

	/**
	 * For "FILE" resources, an application property named after the resource overrides the stored
	 * DIR keyword. For example, resource "Data" with property Data=/mnt/x resolves to "/mnt/x";
	 * without that property it resolves to DIR. Other types always use DIR.
	 */
	static private String systemSharePath(IFMESharedResource mp){
		if (mp.getType().equals("FILE")) {
			String systemSharePath = app.getProperty(mp.getName());
			if (systemSharePath == null) {
				return mp.getPropertyAccessor().getProperty("KEYWORDS", "DIR");
			} else {
				return systemSharePath;
			}
		} else {
			return mp.getPropertyAccessor().getProperty("KEYWORDS", "DIR");
		}
	}

	/**
	 * Perform a check for a file or folder at the given mountPath
	 *
	 * @throws NotFoundException if the file doesn't exist.
	 */
	static private void ensurePathExists( IFMESharedResource mp, IFMEPath path ) throws FMEServerException {
		// This goes through exists, so for a directory a rejected path throws FMEServerException
		// from validation before this NotFoundException can be raised.
		if (!exists(mp, path)) {
			throw new NotFoundException(app.messageLogger.getMessage(408631, new Object[]{mp.getName(), path.getAbsolutePath()}), path.getAbsolutePath());
		}
	}
}
