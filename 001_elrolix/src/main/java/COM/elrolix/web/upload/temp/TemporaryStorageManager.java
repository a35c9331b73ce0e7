package COM.elrolix.web.upload.temp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Temporary files of one owner in one web application, grouped in namespaces.
 * <p>
 * Layout on disk, under the program's data folder:
 * {@code data/temp/<context>/<owner id>/<store>/<namespace>/<resource ID>/<name>}, where
 * {@code <store>} is a folder unique to this manager, so managers of the same owner never share
 * files. Names are kept as they are where they are safe file names, other characters are
 * %-escaped. A resource is named to clients by its URI,
 * {@code tempstore://<namespace>/<resource ID>/<name>}, which only its own manager resolves.
 *
 * @param <T> the type of the value resources are made with (e.g. their time to live)
 */
public class TemporaryStorageManager<T> {

	/** The folder of all temporary stores, relative to the program's working folder. */
	static final File kRoot = new File("data", "temp");

	static final String kScheme = "tempstore";

	private static final Pattern kPattern_URI = Pattern.compile("^" + kScheme + "://([^/]+)/(\\d+)/([^/]+)$");

	private final IFactory<T> factory_;
	private final File dir_;
	private final Map<String, StorageNamespace<T>> namespaces_ = new HashMap<String, StorageNamespace<T>>();
	private final Map<String, UniqueResource<T>> resources_ = new ConcurrentHashMap<String, UniqueResource<T>>();
	private long lastID_;

	/**
	 * @param factory makes the namespaces and resources
	 * @param sContextName the web application (e.g. its context path)
	 * @param sID the owner (user, token or container name)
	 */
	protected TemporaryStorageManager(IFactory<T> factory, String sContextName, String sID) {
		factory_ = factory;
		File parent = new File(new File(kRoot, encode(contextOf(sContextName))), encode(sID));
		try {
			if (!parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory())
				throw new IOException("Cannot create the temporary storage folder " + parent);
			dir_ = Files.createTempDirectory(parent.toPath(), "store").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static String contextOf(String sContextName) {
		String s = sContextName == null ? "" : sContextName;
		while (s.startsWith("/"))
			s = s.substring(1);
		return s.isEmpty() ? "ROOT" : s;
	}

	/** This manager's own folder. */
	public File getDirectory() {
		return dir_;
	}

	/**
	 * Whether the text is a temporary storage URI (tempstore://namespace/ID/name).
	 */
	public static boolean canHandle(String sProposedURI) {
		return sProposedURI != null && kPattern_URI.matcher(sProposedURI).matches();
	}

	/**
	 * The file of one of this manager's resources named by its URI.
	 * @throws IllegalArgumentException when the URI names no existing resource of this manager
	 */
	public File findResourceFile(String sProposedURI) {
		Matcher m = kPattern_URI.matcher(sProposedURI == null ? "" : sProposedURI);
		if (!m.matches())
			throw new IllegalArgumentException("'" + sProposedURI + "' is not a temporary storage URI");
		UniqueResource<T> resource = resources_.get(key(decode(m.group(1)), Long.parseLong(m.group(2)), decode(m.group(3))));
		if (resource == null || !resource.getFile().exists())
			throw new IllegalArgumentException("'" + sProposedURI + "' is no temporary resource in this scope");
		return resource.getFile();
	}

	/**
	 * A new resource (with a new ID) of the given name in the namespace; its folder exists, its
	 * file not yet.
	 */
	public UniqueResource<T> acquireResource(String sNamespace, String sName) throws IOException {
		return acquireResource(sNamespace, sName, null);
	}

	public UniqueResource<T> acquireResource(String sNamespace, String sName, T param) throws IOException {
		StorageNamespace<T> ns = namespace(sNamespace);
		long nID;
		synchronized (this) {
			do {
				nID = ++lastID_;
			} while (new File(ns.getDirectory(), Long.toString(nID)).exists());
		}
		return register(factory_.createUniqueResource(ns, sName, nID, param));
	}

	/**
	 * The resource of the given ID made again (e.g. with a new value); an existing file is
	 * deleted so it can be written anew.
	 */
	public UniqueResource<T> replaceResource(String sNamespace, String sName, long nID) throws IOException {
		return replaceResource(sNamespace, sName, nID, null);
	}

	public UniqueResource<T> replaceResource(String sNamespace, String sName, long nID, T param) throws IOException {
		StorageNamespace<T> ns = namespace(sNamespace);
		resources_.remove(key(sNamespace, nID, sName));
		UniqueResource<T> resource = factory_.createUniqueResource(ns, sName, nID, param);
		if (resource.getFile().exists() && !resource.getFile().delete())
			throw new IOException("Cannot replace " + resource.getFile());
		synchronized (this) {
			if (nID > lastID_)
				lastID_ = nID;
		}
		return register(resource);
	}

	/**
	 * Deletes the resource's file and forgets it.
	 * @return whether the resource was one of this manager's
	 */
	public boolean disposeOf(UniqueResource<?> resource) {
		// only the very object handed out: a replaced resource's old object no longer disposes
		if (!resources_.remove(key(resource.getNamespace(), resource.getID(), resource.getName()), resource))
			return false;
		deleteTree(resource.getFile().getParentFile());
		return true;
	}

	/**
	 * Releases the manager.
	 * @param bKeepFiles false deletes all its files (and its folder), true leaves them on disk
	 */
	public void destroy(boolean bKeepFiles) {
		resources_.clear();
		synchronized (namespaces_) {
			namespaces_.clear();
		}
		if (!bKeepFiles)
			deleteTree(dir_);
	}

	/** Called once a resource is handed out. */
	protected void created(UniqueResource<T> resource) {
	}

	private UniqueResource<T> register(UniqueResource<T> resource) throws IOException {
		File dir = resource.getFile().getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create the temporary storage folder " + dir);
		resources_.put(key(resource.getNamespace(), resource.getID(), resource.getName()), resource);
		created(resource);
		return resource;
	}

	private StorageNamespace<T> namespace(String sName) throws IOException {
		synchronized (namespaces_) {
			StorageNamespace<T> ns = namespaces_.get(sName);
			if (ns == null || !ns.getDirectory().isDirectory()) {
				ns = factory_.createStorageNamespace(this, sName);
				namespaces_.put(sName, ns);
			}
			return ns;
		}
	}

	private static String key(String sNamespace, long nID, String sName) {
		return sNamespace + '\u0000' + nID + '\u0000' + sName;
	}

	static URI createURI(String sNamespace, long nID, String sName) {
		return URI.create(kScheme + "://" + escape(sNamespace) + '/' + nID + '/' + escape(sName));
	}

	private static String escape(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Malformed temporary storage URI component '" + s + "'");
		}
	}

	/**
	 * The name as a single safe file name: letters, digits and " ._-()+,=@~" stay, other
	 * characters (path separators included) and the names "." and ".." are %-escaped.
	 */
	static String encode(String sName) {
		if (sName == null || sName.isEmpty())
			return "%00";
		StringBuilder sb = new StringBuilder();
		boolean bDots = sName.equals(".") || sName.equals("..");
		for (char ch : sName.toCharArray()) {
			if (!bDots && (Character.isLetterOrDigit(ch) || " ._-()+,=@~".indexOf(ch) >= 0)) {
				sb.append(ch);
			} else {
				try {
					for (byte b : String.valueOf(ch).getBytes("UTF-8"))
						sb.append('%').append(String.format("%02X", b & 0xFF));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return sb.toString();
	}

	static void deleteTree(File f) {
		if (f == null)
			return;
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}
}
