/*
 * Describes one file or directory in a FILE resource connection as an immutable value whose fields
 * are set once by a constructor. A directory can list its children in contents, each another
 * instance, so a listing forms a tree. The five-argument constructor chains to the six-argument
 * one with contents null.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.Collection;

// This is the POJO representing the file information of a file or directory in a FILE resource connection.
public class SharedResourceFileInfo
{
    @ApiModelProperty(value = "File or directory name", required = true)
    public final String name;

    @ApiModelProperty(value = "Type of file (directory or regular file)", required = true)
    public final String type;

    @ApiModelProperty(value = "File or directory creation or modification date", required = true)
    public final String date;

    @ApiModelProperty(value = "Filesystem path relative to the resource connection root", required = true)
    public final String path;

    @ApiModelProperty(value = "Size of the regular file in bytes", required = true)
    public final long size;
    
    /**
     * Null for entries built without contents; the collection is stored by reference, so the final
     * field fixes which collection is held, not what it contains.
     */
    @ApiModelProperty(value = "The directory contents (files and sub-directories)")
    public final Collection<SharedResourceFileInfo> contents;

    public SharedResourceFileInfo(String name,
                                  String type,
                                  String date,
                                  String path,
                                  long size) 
    {
        this(name, type, date, path, size, null);
    }

    public SharedResourceFileInfo(String name,
                                  String type,
                                  String date,
                                  String path,
                                  long size,
                                  Collection<SharedResourceFileInfo> contents) 
    {
        this.name = name;
        this.type = type;
        this.date = date;
        this.path = path;
        this.size = size;
        this.contents = contents;
    }
}
