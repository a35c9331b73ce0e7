/*
 * Walks an object graph recursively and builds its org.json form. Scalar values are converted
 * directly, maps and iterables or arrays become JSON objects or arrays, and every other type is
 * read property by property through compiled descriptors from the SerializationProps. Each public
 * serialize call starts with an empty identity set holding the objects on the current path, so a
 * cycle fails instead of recursing forever. An optional callback can replace property values,
 * finished nodes and values of unknown types. The includes set of access types decides which
 * properties are read at all.
 */
package COM.elrolix.web.marshaling.writer;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.webservices.SyntaxDialect;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * Serializes objects into org.json trees by the rules of a {@link SerializationProps}:
 * <ul>
 * <li>null gives JSONObject.NULL; text, numbers and booleans stay as they are; enums give their
 * name; dates the text yyyy-MM-dd'T'HH:mm:ssXXX; URIs, files and the like their text;</li>
 * <li>maps give a JSONObject of their entries, collections and arrays a JSONArray. In the
 * CollectionWrapped dialect a collection wrapped for that dialect (@Wrapped on the property or on
 * the collection's type) gives {"child": [...]} instead;</li>
 * <li>other objects give a JSONObject of their marshaled properties (null values left out), or,
 * when no rule covers their type, their text (through the callback's handleUnsupportedType when
 * one is set).</li>
 * </ul>
 * Only properties included for the access types asked (Readable by default) are written.
 */
public class ServiceTypeSerializer implements IServiceTypeSerializer {

	/**
	 * The pattern used for Date and Calendar values. SimpleDateFormat is built without an explicit
	 * zone, so the offset written is that of the JVM default time zone.
	 */
	static final String kDateFormat = "yyyy-MM-dd'T'HH:mm:ssXXX";

	private SerializationProps props_;
	private SyntaxDialect dialect_;
	private ISerializerCallback callback_;
	/**
	 * The access types whose properties are written. This set belongs to the instance, so changing
	 * it affects every later serialize call.
	 */
	private final Set<AccessType> includes_ = EnumSet.of(AccessType.Readable);

	public ServiceTypeSerializer() {
		this(new SerializationProps(), SyntaxDialect.Default);
	}

	public ServiceTypeSerializer(SerializationProps props, SyntaxDialect dialect) {
		props_ = props;
		dialect_ = dialect;
	}

	@Override
	public void init(SerializationProps traits, SyntaxDialect dialect, ISerializerCallback callback) {
		props_ = traits;
		dialect_ = dialect;
		callback_ = callback;
	}

	@Override
	public SerializationProps getSerializationProps() {
		return props_;
	}

	@Override
	public void setSerializationProps(SerializationProps props) {
		props_ = props;
	}

	@Override
	public void setDialect(SyntaxDialect format) {
		dialect_ = format;
	}

	public SyntaxDialect getDialect() {
		return dialect_;
	}

	@Override
	public void setCallback(ISerializerCallback callback) {
		callback_ = callback;
	}

	/** Serializes no property until addIncludes names the access types. */
	public void clearIncludes() {
		includes_.clear();
	}

	/**
	 * The EnumSet ignores duplicates. Includes accumulate, so call clearIncludes first to replace
	 * the default Readable instead of adding to it.
	 */
	public void addIncludes(AccessType... types) {
		Collections.addAll(includes_, types);
	}

	@Override
	public String elementName(Class<?> type) {
		return props_.elementName(type);
	}

	@Override
	public Object serialize(Object node) throws SerializeException {
		try {
			// The path set compares by identity, so equal but distinct objects, such as two equal
			// lists, are not mistaken for a cycle.
			return serialize(node, null, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
		} catch (JSONException e) {
			throw new SerializeException(e.getMessage(), e);
		}
	}

	/**
	 * proxy is the wrapping declared on the property through which o was reached; it is null at
	 * the root and for map values or collection and array elements. path holds the objects
	 * currently being serialized above o.
	 */
	private Object serialize(Object o, SerializationProps.ProxyProperty proxy, Set<Object> path)
			throws SerializeException, JSONException {
		if (o == null)
			return JSONObject.NULL;
		// Scalars return before the cycle check. A repeated string or number therefore never
		// counts as a cycle, and handleType is never called for scalars.
		Object scalar = scalar(o);
		if (scalar != null)
			return scalar;
		// Only containment on the current path fails. The same object in two sibling positions is
		// serialized twice, because the finally block removes it once its subtree is done.
		if (!path.add(o))
			throw new SerializeException("Cyclic reference to " + o.getClass().getName());
		try {
			Object ret;
			if (o instanceof Map<?, ?>) {
				JSONObject json = new JSONObject();
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					// Null map values are left out, as null properties are, rather than written as
					// JSONObject.NULL.
					if (e.getValue() == null)
						continue;
					// String.valueOf turns a null key into "null". Two keys with the same text
					// overwrite one another in the JSONObject.
					String sKey = String.valueOf(e.getKey());
					// Map values get no proxy, so a collection inside a map is wrapped only if its
					// own type declares a proxy.
					Object value = serialize(e.getValue(), null, path);
					if (callback_ != null)
						value = callback_.handlePropertyMapping(json, sKey, e.getValue(), value);
					if (value != null)
						json.put(sKey, value);
				}
				ret = json;
			} else if (o instanceof Iterable<?> || o instanceof Iterator<?> || o.getClass().isArray()) {
				JSONArray array = new JSONArray();
				// Array.get boxes primitive elements, so an int[] serializes as an array of
				// numbers.
				if (o.getClass().isArray()) {
					for (int c = 0, n = Array.getLength(o); c < n; c++)
						array.put(serialize(Array.get(o, c), null, path));
				} else {
					// An Iterator passed in is used up by this walk.
					Iterator<?> i = o instanceof Iterator<?> ? (Iterator<?>) o : ((Iterable<?>) o).iterator();
					while (i.hasNext())
						array.put(serialize(i.next(), null, path));
				}
				// A proxy on the property takes precedence over one on the collection's type. The
				// array is wrapped only when the proxy targets the current dialect and has a name;
				// for example, a proxy named child turns [1,2] into {"child":[1,2]}.
				SerializationProps.ProxyProperty wrap = proxy != null ? proxy : props_.getCompiledDescriptor(o.getClass()).proxy;
				if (wrap != null && wrap.dialect == dialect_ && !wrap.name.isEmpty())
					ret = new JSONObject().put(wrap.name, array);
				else
					ret = array;
			} else {
				SerializationProps.CompiledDescriptor desc = props_.getCompiledDescriptor(o.getClass());
				// Unknown types skip handleType. The callback's replacement is returned converted
				// when it is a scalar, otherwise as its text, or as JSONObject.NULL when it is
				// null. The finally block still takes o off the path.
				if (!desc.known) {
					Object alt = callback_ != null ? callback_.handleUnsupportedType(o) : o;
					Object s = alt == null ? null : scalar(alt);
					return s != null ? s : alt == null ? JSONObject.NULL : alt.toString();
				}
				JSONObject json = new JSONObject();
				// Properties come in the descriptor's order. The includes filter runs before the
				// accessor is invoked, so the getters of excluded properties are never called.
				for (SerializationProps.AbstractPropertyReader prop : desc.properties) {
					if (!included(prop))
						continue;
					Object value;
					try {
						value = prop.read(o);
					} catch (InvocationTargetException e) {
						// Without a callback, any accessor failure aborts the whole serialization,
						// with the getter's own exception as the cause.
						if (callback_ == null)
							throw new SerializeException("Failed reading property \"" + prop.getBeanName() + "\" of "
									+ o.getClass().getName(), e.getTargetException());
						try {
							// The callback either returns a replacement value, which is then
							// serialized like a read one, or rethrows to abort.
							value = callback_.handleAccessorException(e, o, prop.getBeanName());
						} catch (InvocationTargetException e2) {
							throw new SerializeException("Failed reading property \"" + prop.getBeanName() + "\" of "
									+ o.getClass().getName(), e2.getTargetException());
						}
					} catch (IllegalAccessException e) {
						throw new SerializeException("Cannot read property \"" + prop.getBeanName() + "\" of "
								+ o.getClass().getName(), e);
					}
					// Null values are skipped before the callback, so handlePropertyMapping never
					// sees a null property.
					if (value == null)
						continue;
					// The property's proxy is passed down, so a collection property is wrapped
					// even when its own type is not.
					Object ser = serialize(value, prop.getProxy(), path);
					if (callback_ != null)
						ser = callback_.handlePropertyMapping(json, prop.getPropertyName(), value, ser);
					// A callback that returns null drops the property from the node.
					if (ser != null)
						json.put(prop.getPropertyName(), ser);
				}
				ret = json;
			}
			// handleType runs once the node is complete, so inner objects reach it before their
			// parents.
			if (callback_ != null)
				ret = callback_.handleType(o, ret);
			return ret;
		} finally {
			path.remove(o);
		}
	}

	/**
	 * A property is written when it is included for any requested access type and is readable. An
	 * empty includes set writes no property.
	 */
	private boolean included(SerializationProps.AbstractPropertyReader prop) {
		for (AccessType type : includes_)
			if (prop.isIncluded(type))
				return prop.isReadable();
		return false;
	}

	/** The JSON value of a scalar, or null when o is no scalar. */
	static Object scalar(Object o) {
		// Already built org.json values pass through unchanged, so maps and callbacks may hold
		// prebuilt nodes.
		if (o instanceof JSONObject || o instanceof JSONArray || o instanceof JSONString || o == JSONObject.NULL)
			return o;
		if (o instanceof CharSequence)
			return o.toString();
		if (o instanceof Number || o instanceof Boolean)
			return o;
		if (o instanceof Character)
			return o.toString();
		// Enums use name() rather than toString(), so an overridden toString does not change the
		// output.
		if (o instanceof Enum<?>)
			return ((Enum<?>) o).name();
		if (o instanceof Date)
			return formatDate((Date) o);
		if (o instanceof Calendar)
			return formatDate(((Calendar) o).getTime());
		if (o instanceof File)
			return ((File) o).getPath();
		if (o instanceof URI || o instanceof URL || o instanceof UUID || o instanceof Locale || o instanceof Charset)
			return o.toString();
		if (o instanceof TimeZone)
			return ((TimeZone) o).getID();
		if (o instanceof Class<?>)
			return ((Class<?>) o).getName();
		return null;
	}

	static String formatDate(Date date) {
		// A new formatter is made on each call, so no mutable SimpleDateFormat is shared between
		// callers.
		return new SimpleDateFormat(kDateFormat).format(date);
	}
}
