/*
 * Describes a file or directory on a shared resource, converted from the file-system layer's
 * IFMEFileInfo. The two-argument toService builds a directory listing, nesting one level of
 * children in contents. Single entries and every child get null contents, so contents is non-null
 * only for the parent of a listing.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class SharedResourceFileInfo {

    public final String name;
    public final Type type;
    public final Date date;
    public final String path;
    public final long size;
    public final Collection<SharedResourceFileInfo> contents;

    /**
     * Mirrors FMEFileType; any other value throws IllegalArgumentException.
     */
    public enum Type{
        FILE,
        DIR;

        public static Type toService(FMEFileType type) {
            switch (type) {
                case FILE:
                    return FILE;
                case DIR:
                    return DIR;
                default:
                    throw new IllegalArgumentException(type.toString());
            }
        }
    }

    /**
     * The public constructor always leaves contents null; only the private one can attach
     * children.
     */
    public SharedResourceFileInfo(String name, Type type, Date date, String path, final long size) {
        this(name, type, date, path, size, null);
    }

    private SharedResourceFileInfo(String name, Type type, Date date, String path, final long size, final Collection<SharedResourceFileInfo> contents) {
        this.name = name;
        this.type = type;
        this.date = date;
        this.path = path;
        this.size = size;
        this.contents = contents;
    }

    /**
     * Produces a leaf entry with null contents, whatever the file type.
     */
    public static SharedResourceFileInfo toService(IFMEFileInfo fileInfo) {
        return new SharedResourceFileInfo(fileInfo.getPath().getName(), Type.toService(fileInfo.getFileType()), fileInfo.getDate(),
                fileInfo.getPath().getDirPath(), fileInfo.getSize(), null);
    }

    /**
     * Children are converted with the one-argument overload, so the tree is one level deep even
     * when a child is itself a directory. An empty list gives an empty contents, not null.
     */
    public static  SharedResourceFileInfo toService(IFMEFileInfo fileInfo, List<IFMEFileInfo> contents) {
        return new SharedResourceFileInfo(fileInfo.getPath().getName(), Type.toService(fileInfo.getFileType()), fileInfo.getDate(),
                fileInfo.getPath().getDirPath(), fileInfo.getSize(), contents.stream().map(SharedResourceFileInfo::toService).collect(Collectors.toList()));
    }
}
