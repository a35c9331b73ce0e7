/*
 * Turns classes into CompiledDescriptors that say which properties are marshaled and under what
 * name. Every rule setter records its rule in a per-class ClassRules and bumps one global
 * generation counter. getCompiledDescriptor drops its per-object cache whenever that counter has
 * moved, then builds each missing descriptor with describe. describe walks the type's hierarchy
 * from BeanIntrospector, filters each bean property through isShown and wraps it with
 * createReader. Rule lookups check this object first, then its parents depth first in the order
 * they were added.
 */
package COM.elrolix.web.marshaling;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The rules that say which properties of an object are marshaled, under which names.
 * <p>
 * Rules come from two sources: the marshaling annotations on the classes, and rules set here
 * (tagClass, tagProps, hideProps, renameProperty, ...) that a props object inherits from its
 * parents (constructor argument and {@link #inherit}) and overrides for its own use. Parents are
 * consulted when a descriptor is made, so rules a parent gains later still count.
 * <p>
 * For a property P of an object of class O, the types of O's hierarchy having P are looked at,
 * most specific first:
 * <ol>
 * <li>a rule set here for the type and P (hideProps, tagProps) decides;</li>
 * <li>else an annotation on a member the type declares for P: {@code @Hide} (active at this
 * props' detail level) hides, {@code @Marshal} shows;</li>
 * <li>else a type whose props are listed here (tagProps, untagClass, ignoreClass without
 * tagClass) hides the properties it has that are not listed;</li>
 * <li>else a type tagged here (tagClass) shows all its properties, inherited ones included;</li>
 * <li>else the annotation on a type declaring P: {@code @Hide} (active) hides,
 * {@code @Marshal}/{@code @Serialized} shows; where no type declaring P has one (e.g. an
 * unannotated base class), the nearest annotated type of O's hierarchy decides;</li>
 * <li>else P is not marshaled.</li>
 * </ol>
 * Properties are public getters (getX, isX), setters and public instance fields (see
 * {@link SyntaxTypes}); Object's getClass is none. A property's name is, in this order: its
 * renameProperty name, its {@code @Marshal} name, its bean name in the {@code @CharCase} given
 * (getTTL gives "ttl"), its bean name (getURI gives "URI"). A props object judges
 * {@code @Hide(detail)} at its detail level (high for those made here).
 */
public class SerializationProps {

	/** Which members make properties: accessor methods, public fields. */
	public enum SyntaxTypes {
		Methods,
		Fields
	}

	/** The child element under which the entries of a wrapped collection are written. */
	public static final class ProxyProperty {
		public final String name;
		public final SyntaxDialect dialect;

		ProxyProperty(String name, SyntaxDialect dialect) {
			this.name = name;
			this.dialect = dialect;
		}
	}

	/** One marshaled property of a compiled type. */
	public static abstract class AbstractPropertyReader {
		private final String name_;
		private final String beanName_;
		private final ProxyProperty proxy_;
		private final Set<AccessType> access_;

		AbstractPropertyReader(String sName, String sBeanName, ProxyProperty proxy, Set<AccessType> access) {
			name_ = sName;
			beanName_ = sBeanName;
			proxy_ = proxy;
			access_ = access;
		}

		/** The marshaled name (the key in JSON, the element in XML). */
		public String getPropertyName() {
			return name_;
		}

		/** The bean name the rules use. */
		public String getBeanName() {
			return beanName_;
		}

		/** The wrapping of the property's entries, or null. */
		public ProxyProperty getProxy() {
			return proxy_;
		}

		/** Whether the property's @Marshal access (if any) names the access type. */
		public boolean allows(AccessType type) {
			return access_ == null || access_.isEmpty() || access_.contains(type);
		}

		/** Whether the property is marshaled for the access type. */
		public boolean isIncluded(AccessType type) {
			if (!allows(type))
				return false;
			// Readable needs a getter or field. Any other access type needs a setter or writable
			// field, unless @Marshal names that type explicitly. For example, a getter-only
			// property whose @Marshal access lists a non-Readable type is still included for that
			// type.
			return type == AccessType.Readable ? isReadable() : (isWritable() || (access_ != null && access_.contains(type)));
		}

		public abstract boolean isReadable();

		public abstract boolean isWritable();

		/** The declared type of the value (the setter's when there is one). */
		public abstract Class<?> getType();

		public abstract Type getGenericType();

		public abstract Object read(Object o) throws InvocationTargetException, IllegalAccessException;

		public abstract void write(Object o, Object value) throws InvocationTargetException, IllegalAccessException;
	}

	/** The compiled marshaling form of a type. */
	public static final class CompiledDescriptor {
		/** Element name of the type. */
		public final String name;
		/** The marshaled properties, in the order found. */
		public final Iterable<AbstractPropertyReader> properties;
		/** Type-level wrapping (collection types), or null. */
		public final ProxyProperty proxy;
		/** Whether any marshaling rule covers the type; objects of other types are unsupported. */
		public final boolean known;
		/**
		 * describe drops properties whose marshaled names repeat, so each name maps to exactly one
		 * reader.
		 */
		private final Map<String, AbstractPropertyReader> byName_;

		CompiledDescriptor(String sName, List<AbstractPropertyReader> props, ProxyProperty proxy, boolean bKnown) {
			this.name = sName;
			this.properties = Collections.unmodifiableList(props);
			this.proxy = proxy;
			this.known = bKnown;
			Map<String, AbstractPropertyReader> map = new HashMap<String, AbstractPropertyReader>();
			for (AbstractPropertyReader p : props)
				map.put(p.getPropertyName(), p);
			byName_ = map;
		}

		/** The property marshaled under the given name, or null. */
		public AbstractPropertyReader property(String sName) {
			return byName_.get(sName);
		}
	}

	/** The rules set for one class in one props object. */
	private static final class ClassRules {
		/**
		 * Null means no class rule. TRUE means all properties are tagged. FALSE means only the
		 * properties listed in shown.
		 */
		Boolean tagged;
		/**
		 * When set, lookups for this class stop here instead of falling through to the parents.
		 */
		boolean ignore;
		/**
		 * shown and hidden never share a name: tagProps and hideProps each remove the name from
		 * the other set, so the last call wins.
		 */
		final Set<String> shown = new HashSet<String>();
		final Set<String> hidden = new HashSet<String>();
		/**
		 * Keyed by bean name, since all rules use bean names.
		 */
		final Map<String, String> renames = new HashMap<String, String>();
	}

	/** Bumped by every change of any props object, so cached descriptors are remade. */
	private static final AtomicLong generation_ = new AtomicLong();

	/**
	 * Copy-on-write lets lookups iterate the parents while inherit adds one.
	 */
	private final List<SerializationProps> parents_ = new CopyOnWriteArrayList<SerializationProps>();
	private final Map<Class<?>, ClassRules> rules_ = new ConcurrentHashMap<Class<?>, ClassRules>();
	private final DetailLevel detail_;
	private final Set<SyntaxTypes> syntax_;
	private final Map<Class<?>, CompiledDescriptor> cache_ = new ConcurrentHashMap<Class<?>, CompiledDescriptor>();
	/**
	 * Starts at -1 because the generation counter starts at 0 and only grows, so the first lookup
	 * always resets the cache.
	 */
	private volatile long cacheGeneration_ = -1;

	public SerializationProps() {
		this(DetailLevel.high, EnumSet.allOf(SyntaxTypes.class));
	}

	/**
	 * A props object starting from the parent's rules, detail level and syntax.
	 */
	public SerializationProps(SerializationProps parent) {
		this(parent.detail_, parent.syntax_);
		parents_.add(parent);
	}

	SerializationProps(DetailLevel detail, Set<SyntaxTypes> syntax) {
		detail_ = detail;
		// EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, hence the
		// separate empty case. The copy also keeps later changes to the caller's set out of this
		// object.
		syntax_ = syntax.isEmpty() ? EnumSet.noneOf(SyntaxTypes.class) : EnumSet.copyOf(syntax);
	}

	/** Adds a props object whose rules apply where this one and its parents have none. */
	public void inherit(SerializationProps props) {
		parents_.add(props);
		// Needed even though this object's own cache may be empty: children that inherit from it
		// hold cached descriptors that the new parent could change.
		changed();
	}

	/** Marshals all properties of the class (inherited ones included). */
	public void tagClass(Class<?> type) {
		// Overrides a FALSE left by tagProps or untagClass. The shown and hidden sets stay, and
		// rule 1 is still checked before the tag.
		rules(type).tagged = Boolean.TRUE;
		changed();
	}

	public void tagClasses(Class<?>... types) {
		for (Class<?> type : types)
			tagClass(type);
	}

	/** Drops the class tag: only the properties listed by tagProps are marshaled. */
	public void untagClass(Class<?> type) {
		// With no tagProps on the class, every property of it that has no per-property or member
		// rule is then hidden at step 3.
		rules(type).tagged = Boolean.FALSE;
		changed();
	}

	/**
	 * Like untagClass, and the parents' rules for the class are no longer consulted: only rules
	 * set on this props object (and its children) count.
	 */
	public void ignoreClass(Class<?> type) {
		// The ignore flag cuts parents out of propRule, classRule and renameRule for this class
		// only; its subclasses and super types still consult parents.
		ClassRules r = rules(type);
		r.tagged = Boolean.FALSE;
		r.ignore = true;
		changed();
	}

	/**
	 * Makes the classes known, so objects of them are marshaled by their annotations and
	 * properties instead of being unsupported, without tagging them.
	 */
	public void touchClasses(Class<?>... types) {
		// An empty ClassRules is enough for hasRules, so the type becomes known; with no tag and
		// no lists, it decides no property by itself.
		for (Class<?> type : types)
			rules(type);
		changed();
	}

	/**
	 * Marshals the named properties of the class. Unless the class is tagged, they are the only
	 * ones of the class marshaled.
	 */
	public void tagProps(Class<?> type, String... props) {
		ClassRules r = rules(type);
		// A tag already set is kept. After tagClass(A) and then tagProps(A, "x"), A stays tagged,
		// and "x" merely gains a per-property rule.
		if (r.tagged == null)
			r.tagged = Boolean.FALSE;
		for (String p : props) {
			r.hidden.remove(p);
			r.shown.add(p);
		}
		changed();
	}

	/** Never marshals the named properties of the class. */
	public void hideProps(Class<?> type, String... props) {
		ClassRules r = rules(type);
		for (String p : props) {
			r.shown.remove(p);
			r.hidden.add(p);
		}
		changed();
	}

	/** Marshals the class's property under another name. */
	public void renameProperty(Class<?> type, String sProperty, String sName) {
		rules(type).renames.put(sProperty, sName);
		changed();
	}

	/**
	 * Compiles the descriptors of the classes named by this props object's rules.
	 * @throws IntrospectionException when a class cannot be introspected
	 */
	public void compile() throws IntrospectionException {
		// Only the classes with rules on this object are compiled; classes known only through
		// parents are not.
		for (Class<?> type : rules_.keySet()) {
			try {
				getCompiledDescriptor(type);
			} catch (IllegalStateException e) {
				// Unwraps the IntrospectionException that getCompiledDescriptor packs into an
				// IllegalStateException, so this method's declared exception is the one callers
				// see.
				if (e.getCause() instanceof IntrospectionException)
					throw (IntrospectionException) e.getCause();
				throw e;
			}
		}
	}

	/**
	 * The marshaling form of objects of the given class under these rules.
	 * @throws IllegalStateException (with an IntrospectionException cause) when the class cannot
	 *         be introspected
	 */
	public CompiledDescriptor getCompiledDescriptor(Class<?> type) {
		long gen = generation_.get();
		// Any rule change in any props object, even an unrelated one, empties this whole cache.
		if (cacheGeneration_ != gen) {
			cache_.clear();
			cacheGeneration_ = gen;
		}
		CompiledDescriptor desc = cache_.get(type);
		if (desc == null) {
			try {
				desc = describe(type);
			} catch (LinkageError e) {
				IntrospectionException ie = new IntrospectionException("Cannot introspect " + type.getName() + ": " + e);
				ie.initCause(e);
				throw new IllegalStateException(ie);
			}
			// Unknown types are cached too, until the next change of any rules.
			cache_.put(type, desc);
		}
		return desc;
	}

	/** Element name of the class: from @Marshal/@Serialized names up its hierarchy, else its own. */
	public String elementName(Class<?> type) {
		// Compiles the full descriptor, properties included, just to read its name.
		return getCompiledDescriptor(type).name;
	}

	private ClassRules rules(Class<?> type) {
		ClassRules r = rules_.get(type);
		if (r == null) {
			r = new ClassRules();
			rules_.put(type, r);
		}
		return r;
	}

	private static void changed() {
		generation_.incrementAndGet();
	}

	// ----- rule lookups through the chain of props objects

	/** TRUE shown, FALSE hidden, null no rule for the class and property. */
	private Boolean propRule(Class<?> type, String sProp) {
		// Per-property rules decide before the ignore flag, so an ignored class still answers with
		// its own lists. For example, a parent hides "x" and the child calls tagProps on "x": the
		// child's TRUE is found first.
		ClassRules r = rules_.get(type);
		if (r != null) {
			if (r.shown.contains(sProp))
				return Boolean.TRUE;
			if (r.hidden.contains(sProp))
				return Boolean.FALSE;
			if (r.ignore)
				return null;
		}
		for (SerializationProps parent : parents_) {
			Boolean b = parent.propRule(type, sProp);
			if (b != null)
				return b;
		}
		return null;
	}

	/** TRUE tagged, FALSE only listed properties, null no class rule. */
	private Boolean classRule(Class<?> type) {
		// A ClassRules from touchClasses has no tag and no ignore flag, so the lookup falls
		// through to the parents.
		ClassRules r = rules_.get(type);
		if (r != null) {
			if (r.tagged != null)
				return r.tagged;
			if (r.ignore)
				return null;
		}
		for (SerializationProps parent : parents_) {
			Boolean b = parent.classRule(type);
			if (b != null)
				return b;
		}
		return null;
	}

	private String renameRule(Class<?> type, String sProp) {
		ClassRules r = rules_.get(type);
		if (r != null) {
			String s = r.renames.get(sProp);
			if (s != null)
				return s;
			if (r.ignore)
				return null;
		}
		for (SerializationProps parent : parents_) {
			String s = parent.renameRule(type, sProp);
			if (s != null)
				return s;
		}
		return null;
	}

	/**
	 * The ignore flag plays no part here. Any ClassRules in this object or any ancestor, even an
	 * empty one, makes the type known.
	 */
	private boolean hasRules(Class<?> type) {
		if (rules_.containsKey(type))
			return true;
		for (SerializationProps parent : parents_)
			if (parent.hasRules(type))
				return true;
		return false;
	}

	// ----- compiling a type

	private CompiledDescriptor describe(Class<?> type) {
		List<Class<?>> hierarchy = BeanIntrospector.hierarchy(type);
		boolean bKnown = false;
		String sName = null;
		ProxyProperty proxy = null;
		// The name comes from the most specific type carrying a non-empty name, with @Marshal
		// preferred over @Serialized on the same type; the first @Wrapped found works the same
		// way.
		for (Class<?> t : hierarchy) {
			if (hasRules(t) || hasTypeAnnotation(t))
				bKnown = true;
			if (sName == null) {
				Marshal m = t.getAnnotation(Marshal.class);
				Serialized s = t.getAnnotation(Serialized.class);
				if (m != null && !m.name().isEmpty())
					sName = m.name();
				else if (s != null && !s.name().isEmpty())
					sName = s.name();
			}
			if (proxy == null) {
				Wrapped w = t.getAnnotation(Wrapped.class);
				if (w != null)
					proxy = new ProxyProperty(w.child(), w.dialect());
			}
		}
		// Member annotations are only examined when no type in the hierarchy has rules or a
		// type-level annotation; a single annotated accessor or field in any of them is enough.
		if (!bKnown) {
			for (Class<?> t : hierarchy)
				if (hasMemberAnnotation(t)) {
					bKnown = true;
					break;
				}
		}
		if (sName == null)
			sName = defaultName(type);

		List<AbstractPropertyReader> props = new ArrayList<AbstractPropertyReader>();
		// Collections, maps and arrays get an empty property list; for them only name, proxy and
		// known are filled.
		if (!Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type) && !type.isArray()) {
			Map<String, AbstractPropertyReader> byName = new LinkedHashMap<String, AbstractPropertyReader>();
			for (Map.Entry<String, BeanIntrospector.Members> e : BeanIntrospector.properties(type).entrySet()) {
				String sProp = e.getKey();
				BeanIntrospector.Members mem = e.getValue();
				Method getter = syntax_.contains(SyntaxTypes.Methods) ? mem.getter : null;
				List<Method> setters = syntax_.contains(SyntaxTypes.Methods) ? mem.setters : Collections.<Method>emptyList();
				Field field = syntax_.contains(SyntaxTypes.Fields) ? mem.field : null;
				// Members excluded by the syntax types are removed first. A property with only a
				// public field is dropped entirely when Fields is not enabled.
				if (getter == null && setters.isEmpty() && field == null)
					continue;
				if (!isShown(hierarchy, sProp))
					continue;
				PropertyReader reader = createReader(hierarchy, sProp, getter, setters, field);
				// The first property to claim a marshaled name keeps it. If renaming bean "uri" to
				// "URI" collides with a getURI property, whichever comes later in the
				// introspection order is dropped.
				if (!byName.containsKey(reader.getPropertyName()))
					byName.put(reader.getPropertyName(), reader);
			}
			props.addAll(byName.values());
		}
		return new CompiledDescriptor(sName, props, proxy, bKnown);
	}

	private static String defaultName(Class<?> type) {
		Class<?> c = type;
		// Anonymous classes have an empty simple name, so the superclass's name is used. An
		// anonymous subclass of Order gives "order", and one that only implements an interface
		// gives "object".
		while (c.getSimpleName().isEmpty() && c.getSuperclass() != null)
			c = c.getSuperclass();
		return Introspector.decapitalize(c.getSimpleName());
	}

	private static boolean hasTypeAnnotation(Class<?> t) {
		// @CharCase counts as a member annotation only, not as a type-level one.
		return t.isAnnotationPresent(Marshal.class) || t.isAnnotationPresent(Serialized.class)
				|| t.isAnnotationPresent(Hide.class) || t.isAnnotationPresent(Wrapped.class);
	}

	private static boolean hasMemberAnnotation(Class<?> t) {
		for (BeanIntrospector.Members mem : BeanIntrospector.declared(t).values())
			for (AnnotatedElement el : elements(mem))
				if (el.isAnnotationPresent(Marshal.class) || el.isAnnotationPresent(Hide.class)
						|| el.isAnnotationPresent(Wrapped.class) || el.isAnnotationPresent(CharCase.class))
					return true;
		return false;
	}

	/** The getter, setters and field of a property, those that exist. */
	private static List<AnnotatedElement> elements(BeanIntrospector.Members mem) {
		// The order getter, setters, field decides which annotation memberAnnotation and isShown
		// find first.
		List<AnnotatedElement> list = new ArrayList<AnnotatedElement>(3);
		if (mem.getter != null)
			list.add(mem.getter);
		list.addAll(mem.setters);
		if (mem.field != null)
			list.add(mem.field);
		return list;
	}

	/** The first annotation of the kind on the members the types declare for the property. */
	private static <A extends Annotation> A memberAnnotation(List<Class<?>> hierarchy, String sProp, Class<A> kind) {
		// Types are searched from most specific; within one type, the getter comes before the
		// setters and the field.
		for (Class<?> t : hierarchy) {
			BeanIntrospector.Members mem = BeanIntrospector.declared(t).get(sProp);
			if (mem == null)
				continue;
			for (AnnotatedElement el : elements(mem)) {
				A a = el.getAnnotation(kind);
				if (a != null)
					return a;
			}
		}
		return null;
	}

	private boolean isShown(List<Class<?>> hierarchy, String sProp) {
		// having lists the hierarchy types whose properties include sProp. For an interface, that
		// is only when the interface or one of its superinterfaces defines the accessor.
		List<Class<?>> having = new ArrayList<Class<?>>();
		for (Class<?> t : hierarchy)
			if (BeanIntrospector.properties(t).containsKey(sProp))
				having.add(t);

		// 1. rules set for the property
		for (Class<?> t : having) {
			Boolean b = propRule(t, sProp);
			if (b != null)
				return b.booleanValue();
		}
		// 2. annotations on declared members
		for (Class<?> t : hierarchy) {
			BeanIntrospector.Members mem = BeanIntrospector.declared(t).get(sProp);
			if (mem == null)
				continue;
			boolean bMarshal = false;
			Hide hide = null;
			for (AnnotatedElement el : elements(mem)) {
				if (el.isAnnotationPresent(Marshal.class))
					bMarshal = true;
				if (hide == null)
					hide = el.getAnnotation(Hide.class);
			}
			// Within one type, an active @Hide beats @Marshal. An inactive @Hide lets @Marshal
			// decide or passes the decision to the next type.
			if (hide != null && detail_.isHiddenBy(hide.detail()))
				return false;
			if (bMarshal)
				return true;
		}
		// 3. classes whose properties are listed
		for (Class<?> t : having)
			if (Boolean.FALSE.equals(classRule(t)))
				return false;
		// 4. tagged classes
		for (Class<?> t : having)
			if (Boolean.TRUE.equals(classRule(t)))
				return true;
		// 5. type annotations of the declaring types, else of the nearest annotated type
		for (Class<?> t : hierarchy) {
			// Only types whose own members define the property are considered here; the nearest
			// annotated type of the whole hierarchy is the fallback below.
			if (BeanIntrospector.declared(t).containsKey(sProp)) {
				Boolean b = typeState(t);
				if (b != null)
					return b.booleanValue();
			}
		}
		for (Class<?> t : hierarchy) {
			Boolean b = typeState(t);
			if (b != null)
				return b.booleanValue();
		}
		return false;
	}

	/** TRUE a type whose own properties are marshaled, FALSE hidden, null no type annotation. */
	private Boolean typeState(Class<?> t) {
		Hide hide = t.getAnnotation(Hide.class);
		// On one type, an active @Hide beats @Marshal or @Serialized.
		if (hide != null && detail_.isHiddenBy(hide.detail()))
			return Boolean.FALSE;
		if (t.isAnnotationPresent(Marshal.class) || t.isAnnotationPresent(Serialized.class))
			return Boolean.TRUE;
		return null;
	}

	private PropertyReader createReader(List<Class<?>> hierarchy, String sProp, Method getter, List<Method> setters,
			Field field) {
		// name: rename rule, @Marshal name, @CharCase, bean name
		String sName = null;
		for (Class<?> t : hierarchy) {
			if (BeanIntrospector.properties(t).containsKey(sProp)) {
				// The first type having the property with a rename rule wins, searched most
				// specific first.
				sName = renameRule(t, sProp);
				if (sName != null)
					break;
			}
		}
		Marshal marshal = null;
		for (Class<?> t : hierarchy) {
			BeanIntrospector.Members mem = BeanIntrospector.declared(t).get(sProp);
			if (mem == null)
				continue;
			for (AnnotatedElement el : elements(mem)) {
				Marshal m = el.getAnnotation(Marshal.class);
				// An unnamed @Marshal is replaced by a named one found further up. For example, a
				// subclass getter with plain @Marshal overriding a base getter marked
				// @Marshal(name = "x") is marshaled as "x", and the base annotation's access list
				// applies.
				if (m != null && (marshal == null || (marshal.name().isEmpty() && !m.name().isEmpty())))
					marshal = m;
			}
			if (marshal != null && !marshal.name().isEmpty())
				break;
		}
		if (sName == null && marshal != null && !marshal.name().isEmpty())
			sName = marshal.name();
		if (sName == null) {
			CharCase cc = memberAnnotation(hierarchy, sProp, CharCase.class);
			// @CharCase converts the bean name. getTTL has bean name "TTL", which a lower-case
			// setting turns into "ttl".
			sName = cc == null ? sProp : cc.value().apply(sProp);
		}

		Wrapped w = memberAnnotation(hierarchy, sProp, Wrapped.class);
		ProxyProperty proxy = w == null ? null : new ProxyProperty(w.child(), w.dialect());
		if (proxy == null) {
			Class<?> declared = getter != null ? getter.getReturnType() : field != null ? field.getType()
					: setters.get(0).getParameterTypes()[0];
			Wrapped tw = declared.getAnnotation(Wrapped.class);
			if (tw != null)
				proxy = new ProxyProperty(tw.child(), tw.dialect());
		}

		Set<AccessType> access = null;
		if (marshal != null && marshal.access().length > 0)
			access = EnumSet.copyOf(Arrays.asList(marshal.access()));

		Method setter = chooseSetter(getter, setters);
		// Final fields stay readable but are never written.
		Field writableField = field != null && !Modifier.isFinal(field.getModifiers()) ? field : null;
		return new PropertyReader(sName, sProp, proxy, access, getter, setter, field, writableField);
	}

	private static Method chooseSetter(Method getter, List<Method> setters) {
		if (setters.isEmpty())
			return null;
		// Preference order: an exact match with the getter's type, then a parameter the getter's
		// value fits, then the first setter. With getX returning Integer and setX(Number) and
		// setX(String) declared, setX(Number) is chosen. Without a getter, the first setter is
		// taken.
		if (getter != null)
			for (Method m : setters)
				if (m.getParameterTypes()[0] == getter.getReturnType())
					return m;
		for (Method m : setters)
			if (getter == null || m.getParameterTypes()[0].isAssignableFrom(getter.getReturnType()))
				return m;
		return setters.get(0);
	}

	private static void accessible(AccessibleObject o) {
		// A public member of a non-public class cannot be called reflectively from another package
		// without this. Refusals (SecurityException and the like) are runtime exceptions and are
		// tolerated here.
		if (o != null && !o.isAccessible()) {
			try {
				o.setAccessible(true);
			} catch (RuntimeException e) {
				// left as it is; a failing call reports IllegalAccessException
			}
		}
	}

	private static final class PropertyReader extends AbstractPropertyReader {
		private final Method getter_;
		private final Method setter_;
		private final Field field_;
		private final Field writableField_;

		PropertyReader(String sName, String sBeanName, ProxyProperty proxy, Set<AccessType> access, Method getter,
				Method setter, Field field, Field writableField) {
			super(sName, sBeanName, proxy, access);
			getter_ = getter;
			setter_ = setter;
			field_ = field;
			writableField_ = writableField;
			accessible(getter);
			accessible(setter);
			// writableField is either field itself or null, so it needs no call of its own.
			accessible(field);
		}

		@Override
		public boolean isReadable() {
			return getter_ != null || field_ != null;
		}

		@Override
		public boolean isWritable() {
			return setter_ != null || writableField_ != null;
		}

		@Override
		public Class<?> getType() {
			// The setter's type comes first, which makes the write side define what getType
			// reports.
			if (setter_ != null)
				return setter_.getParameterTypes()[0];
			if (getter_ != null)
				return getter_.getReturnType();
			return field_.getType();
		}

		@Override
		public Type getGenericType() {
			if (setter_ != null)
				return setter_.getGenericParameterTypes()[0];
			if (getter_ != null)
				return getter_.getGenericReturnType();
			return field_.getGenericType();
		}

		@Override
		public Object read(Object o) throws InvocationTargetException, IllegalAccessException {
			// The getter is preferred over the field; a write-only property reads as null.
			if (getter_ != null)
				return getter_.invoke(o);
			if (field_ != null)
				return field_.get(o);
			return null;
		}

		@Override
		public void write(Object o, Object value) throws InvocationTargetException, IllegalAccessException {
			// A property with neither a setter nor a writable field ignores writes silently.
			if (setter_ != null)
				setter_.invoke(o, value);
			else if (writableField_ != null)
				writableField_.set(o, value);
		}
	}
}
