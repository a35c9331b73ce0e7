/*
 * Declaration order matters, because isHiddenBy compares ordinals.
 */
package COM.elrolix.web.marshaling.def;

/**
 * How much of an entity is marshaled. Declared from least to most, in lower case
 * because Jersey reads the ?detail= query parameter through valueOf.
 */
public enum DetailLevel {
	low,
	high;

	/**
	 * Whether a property hidden up to the given level is hidden at this level:
	 * a property marked {@code @Hide(detail=low)} is shown at high only, a plain
	 * {@code @Hide} (high) is never shown.
	 */
	public boolean isHiddenBy(DetailLevel hiddenUpTo) {
		// At high, only a hiddenUpTo of high hides (1 <= 1). At low, both levels hide (0 <= 0, 0
		// <= 1). A null level never hides.
		return hiddenUpTo != null && ordinal() <= hiddenUpTo.ordinal();
	}
}
