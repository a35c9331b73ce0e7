/*
 * Loads the service settings from a properties stream into an immutable object and shares one
 * instance per servlet context, stored as an attribute named after this class. Callers run
 * createInstance, then setInstance once; after that getInstance returns the object, and before it
 * getInstance returns null.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.webservices.utility.GenericServiceProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

public class AppProps extends GenericServiceProperties {
	private static final long serialVersionUID = -5203938605880274221L;
	
	public final File updir;
	public final String format;
	public final String codepage;	
	
    /**
     * Private constructor. Instantiation is controlled via the createInstance() method.
     */
	private AppProps(Properties props) {
		super(props, "clients.fmedataupload.fmedataupload");
		
		// UPLOAD_DIR is required: a missing key passes null to the File constructor, which throws
		// NullPointerException.
		this.updir      = new File(props.getProperty("UPLOAD_DIR"));
		this.format     = props.getProperty("DEFAULT_RESPONSE_FORMAT", "JSON");
		String codepage = props.getProperty("DEFAULT_ZIP_CODEPAGE", "");
		// An absent and an empty DEFAULT_ZIP_CODEPAGE both fall back to CP437.
		this.codepage   = codepage.isEmpty() ? "CP437" : codepage;
		
		// Construction fails when the inherited client id is unset.
		if (this.sec_client_id == null) throw new NullPointerException(resBundle.getMessage(IUploadMessages.kResMissConfigProp, new Object[] { "SECURITY_CLIENT_ID" } ));
	}

    public static AppProps createInstance(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		return new AppProps(props);
	}

	public static void setInstance(ServletContext ctx, AppProps props) {
		if (ctx.getAttribute(AppProps.class.getName()) != null) throw new IllegalStateException("Singleton already set on servlet context");
		ctx.setAttribute(AppProps.class.getName(), props);
	}

	public static AppProps getInstance(ServletContext ctx) {
		return (AppProps) ctx.getAttribute(AppProps.class.getName());
	}
}
