/*
 * Reads and writes JAX-RS entity bodies as JSON or XML, and reads URL-encoded forms, by mapping
 * them to and from objects through the injected SerializationProvider. After injection, it loads
 * entity factory classes named in a servlet init parameter and, if Swagger Core classes can be
 * loaded, registers a schema converter by reflection. Reading parses the body into a JSONObject,
 * creates the target object with the last matching entity factory or the no-arg constructor, then
 * has a WebFormatReader fill it; failures become bad-request or illegal-parameter exceptions.
 * Writing serializes with a fresh serializer for the current detail level. Both directions get
 * that detail level from acquireCurrentDetailLevel, which rethrows the first parse failure and
 * afterwards substitutes low.
 */
package COM.elrolix.webservices.fmerest.v2.library.marshaling;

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
import COM.elrolix.webservices.fmerest.v2.library.except.BadRequestException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;

import com.sun.jersey.api.ParamException;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.api.representation.Form;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

@Provider
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class SerializationPropsReaderWriter implements MessageBodyReader<Object>,
		MessageBodyWriter<Object>
{
	// Servlet init parameter listing entity factory class names; the constructor splits its value
	// on ';', ':' or ',' with any surrounding whitespace.
	private static final String kInitParamName_EntityFactories =
			"com.safe.webservices.entity-marshaling.config.property.object-factories";

	// Category of the value a type mismatch expected; its lower-cased name fills the "expected"
	// slot of the error message built in readFrom.
	private enum Expected
	{
		Map, List, Date, Scalar
	}

	// Factory classes in configuration order; canInstantiate and instantiate walk it from the end,
	// so a later-listed factory wins. Each factory is resolved through the ResourceContext on
	// every use rather than held as an instance.
	private final List<Class<? extends IEntityFactory>> entfactories = new LinkedList<>();
	@Context
	private HttpContext httpctx;
	@Context
	private ServletContext j2eecontext;
	@Context
	private ResourceContext context;
	// Supplies exposure checks, serializers, format readers and serialization props, all keyed by
	// detail level.
	@Context
	private SerializationProvider provider;

	// Runs once after the context fields are injected, since it reads j2eecontext and passes
	// provider to the Swagger converter.
	@SuppressWarnings("unchecked")
	@PostConstruct
	public void constructor()
	{
		final String sClasses = j2eecontext.getInitParameter(kInitParamName_EntityFactories);
		if (sClasses != null && !sClasses.isEmpty())
		{
			// For example "a.B; c.D ,e.F" yields the three names "a.B", "c.D" and "e.F".
			final String[] vsClasses = sClasses.split("\\s*[;:,]\\s*");
			if (vsClasses != null)
			{
				try
				{
					// The try wraps the whole loop, so a name that cannot be loaded stops the
					// loading of the names after it, while classes already added stay registered.
					for (final String sClass : vsClasses)
						entfactories.add((Class<? extends IEntityFactory>) Class.forName(sClass));
				}
				catch (final ClassNotFoundException e)
				{
					Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
							log(Level.SEVERE, "Entity factory class not found", e);
				}
				catch (final ClassCastException e)
				{
					Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
							log(Level.SEVERE, MessageFormat.
									format("Class is not an entity factory class because it does not implement {0}", IEntityFactory.class), e);
				}
			}
			else
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						warning("No entity factories were specified");
		}
		// Swagger Core is reached only by reflection, so when either class is absent the
		// ClassNotFoundException below just logs at FINE and registration is skipped.
		try
		{
			@SuppressWarnings("rawtypes") final Class<?> clsSchemaConverter = Class.
					forName("COM.elrolix.webservices.fmerest.v2.library.marshaling.swagger.SerPropsSchemaConverter");
			@SuppressWarnings("rawtypes") final Class<?> clsModelConverters = Class.
					forName("com.wordnik.swagger.converter.ModelConverters");
			try
			{
				final Method m = clsModelConverters.
						getDeclaredMethod("addConverter", Class.forName("com.wordnik.swagger.converter.ModelConverter"), Boolean.TYPE);
				final Constructor<?> cntor = clsSchemaConverter.
						getDeclaredConstructor(SerializationProvider.class, DetailLevel.class);
				// addConverter is static, hence the null receiver; the converter is built with
				// this provider at the high detail level.
				m.invoke(null, cntor.newInstance(provider, DetailLevel.high), true);
			}
			catch (final NoSuchMethodException e)
			{
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						log(Level.FINE, "Swagger Core not configured properly or runtime error occurred, skipping registration of FME REST model converter", e);
			}
			catch (final InvocationTargetException e)
			{
				// Missing Swagger classes or methods surfacing at call time are logged and
				// skipped; any other failure raised by the converter or addConverter is rethrown
				// unchecked and aborts construction.
				if (e.getTargetException() instanceof NoClassDefFoundError)
					Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
							log(Level.FINE, "Incomplete Swagger Core implementation, skipping registration of FME REST model converter", e);
				else if (e.getTargetException() instanceof NoSuchMethodError)
					Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
							log(Level.FINE, "Swagger Core not configured properly or runtime error occurred, skipping registration of FME REST model converter", e);
				else
					throw new RuntimeException(e.getTargetException());
			}
			catch (final InstantiationException e)
			{
				// A converter that cannot be instantiated is logged and then rethrown, so
				// construction fails.
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						log(Level.FINE, "Failed to initialize FME REST model converter", e);
				throw new RuntimeException(e);
			}
		}
		catch (final ClassNotFoundException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.FINE, "Swagger Core not found, skipping registration of FME REST model converter", e);
		}
		catch (final IllegalAccessException e)
		{
			// shouldn't happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * Test whether the reader is responsible for the type.
	 */
	@Override
	public boolean isReadable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType)
	{
		// Form bodies are accepted here but not by isWriteable. acquireCurrentDetailLevel may
		// throw a ParamException from this check.
		return (isXML(mediaType) || isJSON(mediaType) || MediaType.APPLICATION_FORM_URLENCODED_TYPE.isCompatible(mediaType)) &&
				provider.isExposed(acquireCurrentDetailLevel(), type) && canInstantiate(type);
	}

	/**
	 * Wether a POJO can be instantiated from request data.
	 * 
	 * <p>
	 * This includes delegating to an {@link IEntityFactory}.
	 * 
	 * @param type
	 *          The POJO type to instantiate.
	 * @return Whether the POJO can be instantiated from request data
	 */
	private boolean canInstantiate(final Class<?> type)
	{
		// Walks the factories from last to first and answers true at the first one that supports
		// the type.
		for (final ListIterator<Class<? extends IEntityFactory>> i = entfactories.listIterator(entfactories.size()); i.hasPrevious();)
		{
			final IEntityFactory factory = context.getResource(i.previous());
			if (factory.isSupported(type))
				return true;
			else
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						log(Level.FINE, MessageFormat.format("Factory {0} cannot instantiate {1}", factory.getClass(), type));
		}

		try
		{
			// With no supporting factory, a throwaway instance is created through the no-arg
			// constructor purely as a test, so that constructor's side effects run on every check.
			return type.newInstance() != null;
		}
		catch (final InstantiationException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, MessageFormat.format("Class {0} is tagged for serialization but cannot be instantiated due to an exception during initialization test", type), e);
			return false;
		}
		catch (final IllegalAccessException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					severe(MessageFormat.format("Class {0} is tagged for serialization but cannot be instantiated", type));
			return false;
		}
	}

	/**
	 * Instantiates a POJO from request data.
	 * 
	 * <p>
	 * This includes delegating to an {@link IEntityFactory}.
	 * 
	 * @param type
	 *          The POJO type to instantiate.
	 * @param raws
	 *          The request data
	 * @return The POJO
	 */
	private Object instantiate(final Class<?> type, final Object raws)
	{
		// Same last-to-first order as canInstantiate, so the factory that made the type readable
		// is the one tried first here.
		for (final ListIterator<Class<? extends IEntityFactory>> i = entfactories.listIterator(entfactories.size()); i.hasPrevious();)
		{
			final IEntityFactory factory = context.getResource(i.previous());
			if (factory.isSupported(type))
				try
				{
					return factory.create(type, raws);
				}
				catch (final InvocationTargetException e)
				{
					// A failing factory is logged and the search continues with earlier factories
					// and then the no-arg constructor, instead of failing the request.
					Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
							log(Level.SEVERE, MessageFormat.format("Factory {0} cannot instantiate {1}", factory.getClass(), type), e.getTargetException());
				}
			else
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						log(Level.FINE, MessageFormat.format("Factory {0} cannot instantiate {1}", factory.getClass(), type));
		}

		try
		{
			return type.newInstance();
		}
		catch (final InstantiationException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, MessageFormat.format("Class {0} is tagged for serialization but cannot be instantiated due to an exception during initialization test", type), e);
		}
		catch (final IllegalAccessException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					severe(MessageFormat.format("Class {0} is tagged for serialization but cannot be instantiated", type));
		}
		// Reached only when no factory and no no-arg constructor produced an object.
		return null;
	}

	@SuppressWarnings("null")
	@Override
	public Object readFrom(final Class<Object> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, String> headers, final InputStream stream) throws IOException, WebApplicationException
	{
		// When neither flag is set, the body is taken to be a form, the only other type isReadable
		// admits.
		final boolean bJSON = isJSON(mediaType);
		final boolean bXML = isXML(mediaType);
		final DetailLevel detail = acquireCurrentDetailLevel();

		try
		{
			try
			{
				// XML is read in the CollectionWrapped dialect and JSON and forms in Default,
				// matching the dialects toMediaType uses when writing. Object factories the reader
				// needs are resolved through the Jersey ResourceContext.
				final WebFormatReader fmt = provider.
						createWebFormatReader(detail, bXML ? SyntaxDialect.CollectionWrapped :
											SyntaxDialect.Default,
								provider.getObjectFactoryRegistry(), new IResourceContext()
						{
							@Override
							@SuppressWarnings("unchecked")
							public IObjectFactory acquireObjectFactory(final Class<IObjectFactory> cFactory)
							{
								return context.getResource(cFactory);
							}
						});

				final Object pojo;
				if (bJSON || bXML)
				{
					JSONObject jsobj = null;
					if (bJSON)
						jsobj = new JSONObject(new JSONTokener(new InputStreamReader(stream, MetaChars.UTF8)));
					else if (bXML)
					{
						// The XML is converted to a JSONObject whose top-level key is the root
						// element name; only that key's content is kept. For example
						// <job><name>a</name></job> becomes {"job":{"name":"a"}}, from which
						// {"name":"a"} is used.
						final JSONObject xml = XML.
								toJSONObject(IOUtils.toString(new InputStreamReader(stream, MetaChars.UTF8)));
						// No top-level key means there was no root element to unwrap, reported as
						// a parse failure.
						if (xml.length() == 0)
							throw new JSONException("Unable to parse XML");
						final Object xmlJSONBody = xml.get(xml.keys().next());
						// An empty root such as <job/> converts to an empty string, which is
						// treated as an empty object.
						if (xmlJSONBody instanceof String && ((String) xmlJSONBody).isEmpty())
							jsobj = new JSONObject();
						else
							jsobj = (JSONObject) xmlJSONBody;
					}

					// The factory receives the parsed JSONObject as its raw data; Map targets are
					// filled through the Map overload of transform.
					pojo = instantiate(type, jsobj);
					if (pojo instanceof Map<?, ?>)
						fmt.transform(jsobj, (Map<String, Object>) pojo);
					else
						fmt.transform(jsobj, pojo);
				}
				else
				{
					// For forms, the factory receives the Jersey Form itself as its raw data.
					final Form form = httpctx.getRequest().getFormParameters();

					pojo = instantiate(type, form);

					// Adapts the Form to IRequestContext: getParameter returns the first value,
					// getListParameters all values, getNames the field names.
					fmt.transform(new IRequestContext()
					{
						@Override
						public String getParameter(final String sNamed)
						{
							return form.getFirst(sNamed);
						}

						@SuppressWarnings("unchecked")
						@Override
						public String[] getListParameters(final String named)
						{
							return (form.get(named)).toArray(new String[0]);
						}

						@Override
						public Enumeration<String> getNames()
						{
							return new IteratorEnumerationAdapter<String>(form.keySet().iterator());
						}
					}, pojo);
				}

				return pojo;
			}
			catch (final InvocationTargetException e)
			{
				// Exceptions raised inside reflective property access are unwrapped; the five
				// known kinds are rethrown to the outer handlers, and anything else is logged and
				// wrapped in a WebApplicationException.
				final Throwable target = e.getTargetException();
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
				// Unable to find the original exception. Log, then continue with a WebApplicationException.
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						log(Level.SEVERE, "Uncaught exception propagating POJO", target);
				throw new WebApplicationException(e);
			}
		}
		catch (final TypeMismatchException e)
		{
			// Builds a client-facing message naming the offending value, the property and the
			// descriptor of the container object's class.
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, "Type mismatch in request entity", e);
			final SerializationProps serprops = provider.selectSerProps(detail);
			final SerializationProps.CompiledDescriptor desc = serprops.getCompiledDescriptor(e.container.getClass());
			String sProxyChild = null;

			// Placeholders: {0} the value, {1} the property index, {2} the descriptor name, {3}
			// the expected category, {4} the proxy child element name.
			String sTemplate = "Unexpected value \"{0}\" for {2} \"{1},\" expected {3}";
			final Expected eExpected;
			// Order matters: collections and arrays first, then strings, numbers, primitives and
			// enums as scalars, then dates, and any other type as a map. An expected int gives
			// "scalar" and an expected List gives "list".
			if (Collection.class.isAssignableFrom(e.expected) ||
					e.expected.isArray())
				eExpected = Expected.List;
			else if (CharSequence.class.isAssignableFrom(e.expected) ||
					Number.class.isAssignableFrom(e.expected) ||
					e.expected.isPrimitive() ||
					e.expected.isEnum())
				eExpected = Expected.Scalar;
			else if (Date.class.isAssignableFrom(e.expected))
				eExpected = Expected.Date;
			else
				eExpected = Expected.Map;
			// Only XML lists get the hint, because entries there are wrapped in child elements.
			// With value "x", index "tags", descriptor "job" and proxy "tag" the message reads:
			// Unexpected value "x" for job "tags," expected list, entries should be denoted by
			// sub-elements "tag".
			if (bXML && eExpected == Expected.List)
			{
				for (final SerializationProps.AbstractPropertyReader prop : desc.properties)
					if (e.index.equals(prop.getPropertyName()))
					{
						final SerializationProps.ProxyProperty proxy = prop.getProxy();
						sProxyChild = proxy == null ? null : proxy.name;
					}
				if (sProxyChild != null)
					sTemplate += ", entries should be denoted by sub-elements \"{4}\"";
			}

			// The exception also carries the property index and the rejected value separately from
			// the message.
			throw new IllegalParameterException(MessageFormat.
					format(sTemplate, e.value, e.index, desc.name, eExpected.name().toLowerCase(), sProxyChild), e.index.toString(), e.value);
		}
		catch (final IllegalAccessException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, "Illegal access to class", e);
			throw new WebApplicationException(e);
		}
		catch (final IllegalArgumentException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, "Failed to propagate object", e);
			// Argument errors are treated as client errors and keep their message; access and
			// introspection errors are wrapped as WebApplicationException.
			throw new BadRequestException(e.getMessage());
		}
		catch (final IntrospectionException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, "Failed to introspect class", e);
			throw new WebApplicationException(e);
		}
		catch (final JSONException e)
		{
			Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
					log(Level.SEVERE, "Failed to parse request entity", e);
			// The "Invalid JSON" or "Invalid XML" prefix follows the request media type; form
			// requests get the bare message.
			if (bJSON)
				throw new BadRequestException("Invalid JSON. Reason: " + e.getMessage());
			else if (bXML)
				throw new BadRequestException("Invalid XML. Reason: " + e.getMessage());
			else
				throw new BadRequestException(e.getMessage());
		}
	}

	/**
	 * Test whether the writer is responsible for the type.
	 */
	@Override
	public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType)
	{
		// Collections and Maps are writable even when not exposed, so root-level lists and maps
		// can be returned; no instantiation check applies when writing.
		return (isXML(mediaType) || isJSON(mediaType)) &&
				// Allow serialization of exposed classes, or the root collection classes.
				(Collection.class.isAssignableFrom(type) ||
						Map.class.isAssignableFrom(type) ||
						provider.isExposed(acquireCurrentDetailLevel(), type));
	}

	private String toMediaType(final MediaType mt, final ServiceTypeSerializer serializer,
			final Object o) throws JSONException, SerializeException
	{
		// Sets the dialect on the serializer before serializing, which matters because marshal
		// hands it a fresh serializer each call.
		if (isXML(mt))
		{
			// Special case: a root element is required but cannot be determined from the object.
			final String sElemName = (o == null) ? "xml" : serializer.elementName(o.getClass());
			serializer.setDialect(SyntaxDialect.CollectionWrapped);
			return XML.toString(serializer.serialize(o), sElemName);
		}
		serializer.setDialect(SyntaxDialect.Default);
		return serializer.serialize(o).toString();
	}

	private boolean isXML(final MediaType mt)
	{
		// Matches "xml" and any "+xml" suffix such as atom+xml.
		return mt.getSubtype().equals("xml") || mt.getSubtype().endsWith("+xml");
	}

	private boolean isJSON(final MediaType mt)
	{
		// Exact match only, so a suffix such as "hal+json" is not treated as JSON.
		return mt.getSubtype().equals("json");
	}

	/**
	 * Inapplicable
	 */
	@Override
	public long getSize(final Object o, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType)
	{
		// -1 tells JAX-RS the length is not known in advance.
		return -1;
	}

	@Override
	public void writeTo(final Object o, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream) throws IOException,
			WebApplicationException
	{
		try
		{
			// The charset comes from the response media type's parameters. Without one, the name
			// of MetaChars.UTF8 is used and Content-Type is replaced with the media type plus
			// ";charset=" and that name.
			final Map<String, String> parameters = mediaType.getParameters();
			String charset = parameters.get("charset");
			CharSequence s;

			// add charset if not already present
			if (charset == null)
			{
				charset = MetaChars.UTF8.name();
				httpHeaders.
						putSingle("Content-Type", mediaType.toString() + ";charset=" + charset);
			}

			// marshal the object
			s = marshal(o, mediaType, AccessType.Readable);

			// Encodes with the same charset the header declares; an unknown charset name makes
			// getBytes throw an IOException.
			entityStream.write(s.toString().getBytes(charset));
		}
		catch (final JSONException e)
		{
			throw new WebApplicationException(e);
		}
		catch (final SerializeException e)
		{
			throw new WebApplicationException(e);
		}
	}

	/**
	 * Marshal an object into a textual representation.
	 * 
	 * <p>
	 * Note: A root element is required but cannot be determined from the object. The element name is
	 * filled with "xml" in that event.
	 * 
	 * @param o
	 *          The object
	 * @param mt
	 *          The target media type
	 * @param ptypes
	 *          The property types to include in the output
	 * @return The textual representation
	 * @throws JSONException
	 *           JSON processing exception
	 * @throws SerializeException
	 *           Serialization-specific exception
	 */
	public String marshal(final Object o, final MediaType mt, final AccessType... ptypes) throws JSONException,
			SerializeException
	{
		// Public, so callers can produce the textual form outside writeTo, choosing which access
		// types to include.
		return toMediaType(mt, createSerializer(ptypes), o);
	}

	private ServiceTypeSerializer createSerializer(final AccessType... ptypes)
	{
		final ServiceTypeSerializer serializer = provider.
				createSerializer(acquireCurrentDetailLevel());
		// Clearing first means only the given access types are included, regardless of the
		// serializer's defaults.
		serializer.clearIncludes();
		serializer.addIncludes(ptypes);
		return serializer;
	}

	/**
	 * Returns the requested detail level, low being default.
	 * 
	 * <p>
	 * This method is invoked from either writer or reader so that both can handle exceptions.
	 * 
	 * @return The detail level.
	 * @throws ParamException
	 *           Parsing of the requested detail level failed.
	 */
	private DetailLevel acquireCurrentDetailLevel()
	{
		try
		{
			// Resolving DetailLevelRequested parses the requested level and may throw
			// ParamException.
			final DetailLevelRequested detail = context.getResource(DetailLevelRequested.class);
			return detail.level;
		}
		catch (final ParamException e)
		{
			// The tracker's flag decides whether this ParamException has already been thrown once;
			// how long the fallback lasts follows from the tracker's lifetime.
			final ExceptionInProcTracker tracker = context.
					getResource(ExceptionInProcTracker.class);
			/*
			 * There are two actions in the case of a parse error of the verbosity:
			 * 
			 * 1. Omit subsequent exceptions during the current process.
			 * 
			 * 2. Silently substitute the lowest verbosity.
			 */
			if (tracker.flag)
			{
				Logger.getLogger(SerializationPropsReaderWriter.class.getName()).
						warning("Received parameter exception attempting to acquire detail level, defaulting to 'low'");
				return DetailLevel.low;
			}
			else
			{
				tracker.flag = true;
				throw e;
			}
		}
	}
}
