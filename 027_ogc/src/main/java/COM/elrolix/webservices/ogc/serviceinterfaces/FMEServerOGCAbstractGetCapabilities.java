package COM.elrolix.webservices.ogc.serviceinterfaces;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.util.ArrayList;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class that retrieves the capabilities common to most OGC Services.
 */
public abstract class FMEServerOGCAbstractGetCapabilities implements IFMEServerOGCConstants, IFMEServerOGCOperationService
{

	/**
	 * This method will need to be implemented by every extension of  this class, since 
	 * different services have different format for presenting themselves.
	 */
	@Override
	public abstract IFMEServerOGCResponse execute(IFMEServerOGCRequest request) throws FMEServerOGCException;

	/**
	 * This method will need to be implemented by every extension of  this class, since 
	 * different services have different names.
	 */
	@Override
	public abstract String getServiceName() throws FMEServerOGCException;

	/**
	 * This method will need to be implemented by every extension of  this class, since 
	 * different services support different versions.
	 */
	@Override
	public abstract ArrayList<String> getVersions() throws FMEServerOGCException;

	/**
	 * This method will need to be implemented by every extension of  this class, since 
	 * different services have different capabilities.
	 */
	@Override
	public abstract void appendOperationMetadata(Element operationsMetadata, IFMEServerOGCRequest request, Document doc) throws FMEServerOGCException;


	/**
	 * This method will need to be implemented by every extension of  this class.
	 * Returns the description fo a particular service. Values the capabilities order map and the ogc service IDs.
	 * 
	 * @return The description of the service.
	 */
	@Override
	public abstract String getDescription();
	
	/**
	 * This method will need to be implemented by every extension of  this class.
	 * Returns the name of a particular service. Values the capabilities order map and the ogc service IDs.
	 * 
	 * @return The name of the service.
	 */
	@Override
	public abstract String getName();
		
	/***
	 * This method retrieves the root element along with its attributes 
	 */
	public abstract Element createRoot(Document doc);

	/**
	 * This method creates the content section of the GetCapabilities xml.
	 * 
	 * @param request  an IFMEServerOGCRequest object which details the parameters of the
	 *                 request.  Needed in order to know what repository and workspace to access.
	 * @param doc      Document object the content section will be added to.
	 * @return The Element Object representing the content section of the Get Capabilities xml
	 * @throws FMEServerOGCException throws an FMEServerOGCException when there is an error looking trying to access the 
	 *                               workspace specified in an IFEMServerRequest object
	 */

	public Element createContentsSection(IFMEServerOGCRequest request, Document doc) throws FMEServerOGCException {
		Element contence = doc.createElement("Contents");

		try {
			// Each call opens a new server session, passing "WMS" as the last argument. It is
			// disconnected in the finally block.
			IFMEServerSession serverSession = FMEServerOGCUtils.createFMEServerSession(request.getFMEServerName(), request.getFMEServerPort(), request.getUserName(), request.getPassword(), request.getSessionConfigs(), "WMS");
			try {

			IFMERepositoryManager repoManager = serverSession.getRepositoryManager();
			String repositoryName = request.getRepository();
			String workspaceName = request.getWorkspace();
			IFMERepository repo = repoManager.getRepository(repositoryName);
			IFMEWorkspace workspace = repo.getWorkspace(workspaceName);

			// One CoverageSummary is written per feature type of every destination dataset.
			// Datasets with no feature types add nothing.
			for (IFMEDataset destDataset : workspace.getDestinationDatasets()) {
				for (IFMEFeatureType destFeature : destDataset.getFeatureTypes()) {
					// The Identifier will be the name of the feature type
					String title = destFeature.getName();
					String metadata = "http://your.url.com";
					String description = destFeature.getDescription();
					// The bounding box values are fixed strings and are not read from the feature
					// type.
					String bboxNorth = "+180";
					String bboxSouth = "-180";
					String bboxEast = "-90";
					String bboxWest = "+90";

					Element coverageSummay = doc.createElement("CoverageSummary");
					contence.appendChild(coverageSummay);

					coverageSummay.appendChild(FMEServerOGCUtils.createTextElement("ows:Title", title, doc));
					coverageSummay.appendChild(FMEServerOGCUtils.createTextElement("ows:Abstract", description, doc));
					coverageSummay.appendChild(FMEServerOGCUtils.createTextElement("ows:Metadata", metadata, doc));

					Element bbox = doc.createElement("ows:WGS84BoundingBox");
					coverageSummay.appendChild(bbox);

					// With the values above, the lower corner is "-180 -90" and the upper corner
					// is "+180 +90".
					bbox.appendChild(FMEServerOGCUtils.createTextElement("ows:LowerCorner", bboxSouth + " " + bboxEast, doc));
					bbox.appendChild(FMEServerOGCUtils.createTextElement("ows:UpperCorner", bboxNorth + " " + bboxWest, doc));

					coverageSummay.appendChild(FMEServerOGCUtils.createTextElement("Identifier", title, doc));
				}
			}

			// For example, three destination datasets produce three identical EPSG:4326
			// SupportedCRS elements.
			for (int i = 0; i < workspace.getDestinationDatasets().size(); i++) {
				// One fixed CRS entry per destination dataset
				String coordSystem = "EPSG:4326";
				contence.appendChild(FMEServerOGCUtils.createTextElement("SupportedCRS", coordSystem, doc));
			}

			// A single SupportedFormat is written for the whole workspace, after all CRS entries.
			// Children of Contents keep the append order: summaries, then CRS entries, then
			// format.
			String mimetype = FMEServerOGCUtils.getMimeType(workspace);

			contence.appendChild(FMEServerOGCUtils.createTextElement("SupportedFormat", mimetype, doc));

			} finally {
				serverSession.disconnect();
			}
		} catch (FMEServerException e) {
			// Wrapping through this constructor keeps authentication and authorization failures
			// under their own OGC codes.
			throw new FMEServerOGCException(e);
		}

		return contence;
	}

	/**
	 * This method creates the service provider section of the GetCapabilities xml
	 * 
	 * @param doc  Document object the service provider section will be added to.
	 * @return The Element Object representing the service provider section of the Get Capabilities xml
	 */
	public Element createServiceProviderSection(Document doc) {
		// Create ServiceProvider section

		Element serviceProviderSection = doc.createElement("ows:ServiceProvider");
		serviceProviderSection.appendChild(FMEServerOGCUtils.createTextElement("ows:ProviderName", "Example Provider", doc));
		serviceProviderSection.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode("ows:ProviderSite", "xlink:href", "www.provider.example", doc));

		Element serviceContact = doc.createElement("ows:ServiceContact");
		serviceProviderSection.appendChild(serviceContact);

		serviceContact.appendChild(FMEServerOGCUtils.createTextElement("ows:IndividualName", "Example Provider Inc.", doc));
		serviceContact.appendChild(FMEServerOGCUtils.createTextElement("ows:PositionName", "Example Provider Inc.", doc));

		Element contactInfo = doc.createElement("ows:ContactInfo");
		serviceContact.appendChild(contactInfo);

		Element phone = doc.createElement("ows:Phone");
		contactInfo.appendChild(phone);

		phone.appendChild(FMEServerOGCUtils.createTextElement("ows:Voice", "1-555-555-0100", doc));
		phone.appendChild(FMEServerOGCUtils.createTextElement("ows:Facsimile", "1-555-555-0101", doc));

		Element address = doc.createElement("ows:Address");
		contactInfo.appendChild(address);

		address.appendChild(FMEServerOGCUtils.createTextElement("ows:City", "Exampleville", doc));
		address.appendChild(FMEServerOGCUtils.createTextElement("ows:PostalCode", "A1A 1A1", doc));
		address.appendChild(FMEServerOGCUtils.createTextElement("ows:Country", "Exampleland", doc));
		address.appendChild(FMEServerOGCUtils.createTextElement("ows:ElectronicMailAddress", "info@provider.example", doc));

		contactInfo.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode("ows:OnlineResource", "xlink:href", "http://provider.example/about/contact", doc));

		contactInfo.appendChild(FMEServerOGCUtils.createTextElement("ows:HoursOfService", "24x7", doc));
		contactInfo.appendChild(FMEServerOGCUtils.createTextElement("ows:ContactInstructions", "none", doc));

		serviceContact.appendChild(FMEServerOGCUtils.createTextElement("ows:Role", "Developer", doc));

		return serviceProviderSection;
	}

	/**
	 * This method creates the Operation Metadata section of the GetCapabilities xml
	 * 
	 * @param elementName  name of the operations metadata element (e.g., OperationsMetadata or ows:OperationsMetadata)
	 * @param doc          Document object the operations metadata section will be added to.
	 * @param request      an IFMEServerOGCRequest object that contains information regarding the request
	 * @param context      Context of the OSGi bundle that receive the request
	 * @return an Element Object representing the operations metadata section of the Get Capabilities xml
	 * @throws FMEServerOGCException throws an FMEServerOGCException when there is an error creating the operations metadata section
	 */
	public Element createOperationMetadataSection(String elementName, Document doc, IFMEServerOGCRequest request, BundleContext context) throws FMEServerOGCException
	{
		// Create the operations metadata element
		Element operationsMetadata = doc.createElement(elementName);

		try
		{
			// A null filter returns every registered operation service. The name check further
			// down keeps only those belonging to this service.
			ServiceReference [] sr = context.getAllServiceReferences(IFMEServerOGCOperationService.class.getName(), null);
			Map<String, Integer> capabilitiesOrder = FMEServerOGCUtils.getOGCCapabilitiesOrder(getServiceName());

			// A null order map means this service has no fixed order, so operations are appended
			// in registry order.
			if (capabilitiesOrder == null)
			{
				appendOperationsMetadata(sr, context, request, operationsMetadata, doc);
			}
			else
			{
				appendOperationsMetadata (sr, context, request, operationsMetadata, doc, capabilitiesOrder);
			}
		}
		catch (InvalidSyntaxException e)
		{
			throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.NoApplicableCode, "Cannot search for OGC Operaitons because there is a problem with the interface syntax. Please restart your server and try again.");
		}
	
		return operationsMetadata;
	}
	
	/**
	 * Appends a node to the operations metadata for each operation that supports the specified service. 
	 * 
	 * @param sr              service reference object which contains the implementers of the IFMEOGCOperationService interface
	 * @param context         Context of the OSGi bundle that receive the request
	 * @param request         an IFMEServerOGCRequest object that contains information regarding the request
	 * @param operationsMetadata Element that represents the OperationMetadata section
	 * @param doc             Document object the operations metadata section will be added to.
	 * @throws InvalidSyntaxException  throws an InvalidSyntaxException when there is a problem with the context
	 * @throws FMEServerOGCException   throws an FMEServerOGCException when there is an error creating the operations metadata section
	 */
	private void appendOperationsMetadata (ServiceReference [] sr, BundleContext context, IFMEServerOGCRequest request, Element operationsMetadata, Document doc) throws InvalidSyntaxException, FMEServerOGCException
	{
		for (ServiceReference serviceRef : sr)
		{
			IFMEServerOGCOperationService service = (IFMEServerOGCOperationService) context.getService(serviceRef);
				
			// Service names are compared ignoring case, so "wfs" and "WFS" match.
			if (this.getServiceName().equalsIgnoreCase(service.getServiceName()))
			{						
				doAppendOperationMetadata(service, request, operationsMetadata, doc);
			}
		}
	}
	
	/**
	 * Appends a node to the operations metadata for each operation that supports the specified service in the 
	 * specifed order. 
	 * 
	 * @param sr               service reference object which contains the implementers of the IFMEOGCOperationService interface
	 * @param context          Context of the OSGi bundle that receive the request
	 * @param request          an IFMEServerOGCRequest object that contains information regarding the request
	 * @param operationsMetadata  Element that represents the OperationMetadata section
	 * @param doc              Document object the operations metadata section will be added to.
	 * @param capabilitiesOrder  map of and index for all the operations that specifies the order in which they should be written 
	 *                         to the Operation Meta data section of the ogc services. Any operations that are not in the map
	 *                         are apended after the operations that are. 
	 * @throws InvalidSyntaxException  throws an InvalidSyntaxException when there is a problem with the context
	 * @throws FMEServerOGCException   throws an FMEServerOGCException when there is an error creating the operations metadata section
	 */
	private void appendOperationsMetadata (ServiceReference [] sr, BundleContext context, IFMEServerOGCRequest request, Element operationsMetadata, Document doc, Map<String, Integer> capabilitiesOrder) throws InvalidSyntaxException, FMEServerOGCException
	{
		// The array has one slot per order map entry plus one per service reference, enough to hold every matching service.
		IFMEServerOGCOperationService [] orderedCapabilities = new IFMEServerOGCOperationService [sr.length + capabilitiesOrder.size()];
		// Slots below the map size are reserved for listed operations. Example: with 3 entries in
		// the order map, listed operations take their mapped slots 0 to 2, and unlisted matches
		// take slots 3, 4 and onward in registry order.
		int unorderedIndex = capabilitiesOrder.size();
	
		for (ServiceReference serviceRef : sr)
		{
			IFMEServerOGCOperationService service = (IFMEServerOGCOperationService) context.getService(serviceRef);
			
			if (this.getServiceName().equalsIgnoreCase(service.getServiceName()))
			{						
				// The lookup key is the operation's getName value, not its service name.
				Integer index = capabilitiesOrder.get(service.getName());
				int intValue;
				if (index != null)
				{
					intValue = index.intValue();
				}
				else
				{
					intValue = unorderedIndex;
					unorderedIndex++;
				}
				
				orderedCapabilities[intValue] = service;
			}
		}
	
		for (IFMEServerOGCOperationService capability : orderedCapabilities)
		{
			if (capability == null)
			{
				// Empty slots are skipped, so every filled slot is written in order.
				continue;
			}
				
			doAppendOperationMetadata(capability, request, operationsMetadata, doc);
		}
	}
		
	private void doAppendOperationMetadata (IFMEServerOGCOperationService service, IFMEServerOGCRequest request, Element operationsMetadata, Document doc) throws FMEServerOGCException
	{
		// setVersion changes the state of the service object itself. It must run before
		// appendOperationMetadata so the metadata is built for the version matched against the
		// request.
		String requestVersion = request.getVersion();
		ArrayList<String> supportedVersions = service.getVersions();
		String matchedVersion = FMEServerOGCUtils.getMatchedOGCVersion(supportedVersions, requestVersion);
		service.setVersion(matchedVersion);
		
		service.appendOperationMetadata(operationsMetadata, request, doc);
	}
}
