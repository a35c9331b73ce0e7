// Stands in for the core server's S3FileSystem: the files of an S3-typed shared resource (bucket and key).
package COM.elrolix.fmeserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;

/**
 * The files of an S3 resource: the objects of a bucket under its folder. A path "/a/b" of the
 * resource is the key "folder/a/b"; a folder is the prefix "key/" (made as an empty object of that
 * name). copy and move put the source into the destination when that is a folder, under its name,
 * and else make the destination the source's copy or new key. When S3 cannot
 * be reached (no network) the calls raise COMMUNICATION; S3 answering "not found" raises NOT_FOUND,
 * "access denied" AUTHORIZATION.
 */
public class S3FileSystem {
	/** The key of a path of the resource; a path ending with '/' keeps it. */
	public static String getS3Key(String folder, String path) {
		String prefix = folder == null ? "" : folder.replace('\\', '/').replaceAll("^/+", "").replaceAll("/+$", "");
		String rest = path == null ? "" : path.replace('\\', '/').replaceAll("^/+", "");
		if (prefix.isEmpty()) {
			return rest;
		}
		return rest.isEmpty() ? prefix + "/" : prefix + "/" + rest;
	}

	private static FMEServerException error(AmazonClientException e) {
		if (e instanceof AmazonServiceException) {
			int status = ((AmazonServiceException) e).getStatusCode();
			if (status == 404) {
				return new FMEServerException(FMEServerExceptionType.NOT_FOUND, e);
			}
			if (status == 401 || status == 403) {
				return new FMEServerException(FMEServerExceptionType.AUTHORIZATION, e);
			}
			return new FMEServerException(FMEServerExceptionType.GENERAL, e);
		}
		return new FMEServerException(FMEServerExceptionType.COMMUNICATION, e);
	}

	private static String folderKey(String key) {
		return key.isEmpty() || key.endsWith("/") ? key : key + "/";
	}

	private static String name(String key) {
		String trimmed = key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
		return trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	/** null when the bucket and folder can be read, else why not. */
	public static String test(AmazonS3 client, String bucket, String folder) throws FMEServerException {
		try {
			if (!client.doesBucketExistV2(bucket)) {
				return "The bucket \"" + bucket + "\" does not exist";
			}
			client.listObjectsV2(new ListObjectsV2Request().withBucketName(bucket).withPrefix(getS3Key(folder, "")).withMaxKeys(1));
			return null;
		} catch (AmazonClientException e) {
			return "Cannot read the bucket \"" + bucket + "\": " + e.getMessage();
		}
	}

	private static boolean hasPrefix(AmazonS3 client, String bucket, String prefix) {
		return client.listObjectsV2(new ListObjectsV2Request().withBucketName(bucket).withPrefix(prefix).withMaxKeys(1)).getKeyCount() > 0;
	}

	public static boolean exists(AmazonS3 client, String bucket, String key) throws FMEServerException {
		try {
			if (key.isEmpty()) {
				return client.doesBucketExistV2(bucket);
			}
			if (!key.endsWith("/") && client.doesObjectExist(bucket, key)) {
				return true;
			}
			return hasPrefix(client, bucket, folderKey(key));
		} catch (AmazonClientException e) {
			throw error(e);
		}
	}

	public static long getObjectSize(AmazonS3 client, String bucket, String key) throws FMEServerException {
		try {
			return client.getObjectMetadata(bucket, key).getContentLength();
		} catch (AmazonClientException e) {
			throw error(e);
		}
	}

	public static IFMEFileInfo getFileInfo(AmazonS3 client, String bucket, String folder, String path) throws FMEServerException {
		String key = getS3Key(folder, path);
		try {
			if (!key.isEmpty() && !key.endsWith("/") && client.doesObjectExist(bucket, key)) {
				ObjectMetadata metadata = client.getObjectMetadata(bucket, key);
				return new FMEFileInfo(new FMEPath(path), FMEFileType.FILE, metadata.getContentLength(), metadata.getLastModified());
			}
			if (key.isEmpty() ? client.doesBucketExistV2(bucket) : hasPrefix(client, bucket, folderKey(key))) {
				return new FMEFileInfo(new FMEPath(path), FMEFileType.DIR, 0, null);
			}
		} catch (AmazonClientException e) {
			throw error(e);
		}
		throw new FMEServerException(FMEServerExceptionType.NOT_FOUND, "The path \"" + path + "\" does not exist in the bucket \"" + bucket + "\"");
	}

	/** The folders and files directly in a folder. */
	public static List<IFMEFileInfo> listFileInfos(AmazonS3 client, String bucket, String folder, String path) throws FMEServerException {
		String prefix = folderKey(getS3Key(folder, path));
		String parent = new FMEPath(path).getAbsolutePath();
		List<IFMEFileInfo> infos = new ArrayList<IFMEFileInfo>();
		try {
			ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket).withPrefix(prefix).withDelimiter("/");
			ListObjectsV2Result result;
			do {
				result = client.listObjectsV2(request);
				for (String common : result.getCommonPrefixes()) {
					infos.add(new FMEFileInfo(new FMEPath(parent, name(common)), FMEFileType.DIR, 0, null));
				}
				for (S3ObjectSummary summary : result.getObjectSummaries()) {
					if (!summary.getKey().equals(prefix)) {
						infos.add(new FMEFileInfo(new FMEPath(parent, name(summary.getKey())), FMEFileType.FILE, summary.getSize(), summary.getLastModified()));
					}
				}
				request.setContinuationToken(result.getNextContinuationToken());
			} while (result.isTruncated());
		} catch (AmazonClientException e) {
			throw error(e);
		}
		return infos;
	}

	public static void make(AmazonS3 client, String bucket, String key) throws FMEServerException {
		try {
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(0);
			client.putObject(bucket, folderKey(key), new ByteArrayInputStream(new byte[0]), metadata);
		} catch (AmazonClientException e) {
			throw error(e);
		}
	}

	private static List<String> keysUnder(AmazonS3 client, String bucket, String prefix) {
		List<String> keys = new ArrayList<String>();
		ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket).withPrefix(prefix);
		ListObjectsV2Result result;
		do {
			result = client.listObjectsV2(request);
			for (S3ObjectSummary summary : result.getObjectSummaries()) {
				keys.add(summary.getKey());
			}
			request.setContinuationToken(result.getNextContinuationToken());
		} while (result.isTruncated());
		return keys;
	}

	/** false when there is nothing to delete, or a folder holding more than its marker and not deleted recursively. */
	public static boolean delete(AmazonS3 client, String bucket, String key, boolean recursive) throws FMEServerException {
		try {
			if (!key.endsWith("/") && client.doesObjectExist(bucket, key)) {
				client.deleteObject(bucket, key);
				return true;
			}
			String prefix = folderKey(key);
			List<String> keys = keysUnder(client, bucket, prefix);
			if (keys.isEmpty() || (!recursive && !(keys.size() == 1 && keys.get(0).equals(prefix)))) {
				return false;
			}
			for (String doomed : keys) {
				client.deleteObject(bucket, doomed);
			}
			return true;
		} catch (AmazonClientException e) {
			throw error(e);
		}
	}

	public static void copy(AmazonS3 client, String bucketSrc, String keySrc, String bucketDest, String keyDest) throws FMEServerException, InterruptedException {
		TransferManager transfers = TransferManagerBuilder.standard().withS3Client(client).build();
		try {
			boolean intoFolder = keyDest.isEmpty() || keyDest.endsWith("/") || hasPrefix(client, bucketDest, folderKey(keyDest));
			String target = intoFolder ? folderKey(keyDest) + name(keySrc) : keyDest;
			if (!keySrc.endsWith("/") && client.doesObjectExist(bucketSrc, keySrc)) {
				transfers.copy(bucketSrc, keySrc, bucketDest, target).waitForCompletion();
				return;
			}
			String prefix = folderKey(keySrc);
			List<String> keys = keysUnder(client, bucketSrc, prefix);
			if (keys.isEmpty()) {
				throw new FMEServerException(FMEServerExceptionType.NOT_FOUND, "The key \"" + keySrc + "\" does not exist in the bucket \"" + bucketSrc + "\"");
			}
			for (String key : keys) {
				transfers.copy(bucketSrc, key, bucketDest, folderKey(target) + key.substring(prefix.length())).waitForCompletion();
			}
		} catch (AmazonClientException e) {
			throw error(e);
		} finally {
			transfers.shutdownNow(false);
		}
	}

	public static void move(AmazonS3 client, String bucketSrc, String keySrc, String bucketDest, String keyDest) throws FMEServerException, InterruptedException {
		copy(client, bucketSrc, keySrc, bucketDest, keyDest);
		delete(client, bucketSrc, keySrc, true);
	}

	/** Stores the stream as the object; it is spooled to a temporary file first so that its length is known. */
	public static void upload(AmazonS3 client, String bucket, String key, InputStream in) throws FMEServerException {
		File spool = null;
		try {
			spool = File.createTempFile("s3upload", ".tmp");
			Files.copy(in, spool.toPath(), StandardCopyOption.REPLACE_EXISTING);
			client.putObject(bucket, key, spool);
		} catch (IOException e) {
			throw new FMEServerException(FMEServerExceptionType.GENERAL, e);
		} catch (AmazonClientException e) {
			throw error(e);
		} finally {
			if (spool != null) {
				spool.delete();
			}
		}
	}

	public static void download(AmazonS3 client, String bucket, String key, OutputStream out) throws IOException {
		try (S3Object object = client.getObject(bucket, key); InputStream in = object.getObjectContent()) {
			byte[] buffer = new byte[65536];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} catch (AmazonClientException e) {
			throw new IOException("Cannot read the key \"" + key + "\" of the bucket \"" + bucket + "\": " + e.getMessage(), e);
		}
	}
}
