// Stand-in for the maker's utility library: COM.elrolix.utility.ds.Pather.
package COM.elrolix.utility.ds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A path as its components: "/a/b/c" has count 3 and components {"a", "b", "c"}. Both '/' and
 * the platform's separator split, empty components are dropped, and a path remembers whether it
 * began with a separator (absolute). The component array may be changed in place.
 */
public class Pather {

	public final int count;
	public final String[] component;
	private final boolean absolute_;

	private Pather(String[] components, boolean absolute) {
		this.component = components;
		this.count = components.length;
		this.absolute_ = absolute;
	}

	/** The path of a string; null gives the empty path. */
	public static Pather of(String path) {
		if (path == null) {
			return new Pather(new String[0], false);
		}
		return new Pather(split(path), path.startsWith("/") || path.startsWith(File.separator));
	}

	public static Pather of(File file) {
		return of(file.getPath());
	}

	/** A relative path of the given components, as they are. */
	public static Pather of(String[] components) {
		return new Pather(components.clone(), false);
	}

	private static String[] split(String path) {
		List<String> v = new ArrayList<>();
		String sep = "/".equals(File.separator) ? "/" : "[/" + java.util.regex.Pattern.quote(File.separator) + "]";
		for (String s : path.split(sep)) {
			if (!s.isEmpty()) {
				v.add(s);
			}
		}
		return v.toArray(new String[0]);
	}

	private static int index(int n, int count) {
		int i = n < 0 ? count + n : n;
		return Math.max(0, Math.min(count, i));
	}

	/** The components from index {@code n} on (a negative n counts from the end), relative. */
	public Pather from(int n) {
		return new Pather(Arrays.copyOfRange(component, index(n, count), count), false);
	}

	/** The first {@code n} components (a negative n drops that many from the end). */
	public Pather until(int n) {
		return new Pather(Arrays.copyOfRange(component, 0, index(n, count)), absolute_);
	}

	/** Component {@code i} alone, as a relative path. */
	public Pather at(int i) {
		return new Pather(new String[] { component[i < 0 ? count + i : i] }, false);
	}

	/** The last component; "" for the empty path. */
	public String leaf() {
		return count == 0 ? "" : component[count - 1];
	}

	/** The path without its last component. */
	public Pather parent() {
		return until(-1);
	}

	/** This path with the components of {@code other} appended. */
	public Pather plus(Pather other) {
		if (other == null) {
			return this;
		}
		String[] v = Arrays.copyOf(component, count + other.count);
		System.arraycopy(other.component, 0, v, count, other.count);
		return new Pather(v, absolute_);
	}

	public Pather plus(String other) {
		return plus(of(other));
	}

	/** This path with its last component replaced by {@code leaf}. */
	public Pather replaceLeaf(String leaf) {
		if (count == 0) {
			return plus(leaf);
		}
		return until(-1).plus(leaf);
	}

	/**
	 * When this path begins with the components of {@code prefix}, the path with them replaced by
	 * those of {@code replacement} (removed when it is null); otherwise this path.
	 */
	public Pather replace(Pather prefix, Pather replacement) {
		if (!startsWith(prefix)) {
			return this;
		}
		Pather rest = new Pather(Arrays.copyOfRange(component, prefix.count, count), absolute_);
		if (replacement == null) {
			return rest;
		}
		return replacement.plus(rest);
	}

	private boolean startsWith(Pather prefix) {
		if (prefix == null || prefix.count > count) {
			return false;
		}
		for (int c = 0; c < prefix.count; c++) {
			if (!component[c].equals(prefix.component[c])) {
				return false;
			}
		}
		return true;
	}

	/** Whether this path lies below {@code ancestor}: it begins with all of its components, and has more. */
	public boolean descendantOf(Pather ancestor) {
		return ancestor != null && count > ancestor.count && startsWith(ancestor);
	}

	/** The components joined by '/', with no leading separator. */
	public String toRelativeString() {
		return String.join("/", component);
	}

	/** The components joined by '/', with a leading '/' when the path is absolute. */
	@Override
	public String toString() {
		return absolute_ ? "/" + toRelativeString() : toRelativeString();
	}
}
