// Stands in for the core server's S3ClientCache: Amazon S3 clients kept per access key.
package COM.elrolix.fmeserver;

import java.util.HashMap;
import java.util.Map;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.utility.MessageLogger;

/**
 * One S3 client per access key, secret and proxy. A client reaches any bucket (global bucket
 * access from us-east-1) through the proxy when it is enabled, gives up connecting after five
 * seconds and retries once.
 */
public class S3ClientCache {
	private static final int kConnectTimeoutMillis = 5000;
	private static final int kSocketTimeoutMillis = 30000;

	private final Map<String, AmazonS3> clients_ = new HashMap<String, AmazonS3>();

	public S3ClientCache() {
	}

	public S3ClientCache(MessageLogger logger) {
	}

	public AmazonS3 getS3Client(String accessKeyID, String secretAccessKey, IFMEProxyConfig proxyConfig) {
		ClientConfiguration configuration = new ClientConfiguration().withConnectionTimeout(kConnectTimeoutMillis)
			.withSocketTimeout(kSocketTimeoutMillis).withMaxErrorRetry(1);
		String proxy = "";
		if (proxyConfig != null && proxyConfig.getIsProxyEnabled()) {
			configuration.setProxyHost(proxyConfig.getHost());
			configuration.setProxyPort(proxyConfig.getPort());
			configuration.setProxyProtocol("https".equalsIgnoreCase(proxyConfig.getScheme()) ? Protocol.HTTPS : Protocol.HTTP);
			if (proxyConfig.getNonProxyHosts() != null && !proxyConfig.getNonProxyHosts().isEmpty()) {
				configuration.setNonProxyHosts(String.join("|", proxyConfig.getNonProxyHosts()));
			}
			IFMEProxyCredentials credentials = proxyConfig.getAuthenticationCredentials();
			if (proxyConfig.getRequiresAuthentication() && credentials != null) {
				configuration.setProxyUsername(credentials.getUserName());
				try {
					configuration.setProxyPassword(credentials.getPassword());
				} catch (FMEServerException e) {
					throw new IllegalStateException("The proxy password cannot be read", e);
				}
			}
			proxy = proxyConfig.getScheme() + "://" + proxyConfig.getHost() + ":" + proxyConfig.getPort() + "|" + configuration.getNonProxyHosts()
				+ "|" + configuration.getProxyUsername() + "|" + configuration.getProxyPassword();
		}
		String key = accessKeyID + "\u0000" + secretAccessKey + "\u0000" + proxy;
		synchronized (clients_) {
			AmazonS3 client = clients_.get(key);
			if (client == null) {
				client = AmazonS3ClientBuilder.standard()
					.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKeyID == null ? "" : accessKeyID, secretAccessKey == null ? "" : secretAccessKey)))
					.withClientConfiguration(configuration).withRegion(Regions.US_EAST_1).withForceGlobalBucketAccessEnabled(Boolean.TRUE).build();
				clients_.put(key, client);
			}
			return client;
		}
	}
}
