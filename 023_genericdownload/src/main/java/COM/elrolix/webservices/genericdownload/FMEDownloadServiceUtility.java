package COM.elrolix.webservices.genericdownload;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.utility.FileUtil;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.RawResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class FMEDownloadServiceUtility implements IFMEServerAPIConstants, IFMEDownloadServiceConstants {

	/*
	 * Checks whether POSIX file permissions are supported for the default
	 * file store in Java.
	 */
	private static final boolean isPosix =
		  FileSystems.getDefault().supportedFileAttributeViews()
		  .contains("posix");

    /**
     * Requests every POSIX permission bit (read, write and execute for owner, group and others).
     * It is passed only when isPosix is true, because non-POSIX file stores reject this attribute
     * with UnsupportedOperationException.
     */
    private static final FileAttribute<?> allPermissions =
    		  PosixFilePermissions.asFileAttribute(EnumSet.allOf(PosixFilePermission.class));	

	/**
	 * Sets the Content-Disposition, content type and HTTP status
	 * for a HttpServletResponse.
	 * @param resp HttpServletResponse to modify.  Cannot be NULL.
	 * @param fullPath Full path to a file that is returned as the
	 * actual response.
	 * @param mimeType MIME type of the response.
	 * @param disposition boolean flag that indicates whether
	 * the response should be 'inline' or 'attachment'.
	 */
	static public void setResponseFormat(HttpServletResponse resp,
		String fullPath, String mimeType, boolean disposition) {

		// Only the last path component is used, both for the extension check and for the filename
		// in the header.
		File dataset = new File(fullPath);
		String fileName = dataset.getName();
		String outputMimeType = mimeType;

	    // Always return the content type as application/zip
	    // if the file is a zip file.
	    if (fileName.endsWith(".zip")) {
	      // The extension check is case-sensitive, so "DATA.ZIP" keeps the caller's mimeType.
	      outputMimeType = "application/zip";
	    }

	    // Set the Content-Disposition as "inline" or "attachment"
	    // based on the value of disposition.  If disposition
	    // is false (indicating that 'inline' should be the
	    // Content-Disposition), change it to true if the MIME
	    // type for the output is "application/zip" or
	    // "application/octet-stream".
	    if ( disposition ||
	        "application/zip".equals(outputMimeType) ||
	        "application/octet-stream".equals(outputMimeType) ) {

	      // The value is set to "attachment" to indicate
	      // that the content should be downloaded to the
	      // local machine.
	      resp.setHeader("Content-Disposition",
	      	"attachment; filename=\"" + convertToUTF8Char(fileName) + "\"");

	    } else {

	      // The value is set to "inline" to indicate
	      // that the content should be sent inline to
	      // the browser.
	      resp.setHeader("Content-Disposition",
	      	"inline; filename=\"" + convertToUTF8Char(fileName) + "\"");
	    }

	    resp.setContentType(outputMimeType);
	    resp.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Converts input String to UTF-8 character.
	 * @param input string to convert
	 * @return a string holding one character per UTF-8 byte of the input
	 */
	static public String convertToUTF8Char(String input) {
		byte[] bytes = input.getBytes(StandardCharsets.UTF_8);

		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
	    	// The mask is required because Java bytes are signed. Without it, byte 0xC3 (-61)
	    	// would cast to char 0xFFC3 instead of 0x00C3.
	    	chars[i] = (char)(bytes[i] & 0xFF);
	    }

		return new String(chars);
	}

	/**
	 * Constructs the complete download URL based on the return values from
	 * FME Server and the parent URL of the calling service.
	 * @param fmeResponse Map containing the FME Server response.
	 * @param urlPrefix URL of the calling service for which to prepend to
	 * the download URL.
	 * @return The download URL, or <code>null</code> if the output location
	 * is not an existing file.
	 * @throws FMEWebServiceException if the output location is missing.
	 */
	static public String createDownloadDataset(Map<String, String> fmeResponse,
		String urlPrefix) throws FMEWebServiceException {

		String download;
	    String outputLocation = fmeResponse.get("OutputLocation");
	    String resultRootDir = fmeResponse.get("ResultRootDir");

	    // The output location must be provided.
	    if ( StringUtils.isEmpty(outputLocation) ) {
	      throw new FMEWebServiceException(
	      	"Failed to get output dataset location from FME Server response.");
	    }

	    File outputFile = new File(outputLocation);
	    // A missing file or a directory yields null rather than an exception, so callers must
	    // check for null.
	    if (!outputFile.exists() || ! outputFile.isFile()) {
	      return null;
	    }

	    // The download link for the output dataset knowing the
	    // Base location of the output dataset.
	    String resultPrefix = fmeResponse.get("ResultPrefix");
	    // ResultPrefix from the server response takes precedence over the caller's prefix. No
	    // separator is inserted before resultRootDir, so any slash there must come from one of the
	    // two values.
	    String linkPrefix = (resultPrefix == null) ? urlPrefix : resultPrefix;
	    download = linkPrefix + resultRootDir + "/" + outputFile.getName();

	    return download;
	}
	
	/**
	 * Get the value of a HTTP request parameter of the name <em>paramName</em>
	 * @param req     HTTP request
	 * @param paramName request parameter name
	 * @return the trimmed parameter value, or an empty string if it is not present
	 */
	static public String getRequestParameter(HttpServletRequest req,String paramName) {

		// Note -- the spec says that query parameters are case insensitive
		// so to rephrase, all http services must be case insensitive
		String paramValue = "";
		// The loop does not stop at the first match. If several names match ignoring case, such as
		// "Token" and "token", the last one enumerated wins.
		Enumeration<?> name = req.getParameterNames();
		while(name.hasMoreElements()) {
			String param = (String) name.nextElement();
			// since query parameters are supposed to be case insensitive then use this to compare
			if( param.equalsIgnoreCase(paramName) ) {		
				paramValue = req.getParameter( param );
			}
		}

		// leading spaces are not significant
		// trailing spaces not significant, too, but may indicate an input error so unconditionally trimmed just the same
		paramValue = paramValue.trim();

		// check for authorization token
		if(paramName.equals("token") && StringUtils.isEmpty(paramValue) ) {
			// The header fallback applies only when paramName is exactly "token" and the query
			// value is empty. Everything after the first "fmetoken token=" is taken, for example
			// "fmetoken token= abc " gives "abc".
			String authHeader = req.getHeader("Authorization");
			if (authHeader != null && authHeader.contains("fmetoken token=")){
				authHeader = authHeader.substring(authHeader.indexOf("fmetoken token=")+"fmetoken token=".length()).trim();

				if(!StringUtils.isEmpty(authHeader)){
					paramValue = authHeader;
				}
			}
		}
		return paramValue;
	}
	
	/**
	 * Instantiates an IServiceResponse object for the desired response format.
	 * FME GDS supports 4 different types of output formats - json, html, xml and raw.
	 * 
	 * @param defaultFormat		Default response format to set for the service.
	 * @param req				The service request so it can determine whether the
	 * 							user wants something different than the default via
	 * 							a 'opt_responseformat' request parameter.				
	 * @return Object that implements the IServiceResponse interface.
	 * @throws ServiceResponseException
	 * 			Is thrown if unable to construct an IServiceResponse object.
	 */
	static public IServiceResponse createServiceResponse(String defaultFormat,
		HttpServletRequest req) throws ServiceResponseException {
		
		Object o = null;	
		// defaultFormat must not be null. It is used unchanged when the request parameter is
		// absent or is not one of the four known formats.
		String responseFormat = defaultFormat.toLowerCase();

		// check the query parameter if the user wants a different response format than the default
		String respFormatParam = getRequestParameter(req, "opt_responseformat");
		if ( respFormatParam.equalsIgnoreCase("json") ||
			 respFormatParam.equalsIgnoreCase("html") ||
			 respFormatParam.equalsIgnoreCase("xml") ||
			 respFormatParam.equalsIgnoreCase("raw") ) {
			// The parameter keeps its original case, which is fine because the checks below ignore
			// case.
			responseFormat = respFormatParam;
		}
		
		if ( responseFormat.equalsIgnoreCase("json") ) {
			o = new JSONResponse();
		
		} else if ( responseFormat.equalsIgnoreCase("html") ) {
			o = new HTMLResponseXT();
			((HTMLResponseXT) o).setTemplateFilter("default");
			
		} else if ( responseFormat.equalsIgnoreCase("xml")  ) {
			o = new XMLResponse();
			
		} else if ( responseFormat.equalsIgnoreCase("raw") ) {
			o = new RawResponse();
		}

		// Returns null when neither the default nor the parameter names one of the four formats.
		return  (IServiceResponse) o;
	}
	
	/**
	 * In case the service is running behind a proxy and GDS is using, as the false client,
	 * the local host server IP address, then we suppress the local host server IP. 
	 *
	 * @param address false client address
	 * @return "127.0.0.1" -> "" or same address as input
	 */
	static public String suppressLocalhostClientAddr( String address) {
		// Only these two exact spellings are blanked. A compressed form such as "::1" is returned
		// unchanged.
		if( address.equals("0:0:0:0:0:0:0:1") ||
			address.equals("127.0.0.1")) {
			return "";
		}
		return address;
	}

	/**
	 * Create a new empty file inside a newly created temporary directory
	 * within the specified directory.
	 * <br>The temporary directory is created with all POSIX file permissions requested,
	 * if supported by Java
	 * (see {@link java.nio.file.attribute.PosixFilePermissions PosixFilePermissions}).	
	 * @param directory location to create the file.  The file store to the
	 * directory must support '/' directory separators.  Cannot be NULL.
	 * @param suffix name of the file, with illegal characters removed and
	 * limited to 100 characters.
	 * @return File object of the temporary file.
	 */
	static public synchronized File createTempFile(String directory, String suffix) throws IOException {
	    // Static synchronized, so calls from all threads are serialized on the class.
	    StringBuilder sb = new StringBuilder();
	    sb.append(FileUtil.stripIllegalFilenameCharacters(suffix)); // remove invalid characters
		// Truncation happens after stripping, so the 100-character limit applies to the cleaned
		// name. A 150-character cleaned name keeps its first 100.
		if ( sb.length() > 100 ) {
			sb.delete(100, sb.length()); // restrict the size to 100 characters
		}
		
		String sNameBase = sb.toString();
		
	    // Generate a random pathname
	    Path parent = null;
	    // The empty prefix leaves the directory name entirely random. Because the directory is
	    // new, the fixed file name below cannot collide with an existing file.
	    if (isPosix) {
	      parent =
	    	Files.createTempDirectory(
	          Paths.get(directory),
	          "", allPermissions
	        );
	    } else {
	      parent = Files.createTempDirectory(
	        Paths.get(directory),
	        ""
	      );
	    }
	    // If stripping leaves an empty name, resolve returns the directory itself and createFile
	    // throws FileAlreadyExistsException.
	    Path file = Files.createFile(parent.resolve(sNameBase));
		return file.toFile();
	}
	
}
