// Stands in for the core server client API class FMEFileInfo: a file or directory of a shared resource.
package COM.elrolix.fmeserver.api.sharedresource;

import java.util.Date;

public class FMEFileInfo implements IFMEFileInfo {
	private final FMEPath path_;
	private final FMEFileType fileType_;
	private final long size_;
	private final Date date_;

	public FMEFileInfo(FMEPath path, FMEFileType fileType, long size, Date date) {
		path_ = path;
		fileType_ = fileType;
		size_ = size;
		date_ = date == null ? null : new Date(date.getTime());
	}

	public IFMEPath getPath() {
		return path_;
	}

	public FMEFileType getFileType() {
		return fileType_;
	}

	public long getSize() {
		return size_;
	}

	public Date getDate() {
		return date_ == null ? null : new Date(date_.getTime());
	}
}
