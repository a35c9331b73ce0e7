/*
 * Static helpers: one pairs alternating arguments into a HashMap, the other concatenates arrays.
 */
package COM.elrolix.web.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers for building argument maps and arrays.
 */
public final class Util {
	private Util() {
	}

	/**
	 * Builds a map from alternating keys and values: ("a", "1", "b", "2") gives {a=1, b=2}.
	 */
	@SafeVarargs
	public static <T> Map<T, T> map(T... keyValues) {
		// An odd count throws. When a key repeats, the later value wins, because put overwrites
		// the earlier one.
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("Unbalanced key/value list: " + Arrays.asList(keyValues));
		}
		Map<T, T> map = new HashMap<T, T>();
		for (int c = 0; c < keyValues.length; c += 2) {
			map.put(keyValues[c], keyValues[c + 1]);
		}
		return map;
	}

	/**
	 * The elements of all the arrays, in order, in an array of the first one's type.
	 */
	@SafeVarargs
	public static <T> T[] glue(T[]... arrays) {
		if (arrays.length == 0) {
			throw new IllegalArgumentException("Nothing to glue");
		}
		int nLength = 0;
		for (T[] array : arrays) {
			nLength += array.length;
		}
		// copyOf keeps the first array's runtime element type. Example: for {1,2} and {3}, copyOf
		// gives {1,2,null}, then 3 is copied in at index 2. An element that does not fit that type
		// makes arraycopy throw ArrayStoreException.
		T[] result = Arrays.copyOf(arrays[0], nLength);
		int nAt = arrays[0].length;
		for (int c = 1; c < arrays.length; c++) {
			System.arraycopy(arrays[c], 0, result, nAt, arrays[c].length);
			nAt += arrays[c].length;
		}
		return result;
	}
}
