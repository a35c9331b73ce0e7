package COM.elrolix.webservices.upload;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * Prefix the file path by this string to indicate the directory is a pre-archived
 * directory i.e. a directory that corresponds to an archive file.
 */
public class ArchImpl {
	/**
	 * The greedy group keeps inner underscores, so "__fmearch_a_b.zip_" yields "a_b.zip".
	 */
	private Pattern PTN_ARCH_DIR = Pattern.compile("^__fmearch_(.*)_$"); 
	private ServletContext ctx_ = null;

	public ArchImpl(ServletContext ctx) {
		this.ctx_ = ctx;
	}
	
	public boolean isArch(String sName) { 
		return PTN_ARCH_DIR.matcher(sName).matches();
	}
	
	/**
	 * Inverse of logical(). For example, "foo.zip" becomes "__fmearch_foo.zip_".
	 */
	public String arch(String sName) {
		return "__fmearch_" + sName  + "_";
	}
	
	/**
	 * Will strip the __fmearch prefix from the given component name
	 * and return the natural archive name
	 * For example: __fmearch_foo.zip_ becomes foo.zip
	 * 
	 * @param sArch
	 * @return
	 * @throws IllegalArgumentException
	 */
	public String logical(String sArch) throws IllegalArgumentException {
		Matcher m = PTN_ARCH_DIR.matcher(sArch);
		// The error message is read from AppProps, so AppProps must already be registered on this
		// context.
		if (m.matches()) return m.group(1);
		else throw new IllegalArgumentException(AppProps.getInstance(this.ctx_).resBundle.getMessage(IUploadMessages.kResInvalidArchPattern, new Object[0]));
	}
}
