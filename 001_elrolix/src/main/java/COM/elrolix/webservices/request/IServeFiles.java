/*
 * Gives handlers access to uploaded files on requests that carry them, apart from their form
 * fields.
 */
package COM.elrolix.webservices.request;

import java.util.Collection;

import org.apache.commons.fileupload.FileItem;

/**
 * A request that carries uploaded files.
 */
public interface IServeFiles {

	Collection<FileItem> getFiles();
}
