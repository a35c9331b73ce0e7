/*
 * Helpers for HTTP responses about files and resources. They build Location URIs from the current
 * request URI, pick a content type from a file extension, and format a Content-Disposition header
 * value. The URI methods read the current request through ServletUriComponentsBuilder, so they
 * need a servlet request bound to the calling thread. The extension table is filled once in the
 * static initializer and is only read after that.
 */
package COM.elrolix.webservices.fmerest4.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public class IOUtils
{
  /**
   * Keys are extensions without the dot, matched exactly as stored in lowercase.
   */
  private static final Map<String, MediaType> kFileExtToMimeType = new HashMap<>();

  static
  {
    kFileExtToMimeType.put("txt", MediaType.TEXT_PLAIN);
    kFileExtToMimeType.put("log", MediaType.TEXT_PLAIN);
    kFileExtToMimeType.put("html", MediaType.TEXT_HTML);
    kFileExtToMimeType.put("htm", MediaType.TEXT_HTML);
    kFileExtToMimeType.put("bmp", MediaType.parseMediaType("image/bmp"));
    kFileExtToMimeType.put("bm", MediaType.parseMediaType("image/bmp"));
    kFileExtToMimeType.put("dwg", MediaType.parseMediaType("image/vnd.dwg"));
    kFileExtToMimeType.put("gif", MediaType.IMAGE_GIF);
    kFileExtToMimeType.put("ico", MediaType.parseMediaType("image/x-icon"));
    kFileExtToMimeType.put("jpeg", MediaType.IMAGE_JPEG);
    kFileExtToMimeType.put("jpg", MediaType.IMAGE_JPEG);
    kFileExtToMimeType.put("png", MediaType.IMAGE_PNG);
    kFileExtToMimeType.put("xhtml", MediaType.APPLICATION_XHTML_XML);
    kFileExtToMimeType.put("json", MediaType.APPLICATION_JSON);
    kFileExtToMimeType.put("xml", MediaType.APPLICATION_XML);
    kFileExtToMimeType.put("pdf", MediaType.APPLICATION_PDF);
    kFileExtToMimeType.put("kml", MediaType.parseMediaType("application/vnd.google-earth.kml+xml"));
    kFileExtToMimeType.put("kmz", MediaType.parseMediaType("application/vnd.google-earth.kmz"));
    kFileExtToMimeType.put("zip", MediaType.parseMediaType("application/zip"));
  }

  /**
   * Replaces a trailing "directory" in the current request URI with "info", then adds the path and
   * sub-path as segments.
   */
  public static URI resourceLocationForFolder(String resourcePath, String resourceSubPath)
  {
    // Each value loses at most one leading slash, so "/data" gives "data" and the template adds no
    // double slash; both values must be non-null.
    final String path = trimLeadingSlash(resourcePath);
    final String subPath = trimLeadingSlash(resourceSubPath);

    final String requestUri = ServletUriComponentsBuilder.fromCurrentRequestUri().build().toUri().toString();
    // For example ".../folders/directory" gives ".../folders/info"; if the URI does not end in
    // "directory", "info" is appended directly to the whole URI.
    final String targetUriPath = StringUtils.removeEnd(requestUri, "directory") + "info";

    // A blank path, whether empty or whitespace, skips its segment, e.g. path "" and sub-path
    // "a.txt" give ".../info/a.txt".
    if (StringUtils.isBlank(path))
    {
      return ServletUriComponentsBuilder.fromUriString(targetUriPath)
                                        .path("/{subpath}")
                                        .buildAndExpand(subPath)
                                        .toUri();
    }
    else
    {
      return ServletUriComponentsBuilder.fromUriString(targetUriPath)
                                        .path("/{path}/{subpath}")
                                        .buildAndExpand(path, subPath)
                                        .toUri();
    }
  }

  private static String trimLeadingSlash(String path)
  {
    // Removes at most one slash, so "//a" becomes "/a"; a null argument throws
    // NullPointerException.
    return path.startsWith("/") ? path.substring(1) : path;
  }

  /**
   * Works like the folder case: a trailing "checkout" in the request URI becomes "sessions" and
   * the session ID is added, e.g. ".../checkout" gives ".../sessions/{sessionID}".
   */
  public static URI resourceLocationForClientSession(String sessionID)
  {
    final String requestUri = ServletUriComponentsBuilder.fromCurrentRequestUri().build().toUri().toString();
    final String targetUriPath = StringUtils.removeEnd(requestUri, "checkout") + "sessions";
    return ServletUriComponentsBuilder.fromUriString(targetUriPath)
                                      .path("/{id}")
                                      .buildAndExpand(sessionID)
                                      .toUri();
  }

  /**
   * Adds the name as one new segment after the current request URI, e.g. ".../items" and "42" give
   * ".../items/42".
   */
  public static URI resourceLocation(String resourceName)
  {
    return ServletUriComponentsBuilder
      .fromCurrentRequestUri()
      .path("/{resource}")
      .buildAndExpand(resourceName)
      .toUri();
  }

  /**
   * Falls back to application/octet-stream when the name has no extension or the extension is not
   * in the table, e.g. "report.csv".
   */
  public static MediaType getContentType(String filename)
  {
    // The extension is the text after the last dot, so "a.tar.gz" gives "gz" and "README" gives an
    // empty string.
    final String fileExt = FilenameUtils.getExtension(filename);
    if (StringUtils.isNotEmpty(fileExt))
    {
      MediaType mimeType = kFileExtToMimeType.get(fileExt);
      if (mimeType != null)
      {
        return mimeType;
      }
    }
    return MediaType.APPLICATION_OCTET_STREAM;
  }

  /**
   * Builds the header value with the extended filename* parameter, so names that are not ASCII are
   * sent percent-encoded as UTF-8.
   */
  public static String getContentDispositionHeaderValue(String dispositionType, String sFileName)
  {
    String headerValue;
    try
    {
      // URLEncoder does form encoding and writes spaces as '+', so each '+' is replaced with %20.
      // For example, "my file.txt" becomes my%20file.txt. A literal '+' in the name has already
      // been encoded as %2B, so this step leaves it alone.
      String encodedFileName = URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20");
      headerValue = dispositionType + "; filename*=UTF-8''" + encodedFileName;
    }
    catch (UnsupportedEncodingException e)
    {
      // Every JVM must support UTF-8, so this plain quoted-name form is not expected to run.
      headerValue = dispositionType + "; filename=\"" + sFileName + "\"";
    }

    return headerValue;
  }
}
