package COM.elrolix.webservices.fmerest.legacy;

/**
 * A parsed version of a RESTfull URI. Allows efficient reading of all parts of the URI
 */
public class RestURITokenizer {
	private String uri_ = "";
	private String suffix_ = "";
	private Boolean hasRespFormatExt_ = false;
	
	private String[] uriParts_ = null;
	private int readPointer_ = 0; // pointer to the next part of the URI to be read
	
	private static final String kBackSlash = "/";

	/**
	 * Initialize the tokenizer. Removes trailing slash if necessary and 
	 * then splits on slash.
	 */
	public RestURITokenizer(String uri, String suffix, boolean hasRespFormatExt) {
		// A null or empty URI leaves uri_ as "" and the parts as null. The part counts are then 0
		// and getNextPart returns null.
		if(uri == null || uri.length() == 0)
			return;
		String trimmedURI = uri;

		//Strip the trailing slash if necessary (such as when requesting "/fme/servername/clients/")
		if(trimmedURI.endsWith(kBackSlash)) {
			trimmedURI = trimmedURI.substring(0, trimmedURI.length() - 1);
		}
		uri_ = trimmedURI;
		//in case the split breaks up with a leading empty string strip any leading slash
		if(trimmedURI.startsWith(kBackSlash)) {
			trimmedURI = trimmedURI.substring(1); //strip leading /
		}
		uriParts_ = trimmedURI.split(kBackSlash);
		suffix_ = suffix;
		hasRespFormatExt_ = hasRespFormatExt;
	}

	/**
	 * Get the entire URI that this was initialized with (minus any
	 * trailing slash).
	 */
	public String getURI() {
		return uri_;
	}
	
	public String getSuffix() {
		return suffix_;
	}
	
	/**
	 * Check to see if the tokenized URI has a response format extension
	 */
    public boolean hasRespFormatExt() {
        return hasRespFormatExt_;
    }
	
	/**
	 * Get the number of parts that make up this uri
	 */
	public int getNumParts() {
		if(uriParts_ == null) {
			return 0;
		}
		return uriParts_.length;
	}

	/**
	 * Get the number of remaining parts in this uri
	 */
	public int getNumRemainingParts() {
		if(uriParts_ == null) {
			return 0;
		}
		return uriParts_.length - readPointer_;
	}
	
	/**
	 * Get part of the URI, moving the read pointer forward a step
	 * Returns null if there is no next part
	 */
	public String getNextPart() {
		String nextPart = null;
		// Past the end this returns null and leaves the read pointer where it is.
		if(uriParts_ != null && uriParts_.length > 0) {
			if(readPointer_ < uriParts_.length) {
				nextPart = uriParts_[readPointer_];
				readPointer_++;				
			}
		}
		return nextPart;
	}
	
	/**
	 * Check to see if there is another part of the URI to be read
	 */
	public boolean hasNextPart() {
		return uriParts_ != null && readPointer_ < uriParts_.length;
	}
	
	/**
	 * Fetch a particular part of the URI, or null if its invalid
	 */
	public String getPart(int index) {
		String part = null;
		// Only the upper bound is checked, so a negative index throws
		// ArrayIndexOutOfBoundsException.
		if(uriParts_ != null && index < uriParts_.length) {
			part = uriParts_[index];
		}
		return part;
	}
	
	/**
	 * Move the read pointer back to the beginning
	 */
	public void reset() {
		readPointer_ = 0;
	}
}
