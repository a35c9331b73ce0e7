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
     * Keys are lowercase and lookup is case-sensitive, so "PHOTO.JPG" falls through to
     * application/octet-stream.
     */
    private static final Map<String, MediaType> kFileExtToMimeType;

    static
    {
        kFileExtToMimeType = new HashMap<>();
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
     * Generates a location URI for an entry of a folder. The trailing
     * {@code directory} of the current request URI is replaced by {@code info},
     * and the path and sub path of the resource are appended to it.
     *
     * @param resourcePath    The path of the resource.
     * @param resourceSubPath The name of the resource contained in the resource.
     * @return The location of the resource.
     */
    public static URI resourceLocationForFolder(String resourcePath, String resourceSubPath)
    {
        var path = trimLeadingSlash(resourcePath);
        var subPath = trimLeadingSlash(resourceSubPath);

        var requestUri = ServletUriComponentsBuilder.fromCurrentRequestUri().build().toUri().toString();
        // removeEnd strips only an exact trailing "directory". ".../folder/directory" becomes
        // ".../folder/info", while ".../folder" would become ".../folderinfo".
        var targetUriPath = StringUtils.removeEnd(requestUri, "directory") + "info";

        // When the path is blank, only the sub path is appended, avoiding an empty segment such as
        // "info//name".
        if (StringUtils.isBlank(path))
        {
            return ServletUriComponentsBuilder
                    .fromUriString(targetUriPath)
                    .path("/{subpath}")
                    .buildAndExpand(subPath)
                    .toUri();
        }

        return ServletUriComponentsBuilder
                .fromUriString(targetUriPath)
                .path("/{path}/{subpath}")
                .buildAndExpand(path, subPath)
                .toUri();
    }

    private static String trimLeadingSlash(String path)
    {
        // Removes at most one leading slash, so "//a" becomes "/a". A null path throws
        // NullPointerException.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * Generates a location URI, using the current request as the base URI. The
     * {@code resourceName} is appended to the path of the base URI. For example,
     * if the request is {@code http://localhost/service/files} and the parameter
     * is {@code test.txt}, then the return result would be
     * {@code http://localhost/service/files/test.txt}.
     * @param resourceName The name of the resource.
     * @return The location of the resource.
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
     * Determines the content type of the provided file name. The content type
     * is based on the extension of the file name.
     * @param sFileName The name of the file whose content type should be determined.
     * @return The content type of the file.
     */
    public static MediaType getContentType(String sFileName)
    {
        // The extension is the text after the last dot, so "data.tar.gz" looks up "gz" and gets
        // application/octet-stream.
        var fileExt = FilenameUtils.getExtension(sFileName);
        if (StringUtils.isNotEmpty(fileExt))
        {
            var mimeType = kFileExtToMimeType.get(fileExt);
            if (mimeType != null)
                return mimeType;
        }
        return MediaType.APPLICATION_OCTET_STREAM;
    }

    public static String getContentDispositionHeaderValue(String dispositionType, String sFileName)
    {
        try
        {
            // URLEncoder.encode encodes whitespace as '+', so replace it with "%20".
            String encodedFileName = URLEncoder.encode(sFileName, "UTF-8").replaceAll("\\+", "%20");
            return dispositionType + "; filename*=UTF-8''" + encodedFileName;
        }
        catch (UnsupportedEncodingException e)
        {
            // will not happen!
        }
        // Only reached if UTF-8 were unsupported. The file name is then quoted as is, without
        // encoding.
        return dispositionType + "; filename=\"" + sFileName + '"';
    }
}
