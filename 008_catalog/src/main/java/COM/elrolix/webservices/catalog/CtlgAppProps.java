package COM.elrolix.webservices.catalog;

import COM.elrolix.webservices.utility.GenericServiceProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Utility singleton class to expose application configuration. Parses the
 * configuration key-value pairs and exposes constants and configuration items
 * for use by the app. Also derives the server URL from the host when it is not
 * configured.
 */
public class CtlgAppProps extends GenericServiceProperties implements IFMECatalogConstants
{
	private static final long serialVersionUID = -6668969245937628501L;

	/**
	 * Configured catalog connection type
	 */
	public final CatalogConnectionTypes ctype;
	/**
	 * FME Server URL, defaulting to the configured host
	 */
	public final String url;
	
	public enum CatalogConnectionTypes
	{
		fmepedia,
		direct,
		web,
	}

	// Singleton.
	private CtlgAppProps(Properties props) {
		// The string passed to the superclass is used there as given. The host field read below is
		// inherited, so it is only used after this call.
		super(props, "clients.fmecatalog.fmecatalog");

		// The key is optional and defaults to web. A value that is present must match a constant
		// name exactly, including case, or valueOf throws IllegalArgumentException.
		ctype	 = CatalogConnectionTypes.valueOf(props.getProperty(kConfConnectionType, CatalogConnectionTypes.web.name()));
		url = props.getProperty(kConfFMEServerURL, "http://" + host);
		// The instance is kept, not copied, so changes made through getProperties show up here.
		properties_ = props;
	}

	public Properties getProperties() { return this.properties_; }
	private Properties properties_;

	/**
	 * Creates an instance of the class from a stream.
	 * 
	 * @param is stream holding the properties
	 * @return the new instance
	 * @throws IOException if the stream cannot be read
	 */
	public static CtlgAppProps createInstance(InputStream is) throws IOException
	{
		Properties props = new Properties();
		// A null stream makes load throw NullPointerException.
		props.load(is);

		CtlgAppProps res = new CtlgAppProps(props);

		return res;
	}

	/**
	 * Sets the properties as an attribute of the servlet context. Throws an
	 * IllegalStateException if one is already set.
	 * 
	 * @param ctx servlet context
	 * @param configProps properties to store
	 */
	public static void setInstance(ServletContext ctx, CtlgAppProps configProps)
	{
		Object singleton = ctx.getAttribute(CtlgAppProps.class.getName());

		// Only one instance may be stored per context. A second call throws and leaves the first
		// in place.
		if (singleton != null)
		{
			throw new IllegalStateException(
			    "Singleton already set on servlet context");
		}

		ctx.setAttribute(CtlgAppProps.class.getName(), configProps);
	}

	/**
	 * Gets the singleton instance. It is an attribute of the servlet context.
	 * 
	 * @param ctx servlet context
	 * @return the stored instance, or null if none is set
	 */
	public static CtlgAppProps getInstance(ServletContext ctx)
	{
		// Returns null before setInstance runs, or when startup failed to load the file.
		return (CtlgAppProps) ctx.getAttribute(CtlgAppProps.class.getName());
	}
}
