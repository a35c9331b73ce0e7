/*
 * Reads request bodies into plain objects and writes response objects as JSON, with the
 * serialization provider deciding which properties each type has. After injection, constructor
 * loads entity factory classes named in a servlet init parameter and, if Swagger Core is on the
 * classpath, registers a schema converter reflectively. When reading, the body is parsed into a
 * JSONObject, or taken as form parameters. The target is then built by the factories (last
 * configured first) or by its default constructor and filled by a WebFormatReader. Mapping and
 * parse failures become IllegalParameterException, BadRequestException or WebApplicationException.
 * When writing, a fresh serializer limited to the requested access types produces the text. Every
 * lookup uses the high detail level.
 */
package COM.elrolix.webservices.fmerest.v3.library.marshaling;

import COM.elrolix.utility.ds.IteratorEnumerationAdapter;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.SerializationProvider;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IRequestContext;
import COM.elrolix.web.marshaling.reader.IResourceContext;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.web.util.MetaChars;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.except.BadRequestException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.api.representation.Form;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.XML;

/**
 * This class implements the {@link javax.ws.rs.ext.MessageBodyReader} and
 * {@link javax.ws.rs.ext.MessageBodyWriter} interfaces for
 * {@link javax.ws.rs.core.MediaType#APPLICATION_JSON} and its subtypes. All object serialization
 * properties are assumed to be managed by custom serialization properties
 * instead of JavaBeans properties, so this class can be used to facilitate
 * arbitrary objects.
 */

@Provider
@Produces("application/json")
@Consumes("application/json")
public class SerializationPropsReaderWriter implements
		MessageBodyReader<Object>, MessageBodyWriter<Object> {

	/**
	 * The value is a list of factory class names split on semicolons, colons or commas with
	 * optional spaces around them, so "a.B ; c.D" gives two names.
	 */
	private static final String kInitParamName_EntityFactories = "com.safe.webservices.fmerest.v3.entity-marshaling.config.property.object-factories";

	/**
	 * Classifies the type a TypeMismatchException expected; the lower-cased constant name is
	 * placed in the error message.
	 */
	private enum Expected {
		Map, List, Date, Scalar;
	}

	/**
	 * Filled only in constructor and kept in configuration order; canInstantiate and instantiate
	 * walk it from the end, so a later-listed factory takes precedence.
	 */
	private final List<Class<? extends IEntityFactory>> entfactories = new LinkedList<Class<? extends IEntityFactory>>();

	/**
	 * Used only for the form parameters of the current request in readFrom.
	 */
	@Context
	private HttpContext httpctx;

	@Context
	private ServletContext j2eecontext;

	/**
	 * Resolves factory instances from their classes on every lookup, so factories are never cached
	 * here.
	 */
	@Context
	private ResourceContext context;

	@Context
	private SerializationProvider provider;

	@SuppressWarnings("unchecked")
	@PostConstruct
	public void constructor() {
		// Load any custom entity factories
		{
			String sClasses = j2eecontext
					.getInitParameter(kInitParamName_EntityFactories);
			// A missing or empty parameter leaves entfactories empty, and reading then relies only
			// on default constructors.
			if (sClasses != null && !sClasses.isEmpty()) {
				final String[] vsClasses = sClasses.split("\\s*[;:,]\\s*");

				if (vsClasses != null) {
					// The try wraps the whole loop, so one class that cannot be found stops
					// loading of all names after it, while names already added stay.
					try {
						for (String sClass : vsClasses)
							entfactories.add((Class<? extends IEntityFactory>) Class.forName(sClass));
					} catch (ClassNotFoundException e) {
						Logger.getLogger(
								SerializationPropsReaderWriter.class.getName()).log(
								Level.SEVERE, "Entity factory class not found", e);
					} catch (ClassCastException e) {
						Logger.getLogger(
								SerializationPropsReaderWriter.class.getName()).log(
								Level.SEVERE,
								MessageFormat
										.format("Class is not an entity factory class because it does not implement {0}",
												IEntityFactory.class), e);
					}
				} else
					Logger.getLogger(
							SerializationPropsReaderWriter.class.getName()).warning(
							"No entity factories were specified");
			}
		}

		// Register the FME REST model converter with Swagger Core, if present
		try {
			// Everything is looked up by name so that this class still works without Swagger Core;
			// a missing class ends up in the ClassNotFoundException handler and only logs.
			Class<?> clsSchemaConverter = Class
					.forName("COM.elrolix.webservices.fmerest.v3.library.marshaling.swagger.SerPropsSchemaConverter");
			Class<?> clsModelConverters = Class
					.forName("com.wordnik.swagger.converter.ModelConverters");
			// Calls the static addConverter(ModelConverter, boolean) with a converter built from
			// the injected provider at DetailLevel.high.
			clsModelConverters
					.getDeclaredMethod(
							"addConverter",
							Class.forName("com.wordnik.swagger.converter.ModelConverter"),
							boolean.class)
					.invoke(null,
							clsSchemaConverter.getDeclaredConstructor(
									SerializationProvider.class,
									DetailLevel.class).newInstance(provider,
									DetailLevel.high), true);
		} catch (ClassNotFoundException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.FINE,
					"Swagger Core not found, skipping registration of FME REST model converter",
					e);
		} catch (NoSuchMethodException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.FINE,
					"Swagger Core not configured properly or runtime error occurred, skipping registration of FME REST model converter",
					e);
		} catch (InvocationTargetException e) {
			// Linkage errors thrown inside addConverter or the converter constructor count as an
			// incomplete Swagger installation and are only logged; any other cause fails
			// initialization.
			if (e.getTargetException() instanceof NoClassDefFoundError)
				Logger.getLogger(SerializationPropsReaderWriter.class.getName())
						.log(Level.FINE,
								"Incomplete Swagger Core implementation, skipping registration of FME REST model converter",
								e);
			else if (e.getTargetException() instanceof NoSuchMethodError)
				Logger.getLogger(SerializationPropsReaderWriter.class.getName())
						.log(Level.FINE,
								"Swagger Core not configured properly or runtime error occurred, skipping registration of FME REST model converter",
								e);
			else
				throw new RuntimeException(e.getTargetException());
		} catch (InstantiationException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.FINE,
					"Failed to initialize FME REST model converter", e);
			// Unlike the missing-class cases, a converter that exists but cannot be instantiated
			// aborts the provider.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isReadable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// The && chain stops early, so canInstantiate runs only once the media type matches and
		// the type is exposed.
		return (isJSON(mediaType) || MediaType.APPLICATION_FORM_URLENCODED_TYPE.isCompatible(mediaType))
				&& provider.isExposed(acquireCurrentDetailLevel(), type)
				&& canInstantiate(type);
	}

	private boolean canInstantiate(Class<?> type) {
		// Starting the ListIterator at size and stepping with previous visits factories last to
		// first, e.g. [A, B] asks B before A.
		for (ListIterator<Class<? extends IEntityFactory>> i = entfactories
				.listIterator(entfactories.size()); i.hasPrevious();) {
			IEntityFactory factory = context.getResource(i.previous());
			if (factory.isSupported(type))
				return true;
			else
				Logger.getLogger(SerializationPropsReaderWriter.class.getName())
						.log(Level.FINE,
								MessageFormat.format(
										"Factory {0} cannot instantiate {1}",
										factory.getClass(), type));
		}

		// Default - try the default constructor
		try {
			// A real instance is built and discarded just to prove the public no-arg constructor
			// works.
			return type.newInstance() != null;
		} catch (InstantiationException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName())
					.log(Level.SEVERE,
							MessageFormat
									.format("Class {0} is tagged for serialization but cannot be instantiated due to an exception during initialization test",
											type), e);
			return false;
		} catch (IllegalAccessException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName())
					.severe(MessageFormat
							.format("Class {0} is tagged for serialization but cannot be instantiated",
									type));
			return false;
		}
	}

	/**
	 * Mirrors canInstantiate, but a factory that claims the type and then fails is logged and the
	 * next earlier factory is tried. The default constructor comes last, and null is returned if
	 * that also fails.
	 */
	private Object instantiate(Class<?> type, Object raws) {
		for (ListIterator<Class<? extends IEntityFactory>> i = entfactories
				.listIterator(entfactories.size()); i.hasPrevious();) {
			IEntityFactory factory = context.getResource(i.previous());
			if (factory.isSupported(type)) {
				try {
					return factory.create(type, raws);
				} catch (InvocationTargetException e) {
					Logger.getLogger(
							SerializationPropsReaderWriter.class.getName())
							.log(Level.SEVERE,
									MessageFormat
											.format("Factory {0} cannot instantiate {1}",
													factory.getClass(), type),
									e.getTargetException());
				}
			} else
				Logger.getLogger(SerializationPropsReaderWriter.class.getName())
						.log(Level.FINE,
								MessageFormat.format(
										"Factory {0} cannot instantiate {1}",
										factory.getClass(), type));
		}

		// Last ditch attempt with default constructor
		try {
			return type.newInstance();
		} catch (InstantiationException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName())
					.log(Level.SEVERE,
							MessageFormat
									.format("Class {0} is tagged for serialization but cannot be instantiated due to an exception during initialization test",
											type), e);
		} catch (IllegalAccessException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName())
					.severe(MessageFormat
							.format("Class {0} is tagged for serialization but cannot be instantiated",
									type));
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object readFrom(Class<Object> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> headers, InputStream stream)
			throws IOException, WebApplicationException {
		final boolean bJSON = isJSON(mediaType);
		final boolean bXML = isXML(mediaType);
		final DetailLevel detail = acquireCurrentDetailLevel();
		try {
			try {
				// XML uses the CollectionWrapped dialect and everything else the Default one; the
				// anonymous IResourceContext lets the reader obtain its object factories through
				// Jersey.
				WebFormatReader fmt = provider.createWebFormatReader(detail,
						bXML ? SyntaxDialect.CollectionWrapped
								: SyntaxDialect.Default, provider
								.getObjectFactoryRegistry(),
						new IResourceContext() {
							public IObjectFactory acquireObjectFactory(
									Class<IObjectFactory> cFactory) {
								return context.getResource(cFactory);
							}
						});

				final Object pojo;
				if (bJSON || bXML) {
					JSONObject jsobj = null;
					// The stream is decoded as UTF-8 whatever charset the media type names.
					if (bJSON)
						jsobj = new JSONObject(new JSONTokener(
								new InputStreamReader(stream, MetaChars.UTF8)));
					else if (bXML) {
						// XML.toJSONObject puts the root element under one key, e.g.
						// "<job><a>1</a></job>" becomes {"job":{"a":1}}, so the value of the first
						// key is the body. An empty result means no element was found and ends as
						// a BadRequestException.
						JSONObject xml = XML.toJSONObject(IOUtils.toString(new InputStreamReader(stream, MetaChars.UTF8)));

						if (xml.length() == 0)
							throw new JSONException("Unable to parse XML");

						// for the <el></el> (vs <el/>) case
						Object xmlJSONBody = xml.get(xml.keys().next());
						// An element with no content converts to an empty string, which is
						// replaced by an empty object so it maps to an object with no properties
						// set.
						if (xmlJSONBody instanceof String && ((String)xmlJSONBody).isEmpty())
							jsobj = new JSONObject();
						else
							jsobj = (JSONObject) xmlJSONBody;
					}

					// The parsed object is handed to the factories as the raw request so they can
					// choose a subclass from its contents.
					pojo = instantiate(type, jsobj);
					// Map targets need the Map overload of transform, which fills entries instead
					// of properties.
					if (pojo instanceof Map)
						fmt.transform(jsobj, (Map<String, Object>) pojo);
					else
						fmt.transform(jsobj, pojo);
				} else {
					// Form data comes from the HttpContext rather than the stream argument.
					final Form form = httpctx.getRequest().getFormParameters();
					pojo = instantiate(type, form);
					// Adapts the Form to the reader: single lookups return the first value, list
					// lookups return every value for the name.
					fmt.transform(new IRequestContext() {
						public String getParameter(String sNamed) {
							return form.getFirst(sNamed);
						}

						public String[] getListParameters(String named) {
							return form.get(named).toArray(new String[0]);
						}

						public Enumeration<String> getNames() {
							return new IteratorEnumerationAdapter<String>(form
									.keySet().iterator());
						}
					}, pojo);
				}
				return pojo;
			} catch (InvocationTargetException e) {
				// unwrap the known causes and handle them below
				Throwable target = e.getTargetException();
				// The known causes are rethrown unwrapped so the outer catch blocks below map each
				// one to its own response.
				if (target instanceof TypeMismatchException)
					throw (TypeMismatchException) target;
				if (target instanceof IllegalAccessException)
					throw (IllegalAccessException) target;
				if (target instanceof IllegalArgumentException)
					throw (IllegalArgumentException) target;
				if (target instanceof IntrospectionException)
					throw (IntrospectionException) target;
				if (target instanceof JSONException)
					throw (JSONException) target;
				Logger.getLogger(SerializationPropsReaderWriter.class.getName())
						.log(Level.SEVERE, "Uncaught exception propagating POJO", target);
				throw new WebApplicationException(e);
			}
		} catch (TypeMismatchException e) {
			// caused by the request entity content
			Logger.getLogger(SerializationPropsReaderWriter.class.getName())
					.log(Level.SEVERE, "Type mismatch in request entity", e);
			// The compiled descriptor of the object holding the bad value supplies its display
			// name for the message.
			SerializationProps serprops = provider.selectSerProps(detail);
			SerializationProps.CompiledDescriptor desc = serprops.getCompiledDescriptor(e.container.getClass());
			// Placeholders are {0} value, {1} property, {2} type name, {3} expected kind and {4}
			// XML sub-element; e.g. "abc" for priority on job expecting a number reads: Unexpected
			// value "abc" for job "priority," expected scalar.
			String sTemplate = "Unexpected value \"{0}\" for {2} \"{1},\" expected {3}";
			String sProxyChild = null;
			// classify the expected type for the error message
			final Expected eExpected;
			// Checks run in order: collections and arrays, then strings, numbers, primitives and
			// enums, then dates, and anything else counts as a map.
			if (Collection.class.isAssignableFrom(e.expected) || e.expected.isArray()) {
				eExpected = Expected.List;
			} else if (CharSequence.class.isAssignableFrom(e.expected)
					|| Number.class.isAssignableFrom(e.expected)
					|| e.expected.isPrimitive() || e.expected.isEnum())
				eExpected = Expected.Scalar;
			else if (Date.class.isAssignableFrom(e.expected))
				eExpected = Expected.Date;
			else
				eExpected = Expected.Map;

			// For XML lists, the proxy name of the property matching e.index, if any, adds a hint
			// naming the sub-element; the loop does not stop, so the last match wins.
			if (bXML && eExpected == Expected.List) {
				for (SerializationProps.AbstractPropertyReader prop : desc.properties)
					if (e.index.equals(prop.getPropertyName())) {
						SerializationProps.ProxyProperty proxy = prop.getProxy();
						sProxyChild = (proxy == null) ? null : proxy.name;
					}

				if (sProxyChild != null)
					sTemplate += ", entries should be denoted by sub-elements \"{4}\"";
			}

			// The property name and the rejected value are also passed separately to the
			// exception.
			throw new IllegalParameterException(MessageFormat.format(sTemplate,
					e.value, e.index, desc.name,
					eExpected.name().toLowerCase(), sProxyChild), e.index
					.toString(), e.value);
		} catch (IllegalAccessException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.SEVERE, "Illegal access to class", e);
			throw new WebApplicationException(e);
		} catch (IllegalArgumentException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.SEVERE, "Failed to propagate object", e);
			// Argument errors are reported as a client error carrying the original message, while
			// access and introspection failures above and below become a bare
			// WebApplicationException.
			throw new BadRequestException(e.getMessage());
		} catch (IntrospectionException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.SEVERE, "Failed to introspect class", e);
			throw new WebApplicationException(e);
		} catch (JSONException e) {
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).log(
					Level.SEVERE, "Failed to parse request entity", e);
			// The message prefix follows the media type; form requests get the parser message
			// alone.
			if (bJSON)
				throw new BadRequestException("Invalid JSON. Reason: " + e.getMessage());
			else if (bXML)
				throw new BadRequestException("Invalid XML. Reason: " + e.getMessage());
			else
				throw new BadRequestException(e.getMessage());
		}
	}

	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Collections and maps are always writable as JSON; other types only when the provider
		// exposes them at the high detail level.
		return isJSON(mediaType)
				&& (Collection.class.isAssignableFrom(type)
						|| Map.class.isAssignableFrom(type) || provider
						.isExposed(acquireCurrentDetailLevel(), type));
	}

	private String toMediaType(MediaType mt, ServiceTypeSerializer serializer,
			Object o) throws JSONException, SerializeException {
		// For XML the root tag is the serializer's element name for the object's class, or "xml"
		// for a null object, and the dialect is switched to match.
		if (isXML(mt)) {
			String sElemName = o == null ? "xml" : serializer.elementName(o
					.getClass());
			serializer.setDialect(SyntaxDialect.CollectionWrapped);
			return XML.toString(serializer.serialize(o), sElemName);
		} else {
			serializer.setDialect(SyntaxDialect.Default);
			return serializer.serialize(o).toString();
		}
	}

	private boolean isXML(MediaType mt) {
		// Matches plain xml and suffixed subtypes such as atom+xml.
		return mt.getSubtype().equals("xml") || mt.getSubtype().endsWith("+xml");
	}

	private boolean isJSON(MediaType mt) {
		// Only the exact subtype json matches, so a vendor type such as vnd.x+json is not treated
		// as JSON.
		return mt.getSubtype().equals("json");
	}

	public long getSize(Object o, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// -1 tells JAX-RS the length is not known before writing.
		return -1;
	}

	public void writeTo(Object o, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders,
			OutputStream entityStream) throws IOException,
			WebApplicationException {
		try {
			Map<String, String> parameters = mediaType.getParameters();
			// Without a charset parameter UTF-8 is used and Content-Type is rewritten with it,
			// e.g. application/json becomes application/json;charset=UTF-8.
			String charset = parameters.get("charset");
			if (charset == null) {
				charset = MetaChars.UTF8.name();
				httpHeaders.putSingle("Content-Type",
						mediaType.toString() + ";charset=" + charset);
			}
			// The whole entity is built as a string before writing, and responses include only
			// Readable properties; an unknown charset name surfaces as an IOException from
			// getBytes.
			entityStream.write(marshal(o, mediaType, AccessType.Readable).getBytes(charset));
		} catch (JSONException e) {
			throw new WebApplicationException(e);
		} catch (SerializeException e) {
			throw new WebApplicationException(e);
		}
	}

	/**
	 * Public so the request example generator can marshal with Writable; each call gets its own
	 * serializer.
	 */
	public String marshal(Object o, MediaType mt, AccessType... ptypes)
			throws JSONException, SerializeException {
		return toMediaType(mt, createSerializer(ptypes), o);
	}

	private ServiceTypeSerializer createSerializer(AccessType... ptypes) {
		ServiceTypeSerializer serializer = provider
				.createSerializer(acquireCurrentDetailLevel());
		// Clearing first makes the given access types the only ones included, replacing whatever
		// includes the new serializer came with.
		serializer.clearIncludes();
		serializer.addIncludes(ptypes);
		return serializer;
	}

	/**
	 * Always uses the high detail level.
	 */
	private DetailLevel acquireCurrentDetailLevel() {
		return DetailLevel.high;
	}
}
