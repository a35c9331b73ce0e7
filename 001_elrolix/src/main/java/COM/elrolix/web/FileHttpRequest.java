/*
 * Wraps a multipart request so callers read form fields through the usual parameter methods and
 * get uploaded files separately. The constructor does all the work once. It copies the wrapped
 * request's parameters into an insertion-ordered map. It then parses the body with Commons
 * FileUpload, appending each form field's value under its name and keeping every file item in a
 * list. After that, the parameter overrides answer only from that map and never consult the
 * wrapped request again.
 */
package COM.elrolix.web;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart/form-data request with its body parsed: the uploaded files are kept on disk (in
 * the given directory, or the JVM's temporary directory) and the form fields read as request
 * parameters, after the parameters of the query string.
 */
public class FileHttpRequest extends HttpServletRequestWrapper {
	private final List<FileItem> files_ = new ArrayList<FileItem>();
	private final Map<String, List<String>> params_ = new LinkedHashMap<String, List<String>>();

	public static boolean isMultipartContent(HttpServletRequest req) {
		return ServletFileUpload.isMultipartContent(req);
	}

	public FileHttpRequest(HttpServletRequest req) throws FileUploadException {
		this(req, System.getProperty("java.io.tmpdir"));
	}

	public FileHttpRequest(HttpServletRequest req, String sTempDir) throws FileUploadException {
		super(req);
		// the query string's parameters come first
		for (Map.Entry<String, String[]> ent : req.getParameterMap().entrySet()) {
			List<String> values = new ArrayList<String>();
			Collections.addAll(values, ent.getValue());
			params_.put(ent.getKey(), values);
		}
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Items that spill to disk are written to sTempDir as given; this code does not create the
		// directory.
		factory.setRepository(new File(sTempDir));
		ServletFileUpload upload = new ServletFileUpload(factory);
		// The request's own encoding, or UTF-8 when the client sent none, decodes both the part
		// headers (field and file names) and the field values below.
		String sEncoding = req.getCharacterEncoding() == null ? "UTF-8" : req.getCharacterEncoding();
		upload.setHeaderEncoding(sEncoding);
		// parseRequest reads the request body, so this wrapper has to be built before anything
		// else consumes the request's input stream.
		for (FileItem item : upload.parseRequest(req)) {
			if (item.isFormField()) {
				String sValue;
				try {
					sValue = item.getString(sEncoding);
				} catch (UnsupportedEncodingException e) {
					// Rewrapped so that FileUploadException stays the constructor's only checked
					// exception.
					throw new FileUploadException(e.getMessage(), e);
				}
				// Body values are appended after any values the name already got from the wrapped
				// request. For example, a=1 there and a=2 in the body give [1, 2], and
				// getParameter returns "1".
				List<String> values = params_.get(item.getFieldName());
				if (values == null) {
					values = new ArrayList<String>();
					params_.put(item.getFieldName(), values);
				}
				values.add(sValue);
			} else {
				files_.add(item);
			}
		}
	}

	/**
	 * The uploaded files, in the order of the request body; form fields are not among them.
	 */
	public Collection<FileItem> getFiles() {
		return files_;
	}

	@Override
	public String getParameter(String sName) {
		List<String> values = params_.get(sName);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	@Override
	public String[] getParameterValues(String sName) {
		List<String> values = params_.get(sName);
		return values == null ? null : values.toArray(new String[values.size()]);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(params_.keySet());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Built fresh on each call, so callers cannot change the stored lists through the arrays,
		// and the map keeps the insertion order: wrapped parameters first, then new body fields as
		// first seen.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> ent : params_.entrySet()) {
			map.put(ent.getKey(), ent.getValue().toArray(new String[ent.getValue().size()]));
		}
		return Collections.unmodifiableMap(map);
	}
}
