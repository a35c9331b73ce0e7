/*
 * Lists, downloads, uploads, replaces and deletes the resource files attached to one repository
 * item; the item name, type and repository come from the parent request. The constructor leaves
 * resourceName_ null for a collection URI and sets it for a single-resource URI, and each HTTP
 * method branches on that: GET lists or streams, PUT needs a name, POST needs none. Every upload
 * is first written to a file under java.io.tmpdir, which resolveTempFile checks stays inside that
 * directory. The file is then handed to the repository by path.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.IOUtils;

/**
 * Handles requests dealing with item resources. This includes listing,
 * getting, uploading, updating and deleting resources.
 * 
 */
public class RestItemResourceRequest extends RestRepositoryItemRequest {

	/**
	 * Null when the URI ends at the resource segment; otherwise it holds the single trailing name,
	 * including any response-format suffix.
	 */
	private String resourceName_ = null;

	/**
	 * Creates a new request handler. The URI Tokenizer provided should only have
	 * the pieces that were not already processed.
	 * 
	 * @param uriTokenizer
	 *            parsed request URI
	 * @param httpRequest
	 *            request to process
	 * @param parameters
	 *            parameters from the request
	 * @throws FMEWebServiceException
	 *             on errors
	 */
	public RestItemResourceRequest(RestURITokenizer uriTokenizer,
			HttpServletRequest httpRequest, Map<String, String> parameters)
			throws FMEWebServiceException {
		super(uriTokenizer, httpRequest, parameters);

		// Remove the "resource" element
		uriTokenizer.getNextPart();

		if (uriTokenizer.hasNextPart()) {
			// Only set resource name if there is a name in the URI
			resourceName_ = uriTokenizer.getNextPart();
			// The tokenizer holds a response-format extension apart from the part, so that suffix
			// is appended back and the resource name keeps it.
			if (uriTokenizer.hasRespFormatExt()) {
				resourceName_ += uriTokenizer.getSuffix();
			}

			// Anything after the resource name makes the URI invalid.
			if (uriTokenizer.hasNextPart()) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST);
			}
		}
	}

	@Override
	protected void doGet(IServiceResponse response)
			throws FMEWebServiceException {
		try {
			if (resourceName_ == null) {
				// Create response container
				RestResponse restResponse = new RestResponse(requestURI_,
						helper_.getToken());

				// Put in the parent
				RestResponseElement itemNameElement = new RestResponseElement(
						"item");
				itemNameElement.setName(itemName_);
				restResponse.addElement(itemNameElement);

				// Create a container (the resources element)
				RestResponseElement root = new RestResponseElement("resources");

				// Produce elements for all resources in the item
				ArrayList<IFMEResource> resources;
				// The repository is asked for the item according to its type. Any type other than
				// workspace, custom format, custom transformer or template is refused with a
				// message naming the item.
				if (itemType_ == IFMEItem.ItemType.WORKSPACE) {
					IFMEWorkspace workspace = repository_
							.getWorkspace(itemName_);
					resources = workspace.getResources();
				} else if (itemType_ == IFMEItem.ItemType.CUSTOMFORMAT) {
					IFMECustomFormat cformat = repository_
							.getCustomFormat(itemName_);
					resources = cformat.getResources();
				} else if (itemType_ == IFMEItem.ItemType.CUSTOMTRANSFORM) {
					IFMECustomTransformer ctransformer = repository_
							.getCustomTransformer(itemName_);
					resources = ctransformer.getResources();
				} else if (itemType_ == IFMEItem.ItemType.TEMPLATE) {
					IFMETemplate template = repository_.getTemplate(itemName_);
					resources = template.getResources();
				} else {
					throw new FMEWebServiceException(helper_
							.getResourceBundle().getMessage(418025,
									new Object[]{itemName_}));
				}

				// add the resources to the 'root' resource
				for (IFMEResource resource : resources) {
					// Each entry links to its own resource URI: a request URI ending in /resources
					// and a resource a.txt give .../resources/a.txt.
					RestResponseElement res = new RestResponseElement(
							"resource", requestURI_ + "/" + resource.getName());
					res.setName(resource.getName());
					res.setDescription(resource.getDescription());
					root.addChild(res);
				}

				// Add the root container
				restResponse.addElement(root);

				// Send the container
				restResponse.serialize(response);
			} else {
				// Getting a specific resource
				String tempFilePath = helper_.createTempFileName(System
						.getProperty("java.io.tmpdir"), itemName_);
				// getResource is given the temp path to fill, and a false result becomes
				// NOT_FOUND. Otherwise the temp file is streamed to the client under the resource
				// name.
				if (repository_.getResource(itemName_, resourceName_,
						tempFilePath) == true) {
					helper_.streamFile(resourceName_, tempFilePath,
							null, true);
				} else {
					throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
							helper_.getResourceBundle().getMessage(418017,
									new Object[]{resourceName_, itemName_}));
				}
			}
		} catch (FMEServerException e) {
			// Repository and serialization failures are both wrapped, so callers only see
			// FMEWebServiceException.
			throw new FMEWebServiceException(e);
		} catch (ServiceResponseException e) {
			throw new FMEWebServiceException(e);
		}
	}

	@Override
	protected void doPut(IServiceResponse response)
			throws FMEWebServiceException {
		// PUT addresses one resource, so a collection URI is refused.
		if (resourceName_ == null) {
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
					.getResourceBundle().getMessage(418046, new Object[0]));
		}

		String fileName = helper_.createTempFileName(System
				.getProperty("java.io.tmpdir"), resourceName_);
		InputStream in = null;
		OutputStream out = null;

		try {
			// The temp path is checked first, so a name that would place the file outside
			// java.io.tmpdir stops the request before any byte is written.
			out = new FileOutputStream(resolveTempFile(fileName));
			byte[] buf = new byte[4096];
			int n;
			HttpServletRequest httpRequest = getRequest();

			in = httpRequest.getInputStream();
			// Copies the raw request body in 4096-byte chunks until read returns -1; an empty body
			// yields an empty file.
			while (-1 != (n = in.read(buf)))
				out.write(buf, 0, n);

			// PUT works as an upsert: an existing resource is replaced, otherwise the resource is
			// added.
			if (repository_.resourceExists(itemName_, resourceName_)) {
				repository_.updateResource(itemName_, resourceName_, fileName);
			} else
				repository_.addResource(itemName_, resourceName_, fileName);
		} catch (FMEServerException e) {
			throw new FMEWebServiceException(e);
		} catch (IOException e) {
			throw new FMEWebServiceException(e);
		} finally {
			// Both streams are closed on every path, including failures, and close errors are
			// ignored.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	protected void doPost(IServiceResponse response)
			throws FMEWebServiceException {
		postItemResource();
	}

	@Override
	protected void doDelete(IServiceResponse response)
			throws FMEWebServiceException {
		try {
			repository_.removeResource(itemName_, resourceName_);
		} catch (FMEServerException e) {
			throw new FMEWebServiceException(e);
		}
	}

	private void postItemResource() throws FMEWebServiceException {
		// POST creates into the collection, so a URI that already names a resource is refused; the
		// name comes from the multipart form instead.
		if (resourceName_ != null) {
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
					.getResourceBundle().getMessage(418047, new Object[0]));
		}

		try {
			FileHttpRequest fileRequest = helper_.getFileHttpRequest();
			// When there is no multipart file request, nothing is stored and the method returns
			// without error.
			if (fileRequest != null) {
				// Get the resource name
				String resourceName = fileRequest.getParameter("resource");
				if (resourceName == null) {
					throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
							.getResourceBundle().getMessage(418047, new Object[0]));
				}

				resourceName = helper_.convertAsciiToUTF8(resourceName);

				// Save the file
				Collection<FileItem> files = fileRequest.getFiles();

				// Exactly one uploaded file is accepted; zero or several give BAD_REQUEST.
				if (files.size() != 1) {
					throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
							.getResourceBundle().getMessage(418018, new Object[0]));
				}

				// Get the file data
				Object[] fileItems = files.toArray();
				// The cast expects a disk-backed upload item; any other item type raises
				// ClassCastException, which is wrapped below.
				DiskFileItem file = (DiskFileItem) fileItems[0];

				String fileName = helper_.createTempFileName(System
						.getProperty("java.io.tmpdir"), resourceName);
				File fileObject = resolveTempFile(fileName);
				file.write(fileObject);

				// Add the file to the repository
				repository_.addResource(itemName_, resourceName, fileName);
			}
		} catch (FMEWebServiceException e) {
			// Rethrown as is, so the BAD_REQUEST errors raised above keep their type instead of
			// being wrapped by the generic catch.
			throw e;
		} catch (FMEServerException e) {
			throw new FMEWebServiceException(e);
		} catch (Exception e) {
			throw new FMEWebServiceException(e);
		}
	}

	private File resolveTempFile(String fileName) throws FMEWebServiceException {
		try {
			// Both paths are made canonical, so .. segments and symbolic links are resolved before
			// the comparison.
			File base = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
			File file = new File(fileName).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as /tmpdata from passing as inside /tmp.
			// It also means the temp directory itself is rejected; only files under it pass.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!file.getPath().startsWith(basePath)) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST);
			}
			return file;
		} catch (IOException e) {
			throw new FMEWebServiceException(e);
		}
	}
}
