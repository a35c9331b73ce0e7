/*
 * Collects marshaling metadata for classes found on the class path. scanPackages loads each class
 * under the given packages without initializing it. Annotated IObjectFactory implementations go to
 * the shared registry, and every other annotated class is recorded as exposed. One
 * SerializationProps per DetailLevel is built in the constructor with the same syntax set. compile
 * walks every level against every exposed class so descriptor errors surface early. Serializers
 * and readers are then made from these props, and readers always use the high-level props.
 */
package COM.elrolix.web.marshaling;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IResourceContext;
import COM.elrolix.web.marshaling.reader.ObjectFactoryRegistry;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The marshaling of the entity classes found in a set of packages: the classes carrying the
 * marshaling annotations are exposed, the object factories (@EntityFactory) are registered, and
 * one {@link SerializationProps} per detail level reads their annotations.
 */
public class SerializationProvider {

	/**
	 * EnumMap holding every DetailLevel value, filled once in the constructor and only read
	 * afterwards.
	 */
	private final Map<DetailLevel, SerializationProps> props_ = new EnumMap<DetailLevel, SerializationProps>(DetailLevel.class);
	/**
	 * Backed by a ConcurrentHashMap, so isExposed can look up classes without a lock while
	 * scanPackages adds to the set.
	 */
	private final Set<Class<?>> exposed_ = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
	private final ObjectFactoryRegistry registry_ = new ObjectFactoryRegistry();

	public SerializationProvider(SerializationProps.SyntaxTypes[] types) {
		// EnumSet.copyOf throws on an empty collection, so an empty array is mapped to noneOf
		// explicitly. Duplicates in the array collapse into the set.
		Set<SerializationProps.SyntaxTypes> syntax = types.length == 0 ? EnumSet.noneOf(SerializationProps.SyntaxTypes.class)
				: EnumSet.copyOf(Arrays.asList(types));
		for (DetailLevel detail : DetailLevel.values())
			props_.put(detail, new SerializationProps(detail, syntax));
	}

	/**
	 * Finds the entity classes and object factories in the packages and their sub-packages.
	 */
	@SuppressWarnings("unchecked")
	public void scanPackages(String[] packages) {
		// The calling thread's context class loader is preferred, and the provider's own loader is
		// the fallback when the thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = SerializationProvider.class.getClassLoader();
		for (String sPackage : packages) {
			for (String sClass : ClassPathScanner.classNames(sPackage, loader)) {
				try {
					// Passing false loads the class without running its static initializers.
					Class<?> c = Class.forName(sClass, false, loader);
					// A class that is an annotated factory is registered as a factory only and is
					// never added to the exposed set, even if it carries marshaling annotations.
					if (IObjectFactory.class.isAssignableFrom(c) && c.isAnnotationPresent(EntityFactory.class))
						registry_.register((Class<? extends IObjectFactory>) c);
					else if (isEntity(c))
						exposed_.add(c);
				} catch (ClassNotFoundException e) {
					// Classes that fail to load or link are logged at FINE and skipped, so one
					// broken class does not stop the scan.
					Logger.getLogger(SerializationProvider.class.getName()).log(Level.FINE, "Cannot load " + sClass, e);
				} catch (LinkageError e) {
					Logger.getLogger(SerializationProvider.class.getName()).log(Level.FINE, "Cannot load " + sClass, e);
				}
			}
		}
	}

	/**
	 * A class counts as an entity when it carries one of the type annotations, or when a method or
	 * field it declares carries a property annotation. Inherited members are not examined, because
	 * getDeclaredMethods and getDeclaredFields cover only this class.
	 */
	private static boolean isEntity(Class<?> c) {
		if (c.isAnnotationPresent(Marshal.class) || c.isAnnotationPresent(Serialized.class)
				|| c.isAnnotationPresent(Hide.class) || c.isAnnotationPresent(Wrapped.class))
			return true;
		for (Method m : c.getDeclaredMethods())
			if (isMarked(m))
				return true;
		for (Field f : c.getDeclaredFields())
			if (isMarked(f))
				return true;
		return false;
	}

	/**
	 * CharCase counts only on members. Serialized targets types only, so it is not checked here.
	 */
	private static boolean isMarked(AnnotatedElement el) {
		return el.isAnnotationPresent(Marshal.class) || el.isAnnotationPresent(Hide.class)
				|| el.isAnnotationPresent(Wrapped.class) || el.isAnnotationPresent(CharCase.class);
	}

	/**
	 * Compiles the descriptors of the exposed classes at every detail level.
	 */
	public void compile() throws IntrospectionException {
		// Each exposed class is compiled once per DetailLevel, and the first failure stops the
		// remaining work.
		for (SerializationProps props : props_.values()) {
			for (Class<?> c : exposed_) {
				try {
					props.getCompiledDescriptor(c);
				} catch (IllegalStateException e) {
					// When the IllegalStateException carries an IntrospectionException cause, that
					// cause is rethrown, so callers see the checked exception this method
					// declares.
					if (e.getCause() instanceof IntrospectionException)
						throw (IntrospectionException) e.getCause();
					throw e;
				}
			}
		}
	}

	/**
	 * Whether objects of the type are entities of this provider: the type or one of its super
	 * types was found by the package scan.
	 */
	public boolean isExposed(DetailLevel detail, Class<?> type) {
		// Returns true at the first class in BeanIntrospector.hierarchy(type) that the scan
		// recorded, and false when there is none.
		for (Class<?> c : BeanIntrospector.hierarchy(type))
			if (exposed_.contains(c))
				return true;
		return false;
	}

	public SerializationProps selectSerProps(DetailLevel detail) {
		// Returns null only for a null level, since the constructor filled every level.
		return props_.get(detail);
	}

	/** A serializer in the Default dialect, including Readable properties. */
	public ServiceTypeSerializer createSerializer(DetailLevel detail) {
		return new ServiceTypeSerializer(selectSerProps(detail), SyntaxDialect.Default);
	}

	/** A reader of request input: all of it is read, whatever detail {@code @Hide(detail)} marks for writing. */
	public WebFormatReader createWebFormatReader(DetailLevel detail, SyntaxDialect dialect,
			ObjectFactoryRegistry registry, IResourceContext context) {
		// The registry passed here is used, not the one filled by scanPackages. Pass
		// getObjectFactoryRegistry() to reach the scanned factories.
		return new WebFormatReader(selectSerProps(DetailLevel.high), dialect, registry, context);
	}

	public ObjectFactoryRegistry getObjectFactoryRegistry() {
		// Returns the live registry, so factories registered through it later are seen by readers
		// built on it.
		return registry_;
	}
}
