/*
 * JSON view of a file or directory inside a resource connection, built from the service-layer
 * SharedResourceFileInfo. fromService converts a whole tree in one call by recursing into each
 * entry's contents, and the file type is rendered as its toString text.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.fmeserver.services.resources.SharedResourceFileInfo;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class SharedResourceFileInfoResponse {

    @ApiModelProperty(value = "File or directory name", required = true)
    public final String name;

    @ApiModelProperty(value = "Type of file (directory or regular file)", required = true)
    public final String type;

    @ApiModelProperty(value = "File or directory creation or modification date", required = true)
    public final Date date;

    @ApiModelProperty(value = "Filesystem path relative to the resource connection root", required = true)
    public final String path;

    @ApiModelProperty(value = "Size of the regular file in bytes", required = true)
    public final long size;

    /**
     * Omitted from the JSON when null, so an entry without a listing differs on the wire from an
     * empty directory, which serializes as an empty array.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty("The directory contents (files and sub-directories)")
    public final List<SharedResourceFileInfoResponse> contents;

    /**
     * Leaves contents null, for entries that carry no listing.
     */
    public SharedResourceFileInfoResponse(String name, String type, Date date, String path, long size) {
        this(name, type, date, path, size, null);
    }

    public SharedResourceFileInfoResponse(String name, String type, Date date, String path, long size, List<SharedResourceFileInfoResponse> contents) {
        this.name = name;
        this.type = type;
        this.date = date;
        this.path = path;
        this.size = size;
        this.contents = contents;
    }

    public static SharedResourceFileInfoResponse fromService(SharedResourceFileInfo fileInfo) {
        // Picks the constructor by whether the service object has a listing: a directory holding
        // two files gives a contents list of two responses, each built by this same method and
        // each with null contents.
        if (fileInfo.contents != null)
            return new SharedResourceFileInfoResponse(fileInfo.name, fileInfo.type.toString(), fileInfo.date, fileInfo.path, fileInfo.size, fileInfo.contents.stream().map(SharedResourceFileInfoResponse::fromService).collect(Collectors.toList()));
        else
            return new SharedResourceFileInfoResponse(fileInfo.name, fileInfo.type.toString(), fileInfo.date, fileInfo.path, fileInfo.size);
    }
}
