// Stands in for the core server's record keeping: the errors, paging and checks every management area of the stand-in shares.
package COM.elrolix.fmeserver.standin.records;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.standin.StandInSession;

/**
 * Helpers of the management areas: the typed errors callers branch on, the "offset count" paging
 * directives, the caller's name, copies of property accessors and their JSON form.
 */
public final class Records {
	private Records() {
	}

	public static FMEServerException notFound(String pattern, Object... args) {
		return new FMEServerException(FMEServerExceptionType.NOT_FOUND, MessageFormat.format(pattern, args));
	}

	public static FMEServerException conflict(String pattern, Object... args) {
		return new FMEServerException(FMEServerExceptionType.CONFLICT, MessageFormat.format(pattern, args));
	}

	public static FMEServerException unprocessable(String pattern, Object... args) {
		return new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, MessageFormat.format(pattern, args));
	}

	public static FMEServerException unauthorized(String pattern, Object... args) {
		return new FMEServerException(FMEServerExceptionType.AUTHORIZATION, MessageFormat.format(pattern, args));
	}

	public static FMEServerException communication(String pattern, Object... args) {
		return new FMEServerException(FMEServerExceptionType.COMMUNICATION, MessageFormat.format(pattern, args));
	}

	/** A name a record is stored under: neither null nor blank. */
	public static String name(String value, String what) throws FMEServerException {
		if (value == null || value.trim().isEmpty()) {
			throw unprocessable("The {0} must be given", what);
		}
		return value;
	}

	/** The signed-in caller's user name. */
	public static String user(StandInSession session) throws FMEServerException {
		IFMEIdentity identity = session.getIdentity();
		if (identity == null || identity.getUserName() == null) {
			throw new FMEServerException(FMEServerExceptionType.AUTHENTICATION, "The session is not signed in");
		}
		return identity.getUserName();
	}

	/** The caller's user name, or null when the session is not signed in. */
	public static String userOrNull(StandInSession session) {
		IFMEIdentity identity = session.getIdentity();
		return identity == null ? null : identity.getUserName();
	}

	/**
	 * The page of a list a directive asks for: directives[limitKey] is "offset count" (both -1 or
	 * missing: the whole list).
	 */
	public static <T> List<T> page(Collection<T> all, Map<String, String> directives, String limitKey) {
		List<T> list = new ArrayList<T>(all);
		String range = directives == null ? null : directives.get(limitKey);
		if (range == null || range.trim().isEmpty()) {
			return list;
		}
		String[] parts = range.trim().split("\\s+");
		try {
			int offset = Integer.parseInt(parts[0]);
			int count = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
			return page(list, offset, count);
		} catch (NumberFormatException e) {
			return list;
		}
	}

	/** The items from offset on, at most count of them (a negative value: no bound). */
	public static <T> List<T> page(List<T> list, int offset, int count) {
		int from = Math.max(0, Math.min(offset < 0 ? 0 : offset, list.size()));
		int to = count < 0 ? list.size() : (int) Math.min((long) from + count, list.size());
		return new ArrayList<T>(list.subList(from, to));
	}

	/** A detached copy of a property accessor, attributes included; null gives an empty one. */
	public static FMEPropertyAccessor copy(IFMEPropertyAccessor source) {
		FMEPropertyAccessor copy = new FMEPropertyAccessor();
		if (source != null) {
			for (IFMEProperty prop : source.getAllPropertyObjects()) {
				copy.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
				IFMEProperty target = copy.getPropertyObject(prop.getCategory(), prop.getName());
				for (String attribute : prop.getAllAttributeNames()) {
					target.setAttribute(attribute, prop.getAttribute(attribute));
				}
			}
		}
		return copy;
	}

	/** A property accessor as JSON: a list of {category, name, value, attributes}. */
	public static JSONArray toJson(IFMEPropertyAccessor accessor) {
		JSONArray array = new JSONArray();
		if (accessor != null) {
			for (IFMEProperty prop : accessor.getAllPropertyObjects()) {
				JSONObject attributes = new JSONObject();
				for (String attribute : prop.getAllAttributeNames()) {
					attributes.put(attribute, prop.getAttribute(attribute));
				}
				array.put(new JSONObject().put("category", prop.getCategory()).put("name", prop.getName())
					.put("value", prop.getValue() == null ? JSONObject.NULL : prop.getValue()).put("attributes", attributes));
			}
		}
		return array;
	}

	/** Fills an accessor from the JSON form of {@link #toJson(IFMEPropertyAccessor)}. */
	public static IFMEPropertyAccessor fromJson(JSONArray array, IFMEPropertyAccessor into) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject prop = array.getJSONObject(i);
				String category = prop.getString("category");
				String name = prop.getString("name");
				into.setProperty(category, name, prop.isNull("value") ? null : prop.getString("value"));
				JSONObject attributes = prop.optJSONObject("attributes");
				if (attributes != null) {
					IFMEProperty target = into.getPropertyObject(category, name);
					for (String attribute : attributes.keySet()) {
						target.setAttribute(attribute, attributes.isNull(attribute) ? null : attributes.getString(attribute));
					}
				}
			}
		}
		return into;
	}

	/** Copies a file, making the target's folder; the target is replaced. */
	public static void copyFile(File source, File target) throws FMEServerException {
		try {
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	/** The bytes of a file the caller names, UNPROCESSABLE_REQUEST when there is none. */
	public static byte[] readFile(String path) throws FMEServerException {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			throw unprocessable("The file \"{0}\" does not exist", path);
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	/** Writes bytes to a file the caller names, making its folder. */
	public static void writeFile(String path, byte[] content) throws FMEServerException {
		try {
			File file = new File(path).getAbsoluteFile();
			if (file.getParentFile() != null) {
				Files.createDirectories(file.getParentFile().toPath());
			}
			Files.write(file.toPath(), content);
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	/** A JSON list of strings; null gives an empty list. */
	public static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		}
		return list;
	}
}
