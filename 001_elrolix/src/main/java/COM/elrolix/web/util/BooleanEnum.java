/*
 * Maps the accepted words to TRUE or FALSE. enumOf scans the word lists of both constants and
 * compares without regard to case.
 */
package COM.elrolix.web.util;

/**
 * The words accepted for a boolean value in requests: "true", "yes", "on" and "1" for true,
 * "false", "no", "off" and "0" for false, in any case.
 */
public enum BooleanEnum {
	TRUE(true, "true", "yes", "on", "1"),
	FALSE(false, "false", "no", "off", "0");

	private final boolean value_;
	private final String[] words_;

	private BooleanEnum(boolean value, String... words) {
		value_ = value;
		words_ = words;
	}

	public boolean toBool() {
		return value_;
	}

	/**
	 * The value for the given word, leading and trailing blanks ignored.
	 *
	 * @throws IllegalArgumentException if the word is none of the accepted ones
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BooleanEnum> T enumOf(String s) {
		// The caller chooses the result type, and the result is cast unchecked. A null input skips
		// the search and throws. Example: " YES " is trimmed to "YES", matches "yes" and gives
		// TRUE.
		if (s != null) {
			String sWord = s.trim();
			for (BooleanEnum en : values()) {
				for (String sAccepted : en.words_) {
					if (sAccepted.equalsIgnoreCase(sWord)) {
						return (T) en;
					}
				}
			}
		}
		throw new IllegalArgumentException("Not a boolean value: " + s);
	}
}
