// Stand-in for the maker's utility library: COM.elrolix.utility.ds.PathObj.
package COM.elrolix.utility.ds;

import java.io.File;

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
	private final Pather components_;
	private final Type type_;

	private PathObj(Pather components, Type type) {
		components_ = components;
		count = components.count;
		type_ = type;
	}

	/** The path of a string; null for null. */
	public static PathObj of(String path) {
		if (path == null) {
			return null;
		}
		boolean abs = path.startsWith("/") || path.startsWith(File.separator);
		return new PathObj(Pather.of(path), abs ? Type.absolute : Type.relative);
	}

	/** The first {@code n} components (a negative n drops that many from the end). */
	public PathObj until(int n) {
		return new PathObj(components_.until(n), type_);
	}

	/** Component {@code i} alone, as a relative path. */
	public PathObj at(int i) {
		return new PathObj(components_.at(i), Type.relative);
	}

	/** The last component; "" for the empty path. */
	public String leaf() {
		return components_.leaf();
	}

	/** This path with the components of {@code other} appended. */
	public PathObj plus(PathObj other) {
		return other == null ? this : new PathObj(components_.plus(other.components_), type_);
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
		String s = components_.toRelativeString();
		return type_ == Type.absolute ? "/" + s : s;
	}
}
