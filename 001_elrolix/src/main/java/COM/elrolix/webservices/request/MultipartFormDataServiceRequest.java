/*
 * Adds access to uploaded files to the parameter-based request. Form fields are read through the
 * inherited parameter handling, while files come straight from the file-aware servlet request
 * passed in.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.FileHttpRequest;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * A multipart form request: its form fields are its parameters, read into properties of the same
 * names; its files are served as they were uploaded.
 */
public class MultipartFormDataServiceRequest extends PostBackServiceRequest implements IServeFiles {

	/**
	 * The same object as the servlet request held by the superclass, kept with its file-aware type
	 * so getFiles needs no cast.
	 */
	private final FileHttpRequest fileRequest_;

	public MultipartFormDataServiceRequest(FileHttpRequest req, Pather path, RequestMethod method,
			Map<String, String> mapTags) {
		super(req, path, method, mapTags);
		fileRequest_ = req;
	}

	@Override
	public Collection<FileItem> getFiles() {
		return fileRequest_.getFiles();
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.MULTI;
	}
}
