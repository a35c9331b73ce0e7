/*
 * Maps each value of the v3 "accept" query parameter to its media type: every enum constant
 * carries its type, and mimeOf looks a value up by its exact constant name.
 */
package COM.elrolix.webservices;

/**
 * The "accept" query parameter of the REST API v3: as {@link AcceptMIMEAdapterFilter}, with
 * "contents" asking for the content of a file or log rather than its description.
 */
public class AcceptMIMEAdapterFilterV3 extends AcceptMIMEAdapterFilter {

	/** The values of the "accept" query parameter and the media types they stand for. */
	public enum AcceptExtension {
		json("application/json"),
		xml("application/xml"),
		html("text/html"),
		text("text/plain"),
		zip("application/zip"),
		contents("application/octet-stream");

		public final String mime;

		AcceptExtension(String mime) {
			this.mime = mime;
		}
	}

	/**
	 * Scans the constants in order and compares case-sensitively, so "contents" gives
	 * application/octet-stream while "JSON", an unknown value or null gives null.
	 */
	@Override
	protected String mimeOf(String sValue) {
		if (sValue != null)
			for (AcceptExtension e : AcceptExtension.values())
				if (e.name().equals(sValue))
					return e.mime;
		return null;
	}
}
