package COM.elrolix.fmewebservices;

import COM.elrolix.fmeserver.encryption.FMEEncryptionException;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyAccessorFile;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;

/**
 * Process-wide singleton obtained through getNamedConnectionEnv. It holds the installation root,
 * proxy settings, logger and encryption key files.
 */
public class FMENamedConnectionEnv
{
	/**
	 * setInstallationRoot must be called with a non-empty root first. The manager is created once
	 * under lock_.
	 */
	public IFMENamedConnectionManager getFMENamedConnectionManager() throws FMEWebServiceException
	{
		if (namedConnMgr_ == null) {
			synchronized(lock_) {
				if (installationRoot_.length() == 0) {
					throw new FMEWebServiceException(929018, new String[]{ "no installation root specified" });
				}
				if (namedConnMgr_ == null) {
					namedConnMgr_ = new FMENamedConnectionManager();
				}
			}
		}
		return namedConnMgr_;
	}


	/**
	 * Errors from close are ignored. The manager is dropped either way, so the next get creates a
	 * new one.
	 */
	public void closeFMENamedConnectionManager() {
		synchronized(lock_) {
			if (namedConnMgr_ != null) {
				try {
					namedConnMgr_.close();
				} catch (Exception e) {}
				namedConnMgr_ = null;
			}
		}
	}


	public static FMENamedConnectionEnv getNamedConnectionEnv() {
		if (env_ == null) {
			synchronized(lock_) {
				if (env_ == null) {
					env_ = new FMENamedConnectionEnv();
				}
			}
		}
		return env_;
	}


	/**
	 * Each call also replaces the system web services object.
	 */
	public void setInstallationRoot( String root ) {
		installationRoot_ = root;
		systemWebServices_ = new FMESystemWebServices();
	}


	public String getInstallationRoot() {
		return installationRoot_;
	}


	public FMESystemWebServices getSystemWebServices() {
		return systemWebServices_;
	}


	public void setFormatFamilyResourceDirectories(Collection<String> dirs) {
		formatFamilyDirs_.clear();
		formatFamilyDirs_.addAll(dirs);
	}


	/**
	 * With no directories set, a single default is derived and kept in the list. For example, a
	 * root "/opt/fme" gives "/opt/fme/metafile". A root already ending in the separator gets no
	 * second one. The live collection is returned.
	 */
	public Collection<String> formatFamilyDirectories()
	{
		if (formatFamilyDirs_.isEmpty() && installationRoot_ != null) {
			if (installationRoot_.endsWith(File.separator)) {
				formatFamilyDirs_.add(installationRoot_ + "metafile");
			}
			else {
				formatFamilyDirs_.add(installationRoot_ + File.separatorChar + "metafile");
			}
		}
		return formatFamilyDirs_;
	}


	/**
	 * The auth context is built only for a non-empty scheme. The scheme must be exactly "NTLM",
	 * "Basic" or "Digest". Any other scheme leaves the context null.
	 */
	public void setUseSystemProxy(boolean useSystemProxy, String userName, String password, String authScheme) {
		useSystemProxy_ = useSystemProxy;
		proxyAuth_ = null;
		if (authScheme != null && authScheme.length() > 0) {

			proxyAuth_ = HttpClientContext.create();
			proxyAuth_.setCredentialsProvider(new BasicCredentialsProvider());

			Registry<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create()
					.register("NTLM", new NTLMSchemeFactory())
					.register("Basic", new BasicSchemeFactory())
					.register("Digest", new DigestSchemeFactory())
					.build();
			proxyAuth_.setAuthSchemeRegistry(authSchemeRegistry);

			CredentialsProvider credsProvider = proxyAuth_.getCredentialsProvider();

			if (authScheme != null && authScheme.length() > 0) {
				Credentials credentials = null;
				if (authScheme.equals("NTLM")) {
					// Credentials come from "user:password", for example "bob" and "pw" give
					// "bob:pw". HttpClient splits this at the first colon, so a user name
					// containing ':' is cut short.
					credentials = new NTCredentials(userName + ":" + password);
				}
				else if (authScheme.equals("Basic") || authScheme.equals("Digest")) {
					credentials = new UsernamePasswordCredentials(userName + ":" + password);
				}
				else {
					proxyAuth_ = null;
					return;
				}
				// These credentials apply to any host, port and realm, but only for the chosen
				// scheme.
				credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM,
						authScheme), credentials);
			}
		}
	}


	public boolean getUseSystemProxy() {
		return useSystemProxy_;
	}


	public HttpClientContext getProxyAuth() {
		return proxyAuth_;
	}


	public void setProxyOverloadCallback(IFMENetworkProxyMap map) {
		proxyOverloads_ = map;
	}


	public IFMENetworkProxyMap getProxyOverloadCallback() {
		return proxyOverloads_;
	}


	public IFMELogger getLogger()
	{
		return logger_;
	}


	public void setLogger( IFMELogger logger )
	{
		logger_ = logger;
	}


	public void setPublicEncryptionFile(String file, String password) {
		synchronized(lock_) {
			publicEncryptionFile_ = file;
			if (password == null) { // Null strings not allowed
				publicEncryptionFilePassword_ = "";
			}
			else {
				publicEncryptionFilePassword_ = password;
			}
			
			// Drop the cached accessor so the next getKeyForOwner reloads from the new file.
			publicKeyAccessor_ = null;
		}
	}

	String getPublicEncryptionFile() {
		return publicEncryptionFile_;
	}

	String getPublicEncryptionFilePassword() {
		return publicEncryptionFilePassword_;
	}
	
	public void setPrivateEncryptionFile(String file, String password) {
		synchronized(lock_) {
			privateEncryptionFile_ = file;
			if (password == null) { // Null strings not allowed
				privateEncryptionFilePassword_ = "";
			}
			else {
				privateEncryptionFilePassword_ = password;
			}
			
			// Drop the cached accessor so the next getKeyForOwner reloads from the new file.
			privateKeyAccessor_ = null;
		}
	}

	String getPrivateEncryptionFile() {
		return privateEncryptionFile_;
	}

	String getPrivateEncryptionFilePassword() {
		return privateEncryptionFilePassword_;
	}
	
	/**
	 * A null or empty owner selects the public key file, and any other owner the private one. Each
	 * accessor is created on first use under lock_ and cached until its file is set again. A load
	 * failure reports the file path.
	 */
	public IFMEEncryptionKeyAccessor getKeyForOwner(String owner) throws FMEWebServiceException {
		boolean publicKey = ((owner == null) || (owner.isEmpty()));
		synchronized(lock_) {
			if (publicKey) {
				if (publicKeyAccessor_ == null) {
					try {
						publicKeyAccessor_ = new FMEEncryptionKeyAccessorFile(publicEncryptionFile_, publicEncryptionFilePassword_);
					} catch (FMEEncryptionException e) {
						throw new FMEWebServiceException(930959, new String[]{publicEncryptionFile_});
					}
				}
				return publicKeyAccessor_;
			}
			else {
				if (privateKeyAccessor_ == null) {
					try {
						privateKeyAccessor_ = new FMEEncryptionKeyAccessorFile(privateEncryptionFile_, privateEncryptionFilePassword_);
					} catch (FMEEncryptionException e) {
						throw new FMEWebServiceException(930960, new String[]{privateEncryptionFile_});
					}
				}
				return privateKeyAccessor_;
			}
		}
	}

	private FMENamedConnectionEnv() {}


	private String installationRoot_;
	private Collection<String> formatFamilyDirs_ = new ArrayList<String>();
	private IFMENamedConnectionManager namedConnMgr_ = null;
	private boolean useSystemProxy_;
	private HttpClientContext proxyAuth_ = null;
	private IFMENetworkProxyMap proxyOverloads_;
	FMESystemWebServices systemWebServices_;
	private String publicEncryptionFile_ = "";
	private String publicEncryptionFilePassword_ = "";
	private String privateEncryptionFile_ = "";
	private String privateEncryptionFilePassword_ = "";
	private IFMEEncryptionKeyAccessor publicKeyAccessor_ = null;
	private IFMEEncryptionKeyAccessor privateKeyAccessor_ = null;
	/**
	 * Class-wide monitor shared by both lazy singletons and the key accessor caches.
	 */
	private static Integer lock_ = new Integer(0);
	private static FMENamedConnectionEnv env_;
	private IFMELogger logger_;

	{
		// Default logger for every instance. setLogger replaces it.
		logger_ = new FMEEngineLogger();
	}
}
