package COM.elrolix.webservices.ogc.servlet.plugin;

import COM.elrolix.webservices.ogc.communication.impl.FMEServerOGCResponse;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The activator of a plug-in bundle that the folder watcher test drops into the plug-in folder: it
 * registers the operation SERVICE=PLUGIN&REQUEST=Version, which answers the Bundle-Version of the
 * bundle jar it came from.
 */
public class TestPluginActivator implements BundleActivator, IFMEServerOGCOperationService {

	private String bundleVersion;

	public void start(BundleContext context) throws Exception {
		bundleVersion = (String) context.getBundle().getHeaders().get("Bundle-Version");
		context.registerService(IFMEServerOGCOperationService.class.getName(), this, null);
	}

	public void stop(BundleContext context) throws Exception {
	}

	public String getName() {
		return "Version";
	}

	public String getDescription() {
		return "answers the version of its bundle";
	}

	public String getServiceName() {
		return "PLUGIN";
	}

	public ArrayList<String> getVersions() {
		return new ArrayList<String>(Collections.singletonList("1.0.0"));
	}

	public void setVersion(String version) {
	}

	public IFMEServerOGCResponse execute(IFMEServerOGCRequest request) throws FMEServerOGCException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element plugin = doc.createElement("Plugin");
			plugin.setAttribute("version", bundleVersion);
			doc.appendChild(plugin);
			IFMEServerOGCResponse response = new FMEServerOGCResponse();
			response.addDocument(doc);
			return response;
		} catch (ParserConfigurationException e) {
			throw new FMEServerOGCException(e.getMessage());
		}
	}

	public void appendOperationMetadata(Element operationsMetadata, IFMEServerOGCRequest request, Document doc) {
	}
}
