// Stand-in for the maker's utility library: COM.elrolix.utility.ds.PathObj.
package COM.elrolix.utility.ds;

import java.io.File;
import java.util.Arrays;

/**
 * An immutable path as its components: "/a/b/c" has count 3. '/' and the platform's separator
 * split, empty components are dropped, and the path is absolute or relative after its text.
 */
public final class PathObj {

	/** Whether a path is written with a leading separator. */
	public enum Type {
		absolute, relative
	}

	public final int count;
	private final String[] components_;
	private final Type type_;

	private PathObj(String[] components, Type type) {
		components_ = components;
		count = components.length;
		type_ = type;
	}

	/** The path of a string; null for null. */
	public static PathObj of(String path) {
		if (path == null) {
			return null;
		}
		boolean abs = path.startsWith("/") || path.startsWith(File.separator);
		return new PathObj(Pather.split(path), abs ? Type.absolute : Type.relative);
	}

	private static int index(int n, int count) {
		int i = n < 0 ? count + n : n;
		return Math.max(0, Math.min(count, i));
	}

	/** The first {@code n} components (a negative n drops that many from the end). */
	public PathObj until(int n) {
		return new PathObj(Arrays.copyOfRange(components_, 0, index(n, count)), type_);
	}

	/** Component {@code i} alone, as a relative path. */
	public PathObj at(int i) {
		return new PathObj(new String[] { components_[i < 0 ? count + i : i] }, Type.relative);
	}

	/** The last component; "" for the empty path. */
	public String leaf() {
		return count == 0 ? "" : components_[count - 1];
	}

	/** This path with the components of {@code other} appended. */
	public PathObj plus(PathObj other) {
		if (other == null) {
			return this;
		}
		String[] v = Arrays.copyOf(components_, count + other.count);
		System.arraycopy(other.components_, 0, v, count, other.count);
		return new PathObj(v, type_);
	}

	/** This path with the components of {@code other} appended; null adds nothing. */
	public PathObj plus(String other) {
		return plus(of(other));
	}

	/** The same components written as {@code type}. */
	public PathObj to(Type type) {
		return new PathObj(components_, type);
	}

	public File toFile() {
		return new File(toString());
	}

	/** The components joined by '/', with a leading '/' when the path is absolute. */
	@Override
	public String toString() {
		String s = String.join("/", components_);
		return type_ == Type.absolute ? "/" + s : s;
	}
}
