/*
 * Holds the case rules for marshaled property names; the single constant lower-cases with the
 * English locale, so the result does not depend on the default locale.
 */
package COM.elrolix.webservices;

import java.util.Locale;

/**
 * Character case applied to a marshaled property name derived from an accessor,
 * e.g. getTTL() is "TTL" by the bean rules and "ttl" in LowerCase.
 */
public enum CharacterCase {
	LowerCase {
		@Override
		public String apply(String s) {
			return s.toLowerCase(Locale.ENGLISH);
		}
	};

	public abstract String apply(String s);
}
