package COM.elrolix.webservices.genericdownload;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.utility.FileUtil;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.RawResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class FMEDownloadServiceUtility implements IFMEServerAPIConstants,
		IFMEDownloadServiceConstants {

	/**
	 * set up the response format: header and content type
	 * 
	 * @param resp
	 * @param fullPath
	 * @param mimeType
	 * @param disposition
	 */
	public static void setResponseFormat(HttpServletResponse resp, String fullPath, String mimeType, boolean disposition) {

		File dataset = new File(fullPath);
		String fileName = dataset.getName();
		
		String outputMimeType = mimeType;

		// The suffix check is case-sensitive. A ".zip" name overrides the given mimeType, which
		// also forces an attachment below.
		if (fileName.endsWith(".zip"))
		{
			outputMimeType = "application/zip"; //$NON-NLS-1$
		}

		// Archives and generic binary data are always offered as downloads
		if (disposition || "application/zip".equals(outputMimeType) || "application/octet-stream".equals(outputMimeType)) {
			resp.setHeader("Content-Disposition", "attachment; filename=\""
					+ convertToUTF8Char(fileName) + "\"");
		} else {
			resp.setHeader("Content-Disposition", "inline; filename=\""
					+ convertToUTF8Char(fileName) + "\"");
		}

		// content type
		resp.setContentType(outputMimeType);

		// status
		resp.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Convert a String to UTF8 values.
	 * 
	 * @param input
	 *            input non-null String to apply UTF8 conversion to.
	 * @return String holding one character per UTF8 byte of the input value.
	 */
	public static String convertToUTF8Char(String input) {

		// Each UTF-8 byte becomes one char, so a header writer that emits one byte per char sends
		// the raw UTF-8 bytes. For example, "é" becomes the two chars 0xC3 and 0xA9.
		byte[] arrByte = input.getBytes(StandardCharsets.UTF_8);

		char[] arrChar = new char[arrByte.length];

		for (int i = 0; i < arrByte.length; i++) {
			// Masking with 0xFF keeps each byte in 0..255; without it a negative byte such as 0xC3
			// would sign-extend to the char 0xFFC3.
			arrChar[i] = (char) (arrByte[i] & 0xFF);
		}

		return new String(arrChar);
	}


	public static String getRequestParameter(HttpServletRequest req,
			String paramName) {
		String paramValue = "";

		// Retrieve the parameter (is case is sensitive - by design - but
		// prevent
		// case errors)
		for (Enumeration<?> name = req.getParameterNames(); name
				.hasMoreElements();) {
			String param = (String) name.nextElement();

			// The name match ignores case. If several names match, the last one enumerated wins.
			// If none match, the result stays "".
			if (param.equalsIgnoreCase(paramName)) {
				paramValue = req.getParameter(param);
			}
		}

		paramValue = paramValue.trim();

		// This is to support the fmetoken authorization method
		if (paramName.equals("token") && StringUtils.isEmpty(paramValue)) {
			// Token is not passed in as "token" parameter, check the request
			// header
			String authHeader = req.getHeader("Authorization"); //$NON-NLS-1$
			// This header fallback runs only when paramName is exactly "token" (case-sensitive)
			// and no non-blank parameter was found.
			if (authHeader != null && authHeader.contains("fmetoken token=")) {
				// Only the text after the first "fmetoken token=" is kept, and then trimmed. For
				// example, "fmetoken token= abc " gives "abc".
				authHeader = authHeader.substring(authHeader
						.indexOf("fmetoken token=")
						+ "fmetoken token=".length());

				authHeader = authHeader.trim();

				if (!StringUtils.isEmpty(authHeader)) {
					paramValue = authHeader;
				}
			}
		}

		return paramValue;
	}

	/**
	 * Creates a valid <code>ServiceResponse</code> object by examining the
	 * response format parameter of the <code>request</code> object. If no
	 * valid such parameter is found, the <code>defaultFormat</code> is used as
	 * the output format.
	 * 
	 * If an invalid <code>defaultFormat</code> is passed in and the request
	 * names no valid format, this method returns null.
	 * 
	 * @param defaultFormat
	 *            This String identifies the format to generate.
	 * 
	 * @param req
	 *            The HTTP request object to retrieve the request formatting
	 *            string from
	 * @return IServiceResponse set with the correct output format specified in
	 *         the <code>request</code> parameters. If the
	 *         <code>request</code> formatting parameter is invalid, the
	 *         defaultFormat is used as the output format.
	 * @throws ServiceResponseException
	 */
	public static IServiceResponse createServiceResponse(String defaultFormat,  HttpServletRequest req) throws ServiceResponseException {

		// defaultFormat must be non-null. A valid request parameter overrides it, and when neither
		// is valid the method returns null.
		String responseFormat = defaultFormat.toLowerCase();
		
		// Extract the name of the wanted format (using the defaultFormat as a default)
		String respFormatParam = getRequestParameter(req, "opt_responseformat");

		// if the param is a valid response format, use it.
		if (respFormatParam.equalsIgnoreCase("json") ||
				respFormatParam.equalsIgnoreCase("html") ||
				respFormatParam.equalsIgnoreCase("xml") ||
				respFormatParam.equalsIgnoreCase("raw")) {
			responseFormat = respFormatParam;
		}

		Object o = null;

		//Create the object
		if (responseFormat.equalsIgnoreCase("json")) {
			o = new JSONResponse();
		} else if (responseFormat.equalsIgnoreCase("html")) {
			o = new HTMLResponseXT();
			((HTMLResponseXT) o).setTemplateFilter("default");
		} else if (responseFormat.equalsIgnoreCase("xml")) {
			o = new XMLResponse();
		} else if (responseFormat.equalsIgnoreCase("raw")) {
			o = new RawResponse();
		}

		return (IServiceResponse) o;
	}


	/**
	 * Single point the suppression of a localhost client address.
	 */
	public static String suppressLocalhostClientAddr(String address) {
		// Only these two exact address strings are blanked. A null address throws.
		if (address.equals("0:0:0:0:0:0:0:1") || address.equals("127.0.0.1")) {
			return "";
		}
		return address;
	}

	/**
	 * Creates a file with the base name specified in suffix inside a new
	 * temp directory created under the given directory.
	 *
	 * @param directory
	 *            Full path of temp dir.
	 * @param suffix
	 *            Base name of new file.
	 * @return Newly created file.
	 * @throws IOException
	 */
	public static synchronized File createTempFile(String directory, String suffix) throws IOException {
		StringBuilder sb = new StringBuilder();

		sb.append(FileUtil.stripIllegalFilenameCharacters(suffix));

		// Limit the name length because of filesystem path limits
		if (sb.length() > 100) {
			// Names longer than 100 chars are cut to 100. For example, a 130-char name keeps its
			// first 100 chars.
			sb.delete(100, sb.length());
		}
		String sNameBase = sb.toString();

		// A fresh directory per call keeps createFile from failing on an existing file with the
		// same name.
		Path uuidTempDir = FileUtil.createTempDirectory(Paths.get(directory));
		Path uuidTempFile = Files.createFile(uuidTempDir.resolve(sNameBase));

		return uuidTempFile.toFile();
	}

}
