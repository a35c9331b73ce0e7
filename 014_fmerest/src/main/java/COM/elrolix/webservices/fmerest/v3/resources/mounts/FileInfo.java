/*
 * Immutable record of a written file's absolute path and size in bytes, both fixed at
 * construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

/**
 * A file written to the file system: its absolute path and its size in bytes.
 */
public class FileInfo
{
	private final String path_;
	private final long size_;

	public FileInfo(String path, long size)
	{
		path_ = path;
		size_ = size;
	}

	public String getPath()
	{
		return path_;
	}

	public long getSize()
	{
		return size_;
	}
}
