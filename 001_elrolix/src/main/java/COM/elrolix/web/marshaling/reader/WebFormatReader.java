/*
 * Turns parsed request input into Java objects. Each public transform wraps its input in a reader,
 * looks up the target's compiled descriptor, and sends every writable property through convert.
 * convert dispatches on the declared type to scalar parsing, list building, map filling or
 * recursive object reading. The readers form a parent chain that is handed to object factories, so
 * a factory can inspect enclosing input. An instance keeps only its constructor arguments, so it
 * holds no per-call state.
 */
package COM.elrolix.web.marshaling.reader;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads request input (org.json trees from JSON or XML, or named text parameters from forms) into
 * beans and maps by the rules of a {@link SerializationProps}: each input key is matched to the
 * marshaled property of that name, and the value is converted to the property's declared type.
 * <ul>
 * <li>Text, numbers, booleans, enums (by name) and dates (yyyy-MM-dd'T'HH:mm:ssXXX, or
 * milliseconds) are converted; input that does not fit raises {@link TypeMismatchException}.</li>
 * <li>Lists come as JSON arrays; in the CollectionWrapped dialect (XML) the entries sit under the
 * property's wrapped child name, and a single entry or an empty element is accepted as a list.</li>
 * <li>Nested objects are made by the first registered {@link IObjectFactory} that accepts them,
 * else the property's current value is filled in, else a new object of the declared type is made
 * by its no-argument constructor.</li>
 * </ul>
 * Input keys without a writable marshaled property are ignored.
 */
public class WebFormatReader {

	/** The kind of a request body, from its content type. */
	public enum Type {
		JSON,
		XML,
		FORM,
		MultiPart,
		PLAIN,
		/** no body: the input is the query string */
		QUERY,
		UNKNOWN
	}

	/**
	 * Formats are tried in order until one parses. SimpleDateFormat.parse may stop before the end
	 * of the text, so the first format matching the start wins. Text without a zone is read in the
	 * default time zone.
	 */
	private static final String[] kDateFormats = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	/**
	 * Null only in the temporary instance built by valueAs, which only calls scalar and never
	 * needs descriptors.
	 */
	private final SerializationProps props_;
	private final SyntaxDialect dialect_;
	/**
	 * May be null, in which case no factory is consulted.
	 */
	private final ObjectFactoryRegistry registry_;
	/**
	 * May be null, in which case factories are made through their no-argument constructor.
	 */
	private final IResourceContext context_;

	public WebFormatReader(SerializationProps props, SyntaxDialect dialect, ObjectFactoryRegistry registry,
			IResourceContext context) {
		props_ = props;
		dialect_ = dialect;
		registry_ = registry;
		context_ = context;
	}

	/**
	 * The kind of the request's body by its Content-Type.
	 */
	public static Type determineType(HttpServletRequest req) {
		String sType = req.getContentType();
		// A missing or blank content type means there is no body, so the query string is the
		// input.
		if (sType == null || sType.trim().isEmpty())
			return Type.QUERY;
		// Media types compare case-insensitively, and parameters after ';' such as charset are
		// dropped before matching.
		sType = sType.toLowerCase(Locale.ENGLISH);
		int semi = sType.indexOf(';');
		if (semi >= 0)
			sType = sType.substring(0, semi);
		sType = sType.trim();
		// Structured suffixes count, so application/hal+json gives JSON and application/atom+xml
		// gives XML.
		if (sType.equals("application/json") || sType.equals("text/json") || sType.endsWith("+json"))
			return Type.JSON;
		if (sType.equals("application/xml") || sType.equals("text/xml") || sType.endsWith("+xml"))
			return Type.XML;
		if (sType.startsWith("multipart/"))
			return Type.MultiPart;
		if (sType.equals("application/x-www-form-urlencoded"))
			return Type.FORM;
		if (sType.equals("text/plain"))
			return Type.PLAIN;
		return Type.UNKNOWN;
	}

	/**
	 * Reads the JSON object's properties into the object.
	 */
	public void transform(JSONObject json, Object target) throws InvocationTargetException, IllegalAccessException,
			IntrospectionException, JSONException, TypeMismatchException {
		// Starts a root reader with no parent. The target must be non-null and its class must have
		// a descriptor.
		transformObject(json, target, new ObjectReader(json, null));
	}

	/**
	 * Puts the JSON object's entries into the map, converted to the map's value type when its class
	 * declares one (lists and nested objects otherwise become lists and maps).
	 */
	public void transform(JSONObject json, Map<String, Object> map) throws InvocationTargetException,
			IllegalAccessException, IntrospectionException, JSONException, TypeMismatchException {
		// The map's own class decides the value type. A plain HashMap gives Object, so values
		// become plain maps, lists and scalars. A subclass of HashMap<String, Integer> gets
		// Integer values.
		fillMap(json, map, mapValueType(map.getClass()), map, new ObjectReader(json, null));
	}

	/**
	 * Reads the named parameters into the object's properties of the same marshaled names; list
	 * properties take all values of a parameter. A map takes each parameter's (first) value.
	 */
	public void transform(IRequestContext ctx, Object target) throws InvocationTargetException,
			IllegalAccessException, IntrospectionException, JSONException, TypeMismatchException {
		// One root reader is shared by every parameter of this call.
		ContextReader reader = new ContextReader(ctx);
		// Maps take every parameter name, not only marshaled ones, and only getParameter is
		// consulted for each.
		if (target instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) target;
			java.lang.reflect.Type valueType = mapValueType(map.getClass());
			for (Enumeration<String> names = ctx.getNames(); names.hasMoreElements();) {
				String sName = names.nextElement();
				// With an Object value type the text passes through plain unchanged. A typed map
				// converts it, e.g. "42" becomes Integer 42 for Integer values.
				map.put(sName, convert(ctx.getParameter(sName), rawClass(valueType), valueType, target, sName, null, reader, null));
			}
			return;
		}
		SerializationProps.CompiledDescriptor desc = descriptor(target.getClass());
		for (Enumeration<String> names = ctx.getNames(); names.hasMoreElements();) {
			String sName = names.nextElement();
			SerializationProps.AbstractPropertyReader prop = desc.property(sName);
			// Names without a writable marshaled property are skipped.
			if (!isWritable(prop))
				continue;
			Class<?> type = prop.getType();
			Object input;
			// List and array properties gather every value into a JSONArray, so convertList
			// handles them as it does JSON input. A null from getListParameters gives an empty
			// array, which empties the property.
			if (Collection.class.isAssignableFrom(type) || type.isArray()) {
				String[] values = ctx.getListParameters(sName);
				input = new JSONArray();
				if (values != null)
					for (String s : values)
						((JSONArray) input).put(s);
			} else if (isScalarType(type) || type == Object.class) {
				input = ctx.getParameter(sName);
			} else {
				continue;
			}
			Object current = currentValue(prop, target, type);
			// No proxy is passed here, so Wrapped child names play no part in parameter input.
			Object value = convert(input, type, prop.getGenericType(), target, sName, current, reader, null);
			store(prop, target, value, current);
		}
	}

	// ----- objects

	private SerializationProps.CompiledDescriptor descriptor(Class<?> type) throws IntrospectionException {
		try {
			return props_.getCompiledDescriptor(type);
		} catch (IllegalStateException e) {
			if (e.getCause() instanceof IntrospectionException)
				throw (IntrospectionException) e.getCause();
			throw e;
		}
	}

	/**
	 * prop is null for keys with no marshaled property. Example: a read-only List property passes
	 * this check, because its current list can be cleared and refilled, while a read-only String
	 * property is skipped.
	 */
	private static boolean isWritable(SerializationProps.AbstractPropertyReader prop) {
		if (prop == null || !prop.allows(AccessType.Writable))
			return false;
		// a property without setter can still be filled in place when it holds an object
		return prop.isWritable() || (prop.isReadable() && !isScalarType(prop.getType()));
	}

	private void transformObject(JSONObject json, Object target, ObjectReader reader) throws InvocationTargetException,
			IllegalAccessException, IntrospectionException, JSONException, TypeMismatchException {
		SerializationProps.CompiledDescriptor desc = descriptor(target.getClass());
		// Keys are taken in the JSON object's own iteration order, and each is looked up by its
		// marshaled name.
		for (Iterator<String> i = json.keys(); i.hasNext();) {
			String sKey = i.next();
			SerializationProps.AbstractPropertyReader prop = desc.property(sKey);
			if (!isWritable(prop))
				continue;
			Object current = currentValue(prop, target, prop.getType());
			// The proxy carries the property's Wrapped settings to convertList. Only this path
			// passes one; entries and map values get null.
			Object value = convert(json.get(sKey), prop.getType(), prop.getGenericType(), target, sKey, current, reader,
					prop.getProxy());
			store(prop, target, value, current);
		}
	}

	/**
	 * The value a property holds, to be filled in place: objects, and lists or maps of properties
	 * that cannot be set.
	 */
	private static Object currentValue(SerializationProps.AbstractPropertyReader prop, Object target, Class<?> type)
			throws InvocationTargetException, IllegalAccessException {
		// Scalars and Object-typed values are always replaced, never reused.
		if (!prop.isReadable() || isScalarType(type) || type == Object.class)
			return null;
		// Settable collections, maps and arrays are rebuilt fresh. Any other object is read, so
		// nested input updates the existing instance: a settable Address property keeps its
		// Address object and has it filled.
		if (prop.isWritable() && (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type) || type.isArray()))
			return null;
		return prop.read(target);
	}

	private static void store(SerializationProps.AbstractPropertyReader prop, Object target, Object value, Object current)
			throws InvocationTargetException, IllegalAccessException {
		// Read-only properties were already filled in place through their current value, so
		// nothing is written.
		if (!prop.isWritable())
			return;
		// A null cannot be written to a primitive, so the old value is kept: {"count": null}
		// leaves an int count unchanged.
		if (value == null && prop.getType().isPrimitive())
			return;
		prop.write(target, value);
	}

	/**
	 * Candidates are tried in order: registered factories for the type in registry order, then the
	 * property's current object, then the no-argument constructor.
	 */
	private Object createObject(Class<?> type, Object container, ObjectReader reader, Object current)
			throws InvocationTargetException, IllegalAccessException {
		if (registry_ != null) {
			for (Class<? extends IObjectFactory> cFactory : registry_.lookup(type)) {
				IObjectFactory factory = acquire(cFactory);
				if (factory != null && factory.isInstantiable(type, container, reader)) {
					try {
						Object o = factory.createObject(type, container, reader);
						if (o != null)
							return o;
					} catch (InstantiationException e) {
						// InstantiationException is not in this method's throws clause, so it
						// travels as the cause of an InvocationTargetException.
						throw new InvocationTargetException(e);
					}
				}
			}
		}
		if (current != null)
			return current;
		return instantiate(type);
	}

	private Object createArray(Class<?> type, Object container, ArrayReader reader) throws InvocationTargetException,
			IllegalAccessException {
		if (registry_ != null) {
			for (Class<? extends IObjectFactory> cFactory : registry_.lookup(type)) {
				IObjectFactory factory = acquire(cFactory);
				if (factory != null && factory.isInstantiable(type, container, reader)) {
					try {
						Object o = factory.createArray(type, container, reader);
						if (o != null)
							return o;
					} catch (InstantiationException e) {
						throw new InvocationTargetException(e);
					}
				}
			}
		}
		// Null means no factory took the collection. convertList then reuses the current
		// collection or builds one from the type.
		return null;
	}

	@SuppressWarnings("unchecked")
	private IObjectFactory acquire(Class<? extends IObjectFactory> cFactory) throws InvocationTargetException,
			IllegalAccessException {
		// The context supplies the factory instance when present, so factories are not constructed
		// here in that case.
		if (context_ != null)
			return context_.acquireObjectFactory((Class<IObjectFactory>) (Class<?>) cFactory);
		return (IObjectFactory) instantiate(cFactory);
	}

	private static Object instantiate(Class<?> type) throws InvocationTargetException, IllegalAccessException {
		// Abstract types, and types without a no-argument constructor, fail with the unchecked
		// IllegalArgumentException, which passes out of transform unwrapped.
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
			throw new IllegalArgumentException("Cannot make an object of the abstract type " + type.getName());
		try {
			Constructor<?> ctor = type.getDeclaredConstructor();
			// Non-public constructors are opened, so package-private and private classes can still
			// be instantiated.
			if (!ctor.isAccessible())
				ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Cannot make an object of the type " + type.getName()
					+ ", it has no constructor without arguments");
		} catch (InstantiationException e) {
			throw new InvocationTargetException(e);
		}
	}

	// ----- values

	/**
	 * Converts one input value (org.json value, or String) to the declared type.
	 */
	private Object convert(Object input, Class<?> type, java.lang.reflect.Type generic, Object container, Object index,
			Object current, AbstractReader parent, SerializationProps.ProxyProperty proxy)
			throws InvocationTargetException, IllegalAccessException, IntrospectionException, JSONException,
			TypeMismatchException {
		// Null and JSON null become null for any type; store then leaves primitives unchanged.
		if (input == null || input == JSONObject.NULL)
			return null;
		// Object-typed targets get plain Java collections and values instead of org.json nodes.
		if (type == Object.class)
			return plain(input);
		// Properties typed JSONObject or JSONArray receive the input node itself and reject the
		// other kind.
		if (type == JSONObject.class || type == JSONArray.class) {
			if (type.isInstance(input))
				return input;
			throw new TypeMismatchException(container, type, index, input);
		}
		if (isScalarType(type))
			return scalar(input, type, container, index);
		if (Collection.class.isAssignableFrom(type) || type.isArray())
			return convertList(input, type, generic, container, index, current, parent, proxy);
		// For maps the current instance, when there is one, is cleared and refilled, so a map
		// property without a setter is still updated. The value type is the second type argument,
		// e.g. Map<String, Integer> gives Integer.
		if (Map.class.isAssignableFrom(type)) {
			JSONObject json = asObject(input, type, container, index);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = current != null ? (Map<String, Object>) current : (Map<String, Object>) newMap(type);
			if (current != null)
				map.clear();
			java.lang.reflect.Type valueType = typeArgument(generic, 1, container);
			fillMap(json, map, valueType, container, new ObjectReader(json, parent));
			return map;
		}
		// Anything else is treated as a bean. Its reader hangs under the parent reader so
		// factories can see enclosing input, and its properties are then read recursively into the
		// object that a factory, the current value or the constructor provides.
		JSONObject json = asObject(input, type, container, index);
		ObjectReader reader = new ObjectReader(json, parent);
		Object o = createObject(type, container, reader, current);
		transformObject(json, o, reader);
		return o;
	}

	/**
	 * Maps and beans accept only JSONObject input; a scalar or an array raises
	 * TypeMismatchException.
	 */
	private JSONObject asObject(Object input, Class<?> type, Object container, Object index) throws TypeMismatchException {
		if (input instanceof JSONObject)
			return (JSONObject) input;
		// XML gives "" for an empty element
		if (input instanceof String && ((String) input).isEmpty() && dialect_ == SyntaxDialect.CollectionWrapped)
			return new JSONObject();
		throw new TypeMismatchException(container, type, index, input);
	}

	private Object convertList(Object input, Class<?> type, java.lang.reflect.Type generic, Object container,
			Object index, Object current, AbstractReader parent, SerializationProps.ProxyProperty proxy)
			throws InvocationTargetException, IllegalAccessException, IntrospectionException, JSONException,
			TypeMismatchException {
		Object entries = input;
		// Example with child name "item": {"item": [a, b]} gives [a, b], {"item": a} gives [a],
		// and "" or a missing child gives []. Without a matching proxy, a lone object or scalar
		// also becomes a one-entry list.
		if (dialect_ == SyntaxDialect.CollectionWrapped) {
			if (entries instanceof JSONObject && proxy != null && proxy.dialect == dialect_ && !proxy.name.isEmpty())
				entries = ((JSONObject) entries).opt(proxy.name);
			if (entries == null || (entries instanceof String && ((String) entries).isEmpty()))
				entries = new JSONArray();
			else if (!(entries instanceof JSONArray))
				entries = new JSONArray().put(entries);
		}
		// Outside CollectionWrapped, only a JSONArray is accepted.
		if (!(entries instanceof JSONArray))
			throw new TypeMismatchException(container, type, index, input);
		JSONArray array = (JSONArray) entries;
		ArrayReader reader = new ArrayReader(array, parent);

		Class<?> elemClass;
		java.lang.reflect.Type elemType;
		// Arrays take their component type. Collections take the first type argument resolved
		// against the container's class, e.g. List<? extends Number> gives Number, and a raw List
		// gives Object.
		if (type.isArray()) {
			elemClass = type.getComponentType();
			elemType = generic instanceof GenericArrayType ? ((GenericArrayType) generic).getGenericComponentType()
					: elemClass;
		} else {
			elemType = typeArgument(generic, 0, container);
			elemClass = rawClass(elemType);
		}

		List<Object> values = new ArrayList<Object>(array.length());
		for (int c = 0; c < array.length(); c++) {
			// Entries are converted with no current value and with this list's reader as parent.
			// The index passed on is the property key.
			Object v = convert(array.get(c), elemClass, elemType, container, index, null, reader, null);
			values.add(v);
		}

		if (type.isArray()) {
			Object ret = Array.newInstance(elemClass, values.size());
			for (int c = 0; c < values.size(); c++)
				if (values.get(c) != null || !elemClass.isPrimitive())
					Array.set(ret, c, values.get(c));
			return ret;
		}
		@SuppressWarnings("unchecked")
		Collection<Object> coll = (Collection<Object>) createArray(type, container, reader);
		if (coll == null && current != null) {
			@SuppressWarnings("unchecked")
			Collection<Object> cur = (Collection<Object>) current;
			coll = cur;
			try {
				coll.clear();
			} catch (UnsupportedOperationException e) {
				coll = null;
			}
		}
		if (coll == null)
			coll = newCollection(type);
		// A Set collapses duplicate entries, and a TreeSet needs mutually comparable entries.
		coll.addAll(values);
		return coll;
	}

	private void fillMap(JSONObject json, Map<String, Object> map, java.lang.reflect.Type valueType, Object container,
			ObjectReader reader) throws InvocationTargetException, IllegalAccessException, IntrospectionException,
			JSONException, TypeMismatchException {
		Class<?> valueClass = rawClass(valueType);
		for (Iterator<String> i = json.keys(); i.hasNext();) {
			String sKey = i.next();
			// Each value is converted with its key as index and no current value, so existing
			// entries are never reused.
			map.put(sKey, convert(json.get(sKey), valueClass, valueType, container, sKey, null, reader, null));
		}
	}

	/**
	 * Dispatches on exact types. Integral and big numbers go through BigDecimal with exact
	 * conversions, so fractions and overflow are rejected.
	 */
	private Object scalar(Object input, Class<?> type, Object container, Object index) throws TypeMismatchException {
		if (input instanceof JSONObject || input instanceof JSONArray)
			throw new TypeMismatchException(container, type, index, input);
		try {
			// Any scalar input becomes its text, e.g. 12 gives "12".
			if (type == String.class || type == CharSequence.class)
				return input.toString();
			if (type == Boolean.class || type == boolean.class) {
				if (input instanceof Boolean)
					return input;
				// Accepts only true or false, trimmed and case-insensitive; "1" or "yes" raise a
				// mismatch.
				String s = input.toString().trim();
				if (s.equalsIgnoreCase("true"))
					return Boolean.TRUE;
				if (s.equalsIgnoreCase("false"))
					return Boolean.FALSE;
				throw new TypeMismatchException(container, type, index, input);
			}
			if (type == Character.class || type == char.class) {
				String s = input.toString();
				// Requires exactly one character, so "" or "ab" fail.
				if (s.length() != 1)
					throw new TypeMismatchException(container, type, index, input);
				return Character.valueOf(s.charAt(0));
			}
			if (type.isEnum()) {
				String s = input.toString().trim();
				// An exact name is tried first, then a case-insensitive one, so "Low" finds low.
				// When two constants differ only in case, the first declared wins.
				for (Object constant : type.getEnumConstants())
					if (((Enum<?>) constant).name().equals(s))
						return constant;
				for (Object constant : type.getEnumConstants())
					if (((Enum<?>) constant).name().equalsIgnoreCase(s))
						return constant;
				throw new TypeMismatchException(container, type, index, input);
			}
			if (Date.class.isAssignableFrom(type)) {
				// Numbers are taken as milliseconds since the epoch.
				if (input instanceof Number)
					return new Date(((Number) input).longValue());
				String s = input.toString().trim();
				for (String sFormat : kDateFormats) {
					try {
						// A new SimpleDateFormat is made per attempt because instances are not
						// thread-safe.
						return new SimpleDateFormat(sFormat).parse(s);
					} catch (ParseException e) {
						// next format
					}
				}
				throw new TypeMismatchException(container, type, index, input);
			}
			// Numbers keep their own decimal text, while strings are trimmed first.
			BigDecimal number = input instanceof Number ? new BigDecimal(input.toString()) : new BigDecimal(input.toString().trim());
			// intValueExact accepts "3.0" as 3 but rejects "3.5" and "3000000000" with
			// ArithmeticException, which becomes a mismatch. The same holds for long, short and
			// byte.
			if (type == Integer.class || type == int.class)
				return Integer.valueOf(number.intValueExact());
			if (type == Long.class || type == long.class)
				return Long.valueOf(number.longValueExact());
			if (type == Short.class || type == short.class)
				return Short.valueOf(number.shortValueExact());
			if (type == Byte.class || type == byte.class)
				return Byte.valueOf(number.byteValueExact());
			// Floating types convert without exactness checks: digits beyond double precision are
			// rounded and huge values become infinity.
			if (type == Double.class || type == double.class)
				return Double.valueOf(number.doubleValue());
			if (type == Float.class || type == float.class)
				return Float.valueOf(number.floatValue());
			if (type == BigDecimal.class)
				return number;
			if (type == BigInteger.class)
				return number.toBigIntegerExact();
			// Number keeps a JSON number exactly as given, and otherwise returns the parsed
			// BigDecimal.
			if (type == Number.class)
				return input instanceof Number ? input : number;
		} catch (NumberFormatException e) {
			// BigDecimal raises NumberFormatException for non-numeric text such as "abc".
			throw new TypeMismatchException(container, type, index, input);
		} catch (ArithmeticException e) {
			throw new TypeMismatchException(container, type, index, input);
		}
		// Reached for scalar types without a branch above, such as AtomicInteger or another Number
		// subclass.
		throw new TypeMismatchException(container, type, index, input);
	}

	/** Text-like types read from a single value. */
	static boolean isScalarType(Class<?> type) {
		// Any Number subclass and any Date subclass counts. The result decides both the conversion
		// path and whether a current value is reused.
		return type.isPrimitive() || type == String.class || type == CharSequence.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || type.isEnum() || Date.class.isAssignableFrom(type);
	}

	/** An org.json value as plain Java: maps, lists, text, numbers, booleans. */
	static Object plain(Object input) {
		// Recursive, so JSON null becomes null at any depth and key order follows the JSON
		// object's iteration.
		if (input instanceof JSONObject) {
			JSONObject json = (JSONObject) input;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> i = json.keys(); i.hasNext();) {
				String sKey = i.next();
				map.put(sKey, plain(json.get(sKey)));
			}
			return map;
		}
		if (input instanceof JSONArray) {
			JSONArray array = (JSONArray) input;
			List<Object> list = new ArrayList<Object>(array.length());
			for (int c = 0; c < array.length(); c++)
				list.add(plain(array.get(c)));
			return list;
		}
		return input == JSONObject.NULL ? null : input;
	}

	private static Collection<Object> newCollection(Class<?> type) throws InvocationTargetException,
			IllegalAccessException {
		// Interfaces and abstract types get a default: SortedSet gives TreeSet, other Sets
		// LinkedHashSet, and anything else ArrayList. Concrete types use their no-argument
		// constructor.
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			if (SortedSet.class.isAssignableFrom(type))
				return new TreeSet<Object>();
			if (Set.class.isAssignableFrom(type))
				return new LinkedHashSet<Object>();
			return new ArrayList<Object>();
		}
		@SuppressWarnings("unchecked")
		Collection<Object> coll = (Collection<Object>) instantiate(type);
		return coll;
	}

	private static Map<?, ?> newMap(Class<?> type) throws InvocationTargetException, IllegalAccessException {
		// SortedMap gives TreeMap and other abstract maps LinkedHashMap, which keeps input key
		// order.
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
			return SortedMap.class.isAssignableFrom(type) ? new TreeMap<Object, Object>() : new LinkedHashMap<Object, Object>();
		return (Map<?, ?>) instantiate(type);
	}

	/**
	 * The n-th type argument of a parameterized type, Object when unknown; a type variable is
	 * taken as what the class of the object holding the value binds it to.
	 */
	private static java.lang.reflect.Type typeArgument(java.lang.reflect.Type generic, int n, Object container) {
		// Example: for a List<T> property declared in Holder<T>, with the container's class
		// extending Holder<Long>, argument 0 resolves to Long.
		if (generic instanceof ParameterizedType) {
			java.lang.reflect.Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
			if (args.length > n)
				return resolve(args[n], container.getClass());
		} else if (generic instanceof Class<?> && ((Class<?>) generic).getGenericSuperclass() != null) {
			// a class extending e.g. HashMap<String, String>
			Class<?> c = (Class<?>) generic;
			if (Map.class.isAssignableFrom(c))
				return mapValueType(c);
		}
		// Raw types and missing arguments give Object. Wildcards are returned unchanged and
		// reduced later by rawClass.
		return Object.class;
	}

	/** A type variable of a superclass of the owner as the owner's hierarchy binds it; other types as they are. */
	private static java.lang.reflect.Type resolve(java.lang.reflect.Type t, Class<?> owner) {
		// Only class type variables are bound; method type variables and all other types are
		// returned unchanged.
		if (!(t instanceof TypeVariable<?>) || !(((TypeVariable<?>) t).getGenericDeclaration() instanceof Class<?>))
			return t;
		Class<?> declaring = (Class<?>) ((TypeVariable<?>) t).getGenericDeclaration();
		// Walks superclasses only, not interfaces. When class B extends A<Long>, A's T found from
		// B gives Long. The bound argument may itself be a variable of a nearer class, hence the
		// recursion.
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			java.lang.reflect.Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == declaring)
				return resolve(((ParameterizedType) sup).getActualTypeArguments()[Arrays.asList(declaring.getTypeParameters())
						.indexOf(t)], owner);
		}
		// An unbound variable stays as it is, and rawClass later takes its first bound.
		return t;
	}

	/** The value type a map class declares through its superclass, Object when none. */
	private static java.lang.reflect.Type mapValueType(Class<?> type) {
		// Example: a class extending LinkedHashMap<String, Integer> gives Integer. HashMap itself
		// gives Object, because its superclass binds the value only to the variable V.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			java.lang.reflect.Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType) {
				ParameterizedType p = (ParameterizedType) sup;
				Class<?> raw = rawClass(p.getRawType());
				java.lang.reflect.Type[] args = p.getActualTypeArguments();
				if (Map.class.isAssignableFrom(raw) && args.length == 2 && !(args[1] instanceof TypeVariable))
					return args[1];
			}
		}
		return Object.class;
	}

	/**
	 * Reduces a reflective type to a class: parameterized types to their raw class, wildcards and
	 * variables to their first upper bound, generic arrays to the matching array class, e.g.
	 * List<String>[] gives List[].class.
	 */
	private static Class<?> rawClass(java.lang.reflect.Type t) {
		if (t instanceof Class<?>)
			return (Class<?>) t;
		if (t instanceof ParameterizedType)
			return rawClass(((ParameterizedType) t).getRawType());
		if (t instanceof WildcardType) {
			java.lang.reflect.Type[] upper = ((WildcardType) t).getUpperBounds();
			return upper.length > 0 ? rawClass(upper[0]) : Object.class;
		}
		if (t instanceof GenericArrayType)
			return Array.newInstance(rawClass(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
		if (t instanceof TypeVariable<?>) {
			java.lang.reflect.Type[] bounds = ((TypeVariable<?>) t).getBounds();
			return bounds.length > 0 ? rawClass(bounds[0]) : Object.class;
		}
		return Object.class;
	}

	// ----- readers handed to object factories

	private abstract static class AbstractReader {
		/**
		 * Link to the reader of the enclosing value; null at the root.
		 */
		private final AbstractReader parent_;

		AbstractReader(AbstractReader parent) {
			parent_ = parent;
		}

		public <T> T parentAs(Class<T> type) {
			// Searching starts at the parent, never this reader, and returns the nearest match.
			for (AbstractReader r = parent_; r != null; r = r.parent_)
				if (type.isInstance(r))
					return type.cast(r);
			return null;
		}
	}

	private static final class ObjectReader extends AbstractReader implements IObjectReader {
		private final JSONObject json_;

		ObjectReader(JSONObject json, AbstractReader parent) {
			super(parent);
			json_ = json;
		}

		@Override
		public <T> T getValueAs(String sKey, Class<T> type) {
			// opt gives null for missing keys, and valueAs then returns null.
			return valueAs(json_.opt(sKey), type);
		}
	}

	private static final class ArrayReader extends AbstractReader implements IArrayReader {
		/**
		 * Holds only its place in the parent chain.
		 */
		ArrayReader(JSONArray array, AbstractReader parent) {
			super(parent);
		}
	}

	private static final class ContextReader extends AbstractReader implements IObjectReader {
		private final IRequestContext ctx_;

		ContextReader(IRequestContext ctx) {
			// A root reader, so parentAs always gives null here.
			super(null);
			ctx_ = ctx;
		}

		@Override
		public <T> T getValueAs(String sKey, Class<T> type) {
			// List-like types gather all values of the name, so getValueAs("tag", List.class) for
			// tag=a&tag=b gives [a, b].
			if (type.isArray() || Collection.class.isAssignableFrom(type) || type == JSONArray.class) {
				String[] values = ctx_.getListParameters(sKey);
				return values == null ? null : valueAs(new JSONArray(values), type);
			}
			return valueAs(ctx_.getParameter(sKey), type);
		}
	}

	/** A raw input value as the type, null when absent or not convertible. */
	static <T> T valueAs(Object raw, Class<T> type) {
		if (raw == null || raw == JSONObject.NULL)
			return null;
		// An already matching value is returned as is, so an org.json node is available by asking
		// for JSONObject or JSONArray.
		if (type == Object.class || type.isInstance(raw))
			return type.cast(raw);
		// Any scalar raw value can be read as text, e.g. 5 as "5".
		if (type == String.class && !(raw instanceof JSONObject) && !(raw instanceof JSONArray))
			return type.cast(raw.toString());
		if (raw instanceof JSONArray && (Collection.class.isAssignableFrom(type) || type == List.class))
			return type.cast(plain(raw));
		if (raw instanceof JSONObject && Map.class.isAssignableFrom(type))
			return type.cast(plain(raw));
		// Boxed scalars reuse scalar through an instance with no props or registry, which scalar
		// never touches: "7" as Integer gives 7, and "x" gives null. Primitive classes fall
		// through to null.
		if (isScalarType(type) && !type.isPrimitive()) {
			try {
				return type.cast(new WebFormatReader(null, SyntaxDialect.Default, null, null).scalar(raw, type, null, null));
			} catch (TypeMismatchException e) {
				return null;
			}
		}
		return null;
	}
}
