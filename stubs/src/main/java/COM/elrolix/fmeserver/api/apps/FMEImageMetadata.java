// Stands in for the core server client API class FMEImageMetadata: the kind and size of an uploaded image.
package COM.elrolix.fmeserver.api.apps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The size and MIME type of an image, as ImageIO reads them from its first image. */
public class FMEImageMetadata implements IFMEImageMetadata {
	private final int width_;
	private final int height_;
	private final String mimeType_;

	private FMEImageMetadata(int width, int height, String mimeType) {
		width_ = width;
		height_ = height;
		mimeType_ = mimeType;
	}

	/** @throws IOException when there is no stream or it holds no image ImageIO can read */
	public static IFMEImageMetadata createFromInputStream(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("There is no image to read");
		}
		try (ImageInputStream images = ImageIO.createImageInputStream(in)) {
			Iterator<ImageReader> readers = images == null ? null : ImageIO.getImageReaders(images);
			if (readers == null || !readers.hasNext()) {
				throw new IOException("The stream holds no image of a known format");
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(images, true, true);
				String[] mimeTypes = reader.getOriginatingProvider().getMIMETypes();
				String mimeType = mimeTypes != null && mimeTypes.length > 0 ? mimeTypes[0] : "image/" + reader.getFormatName().toLowerCase();
				return new FMEImageMetadata(reader.getWidth(0), reader.getHeight(0), mimeType);
			} finally {
				reader.dispose();
			}
		}
	}

	public int getWidth() {
		return width_;
	}

	public int getHeight() {
		return height_;
	}

	public String getMimeType() {
		return mimeType_;
	}
}
