package COM.elrolix.webservices.genericdownload;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.utility.FileUtil;
import COM.elrolix.utility.IOUtils;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.RawResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a utility class. It provides following static methods:
 * 1) setResponseFormat() - sets content disposition, content type and status of the response;
 * 2) getRequestParameter() - returns value of specified HTTP request parameter;
 * 3) createServiceResponse() - returns response object based on requested service-response format;
 * 4) suppressLocalhostClientAddr() - suppress localhost address (eg, 0:0:0:0:0:0:0:1)
 * 5) createTempFile() - create an empty disk file with the given name in a new temp directory;
 */
public class FMEDownloadServiceUtility implements IFMEServerAPIConstants, IFMEDownloadServiceConstants {

    /**
     * Utility method to set content disposition, content type and status of the response.
     *
     * @param resp           The HttpServletResponse object where response settings are to be set.
     * @param fullPath       Full path of file to be downloaded.
     * @param mimeType       Desired HTTP output mime type.
     * @param forceAttachmentDisposition Forcefully use the attachment response disposition.
     */
    public static void setResponseFormat(HttpServletResponse resp, String fullPath, String mimeType, boolean forceAttachmentDisposition) {
        File dataset = new File(fullPath);
        String fileName = dataset.getName();

        // Zip files are always sent as application/zip.
        String  outputMimeType  = mimeType;
        // The check is case-sensitive, so "DATA.ZIP" keeps the caller's mime type.
        if (fileName.endsWith(".zip")) {
            outputMimeType  = "application/zip";
        }

        // Set the Content-Disposition http header for the response.
        if (forceAttachmentDisposition                  ||
            "application/zip".equals(outputMimeType)  ||
            "application/octet-stream".equals(outputMimeType)) {
            // Zip and octet-stream content is always sent as an attachment, whatever
            // forceAttachmentDisposition says.
            String hdrDisposition   = "attachment";
            resp.setHeader("Content-Disposition", IOUtils.getContentDispositionHeaderValue(hdrDisposition, fileName));
        }
        else {
            String hdrDisposition   = "inline";
            resp.setHeader("Content-Disposition", IOUtils.getContentDispositionHeaderValue(hdrDisposition, fileName));
        }

        // Set the ContentType (MimeType) for the servlet response.
        resp.setContentType(outputMimeType);

        // Reset the status line for the response.
        resp.setStatus(HttpServletResponse.SC_OK);
    }


    /**
     * Utility method to get the value for a given HTTP request parameter name.
     *
     * @param req       The HttpServletRequest object from where the request parameter is accessed.
     * @param paramName Name of the parameter to access.
     *
     * @return parameter's value.
     */
    public static String getRequestParameter(HttpServletRequest req, String paramName) {
        // Starting from "" means a missing parameter yields an empty string rather than null, and
        // the trim below cannot fail.
        String paramValue   = ""; // Set default value.
        Enumeration<?> name = req.getParameterNames();
        while (name.hasMoreElements()) {
            String param   = (String) name.nextElement();
            // Names are matched ignoring case, and the loop does not stop early, so if several
            // names differ only in case, the last one enumerated wins.
            if (param.equalsIgnoreCase(paramName)) {
                paramValue   = req.getParameter(param);
            }
        }
        paramValue  = paramValue.trim();

        // Fall back to a token passed in the Authorization header as "fmetoken token=<token>".
        if (paramName.equals("token") && StringUtils.isEmpty(paramValue)) {
            String authHeader = req.getHeader("Authorization");
            if (authHeader != null && authHeader.contains("fmetoken token=")) {
                // Takes everything after the first "fmetoken token=", trimmed. For example,
                // "fmetoken token= abc123 " gives "abc123". The fallback applies only when
                // paramName is exactly "token", matched case-sensitively.
                authHeader = authHeader.substring(authHeader.indexOf("fmetoken token=") + "fmetoken token=".length()).trim();
                if (StringUtils.isNotEmpty(authHeader)) {
                    paramValue = authHeader;
                }
            }
        }

        return paramValue;
    }


    /**
     * Utility method to create a service-response object based on requested service-response-format.
     *
     * @param defaultFormat Default desired output format.
     * @param req           The HttpServletRequest object.
     *
     * @return              The service-response object.
     */
    public static IServiceResponse createServiceResponse(String defaultFormat, HttpServletRequest req) throws ServiceResponseException {

        // defaultFormat must not be null. Its case does not matter, because every comparison below
        // ignores case.
        String  responseFormat  = defaultFormat.toLowerCase();

        // Request may override the response format specified if within-range.
        String  respFormatParam = FMEDownloadServiceUtility.getRequestParameter(req, "opt_responseformat");
        // Any other value, including an empty or absent parameter, leaves the default format in
        // place.
        if (respFormatParam.equalsIgnoreCase("json")       ||
            respFormatParam.equalsIgnoreCase("html")       ||
            respFormatParam.equalsIgnoreCase("xml")        ||
            respFormatParam.equalsIgnoreCase("raw")) {

            responseFormat  = respFormatParam;
        }

        // Instantiate the ServiceResponse object based on the output response-format.
        IServiceResponse    o = null;
        if (responseFormat.equalsIgnoreCase("json")) {
            o = new JSONResponse();
        } else if (responseFormat.equalsIgnoreCase("html")) {
            o = new HTMLResponseXT();
            ((HTMLResponseXT) o).setTemplateFilter("default"); // Set default HTML response template.
        } else if (responseFormat.equalsIgnoreCase("xml")) {
            o = new XMLResponse();
        } else if (responseFormat.equalsIgnoreCase("raw")) {
            o = new RawResponse();
        }

        // This is null when neither defaultFormat nor opt_responseformat is json, html, xml or
        // raw, so callers must handle a null result.
        return o;
    }


    /**
     * Utility method to return a suppressed localhost client address. Localhost addresses
     * (0:0:0:0:0:0:0:1 and 127.0.0.1) are replaced by an empty string.
     *
     * @param address  Client address to be examined
     *
     * @return the address, or an empty string for a localhost address.
     */
    public static String suppressLocalhostClientAddr(String address) {
        // Only these exact strings are suppressed, so a form like "::1" is returned unchanged. A
        // null address throws.
        return address.equals("0:0:0:0:0:0:0:1") || address.equals("127.0.0.1")? "" : address;
    }


    /**
     * This utility method returns an empty disk file object, created in a new temp directory under the
     * given directory, with a name based on the given suffix.
     *
     * @param directory   Directory in which the temp directory is created.
     * @param suffix      Desired file name (illegal characters are stripped, length limited to 100 characters).
     *
     * @return the temp file object.
     *
     * @throws IOException
     */
    synchronized public static File createTempFile(String directory, String suffix)
    throws IOException {
        String sNameExt = suffix;
        StringBuilder   sb  = new StringBuilder();
        // Illegal characters are stripped before truncating, so the 100-character limit counts
        // only the characters that are kept.
        sb.append(FileUtil.stripIllegalFilenameCharacters(sNameExt));
        // Limit length of desired temp file name to 100 characters.
        if (sb.length() > 100)  sb.delete(100, sb.length());
        String sNameBase    = sb.toString();

        // Each call creates its own directory, so two requests asking for the same file name get
        // separate files.
        Path parent = FileUtil.createTempDirectory(Paths.get(directory));

        // Create empty temp file with desired filename.
        Path fileWithSameName = parent.resolve(sNameBase);
        // If the suffix strips down to an empty name, resolve returns the new directory itself and
        // createFile throws because that path already exists.
        Path file = Files.createFile(fileWithSameName);

        return file.toFile();
    }
}
