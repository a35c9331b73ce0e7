/*
 * Helpers for a download web service. They turn a translation's response map into a download link,
 * set HTTP headers for sending a dataset file, and read request parameters without regard to name
 * case. They also pick a response writer from a format parameter, blank loopback client addresses
 * and choose an unused temp file name. The methods are static and keep no shared state.
 * createServiceResponse relies on getRequestParameter, setResponseFormat on convertToUTF8Char, and
 * createTempFileName on createTempFile.
 */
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
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

// === [ CLASS FMEDownloadServiceUtility ]==============================================================================
public class FMEDownloadServiceUtility implements IFMEServerAPIConstants, IFMEDownloadServiceConstants
{
  /**
   * A name ending in ".zip" overrides the given mime type. An attachment header is added when
   * disposition is true or the final type is zip or octet-stream. For example, "out.zip" with
   * "text/plain" and false gets "application/zip" plus the header. The status is always 200.
   */
  public static void setResponseFormat(HttpServletResponse resp, String fullPath, String mimeType, boolean disposition) {
    File dataset = new File(fullPath);
    String fileName = dataset.getName();

    String outputMimeType = mimeType;
    if(fileName.endsWith(".zip")) 
      outputMimeType = "application/zip";
    // Create content disposition header
    if ((disposition == true) || ("application/zip".equals(outputMimeType)) || ("application/octet-stream".equals(outputMimeType))) {
      // The file name goes through convertToUTF8Char, so a non-ASCII name is written as its UTF-8
      // bytes, one char each: "é" becomes the two chars 0xC3 0xA9.
      resp.setHeader("Content-Disposition", "attachment; filename=\"" + convertToUTF8Char(fileName)  + "\"");
    }
    resp.setContentType(outputMimeType);  
    resp.setStatus(HttpServletResponse.SC_OK);
  }

  /**
   * Returns a string whose chars are the UTF-8 bytes of the input, each in 0 to 255, so ASCII
   * input comes back unchanged. If the encoding is refused, the input is returned as it is.
   */
  public static String convertToUTF8Char(String input) {
      String output = input;
      byte[] bytes;
      try {
        bytes = input.getBytes("UTF-8");
      char[] chars = new char[bytes.length];
      // One char per UTF-8 byte
      for (int i = 0; i < bytes.length; i++)
        chars[i] = (char) (bytes[i] & 0xFF);
      output = new String(chars);
      } catch (UnsupportedEncodingException e) {
    // do nothing
    }

      return output;
  }  

  /**
   * Fails when NumFeaturesOutput is 0, when OutputLocation is empty, or when that path is not an
   * existing regular file. A missing or non-numeric count makes parseInt throw
   * NumberFormatException. The link is ResultPrefix, or urlPrefix when that key is absent, then
   * ResultRootDir, "/" and the file name. For example, prefix "P", root "res" and location
   * "/tmp/a.zip" give "Pres/a.zip".
   */
  public static String createDownloadDataset(Map<String,String> fmeResponse, String urlPrefix) throws FMEWebServiceException {
    String numFeatures = (String)fmeResponse.get("NumFeaturesOutput");
    if (Integer.parseInt(numFeatures) == 0)
    {
      throw new FMEWebServiceException("No output dataset was produced by FME translation.");
    }

    // Get root folder for storing translation result
    String outputLocation = (String)fmeResponse.get("OutputLocation");
    String resultRootDir = (String)fmeResponse.get("ResultRootDir");
    if (StringUtils.isEmpty(outputLocation))
	{
      throw new FMEWebServiceException("Failed to get output dataset location from FME Server response.");
	}

    File outputFile = new File(outputLocation);
    if (!outputFile.exists() || !outputFile.isFile()) {
      throw new FMEWebServiceException("Failed to access output dataset produced by FME translation.");
    }
    String resultPrefix = (String)fmeResponse.get("ResultPrefix");

    String linkPrefix = (resultPrefix != null) ? resultPrefix : urlPrefix;
    return (linkPrefix + resultRootDir + "/" + outputFile.getName());
  }

  /**
   * Get the specified parameter from request
   * Returns empty string if parameter is not in the list.
   */
  public static String getRequestParameter(HttpServletRequest req, String paramName) {
    // Every parameter name is scanned. If several names match with different case, the last one in
    // enumeration order wins, and the value is trimmed.
    String paramValue = "";
    Enumeration<?> name = req.getParameterNames();
    while (name.hasMoreElements()) {
      String param = (String)name.nextElement();
      if (param.equalsIgnoreCase(paramName))
      {
        paramValue = req.getParameter(param);
      }
    }
    return paramValue.trim();
  }

  /**
   * The request's opt_responseformat is used when it is json, html, xml or raw in any case,
   * otherwise the lowercased default is used. If the default is none of those four, null is
   * returned.
   */
  public static IServiceResponse createServiceResponse(String defaultFormat, HttpServletRequest req) throws ServiceResponseException
  {
    String responseFormat = defaultFormat.toLowerCase();

    // Get the required response format from request, if it exists
    String respFormatParam = getRequestParameter(req, "opt_responseformat");
    if (respFormatParam.equalsIgnoreCase("json") || 
        respFormatParam.equalsIgnoreCase("html") ||
        respFormatParam.equalsIgnoreCase("xml")  ||
        respFormatParam.equalsIgnoreCase("raw"))
    {
      responseFormat = respFormatParam;
    }

    Object o = null;
    if (responseFormat.equalsIgnoreCase("json"))
    {
      o = new JSONResponse();
    }     
    else if (responseFormat.equalsIgnoreCase("html"))
    {
      o = new HTMLResponseXT();
      ((HTMLResponseXT) o).setTemplateFilter("default");
    }     
    else if (responseFormat.equalsIgnoreCase("xml"))
    {
      o = new XMLResponse();
    } 
    else if (responseFormat.equalsIgnoreCase("raw"))
    {
      o = new RawResponse();
    }

    return (IServiceResponse) o;
  }

  /**
   * Only these two exact loopback spellings become empty; "::1" or other 127.x addresses pass
   * through unchanged.
   */
  public static String suppressLocalhostClientAddr(String address)
  {
	  if (address.equals("0:0:0:0:0:0:0:1") || address.equals("127.0.0.1"))
	  {
		  address = "";
	  }
      
	  return address;
  }

  @Deprecated
  public static synchronized String createTempFileName(String parent, String suffix)
  {
    // Returns only the chosen path; no file is created here.
    return createTempFile(parent, suffix).getAbsolutePath();
  }
  
	public static synchronized File createTempFile(String dir, String suffix)
	{
		// If the name is too long, cut it, to avoid failing to create the temp file
		int INT_MAX_LEGGH_FILE_NAME = 100;
		
		// The base name is nanoTime, "_" and the sanitized suffix, cut to 100 chars. A 19-digit
		// time leaves 80 chars of suffix, so a long suffix can lose its extension.
		StringBuilder sb = new StringBuilder();
		sb.append(System.nanoTime());
		sb.append("_");
		sb.append(FileUtil.stripIllegalFilenameCharacters(suffix));
		if ( sb.length() > INT_MAX_LEGGH_FILE_NAME )
			sb.delete(INT_MAX_LEGGH_FILE_NAME, sb.length() );
		String sNameBase = sb.toString();

		
		File fParent = new File(dir);
		
		// Append a counter until the name is not taken
		File fFile = new File( fParent, sNameBase);
		// A counter in brackets is appended until the name is free: if base and base[1] exist,
		// base[2] is returned. The counter comes after the 100-char cut, so the final name can be
		// longer.
		for ( int i = 1; fFile.exists() && i <Integer.MAX_VALUE; )
		{
			fFile = new File( fParent, sNameBase + "[" + i++ + "]" );
		}
		
		return fFile;
	}
}
