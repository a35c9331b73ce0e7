/*
 * Collects bean properties by reflection and caches the results per class in three static
 * concurrent maps, filled lazily on first request. Each public member is sorted into a Members
 * record under its bean name, so a getter, its setters and a same-named public field share one
 * entry. Two threads racing on the same class may each build a map. The first one stored stays
 * cached, and every caller gets a map built from the same reflection data. The cached maps are
 * unmodifiable because every caller shares them.
 */
package COM.elrolix.web.marshaling;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Finds the bean properties of a type: public getters (getX, isX), setters (setX with one
 * argument) and public instance fields. Object's getClass is no property. Two views are kept per
 * type: every property the type has (own and inherited) and the properties it declares itself
 * (its own members, overrides included), which is what type-level annotations apply to.
 */
final class BeanIntrospector {

	/** The members behind one property name. */
	static final class Members {
		/**
		 * At most one per name: when both isX and getX exist, getX is kept.
		 */
		Method getter;
		/**
		 * A list because overloads such as setX(int) and setX(String) all land here; choosing one
		 * is left to the caller.
		 */
		final List<Method> setters = new ArrayList<Method>();
		Field field;
	}

	/**
	 * Built from getMethods and getFields, so it includes public members inherited from
	 * superclasses and interfaces.
	 */
	private static final ConcurrentMap<Class<?>, Map<String, Members>> all_ = new ConcurrentHashMap<Class<?>, Map<String, Members>>();
	/**
	 * Built from the class's own members only; collect still drops the non-public ones that
	 * getDeclaredMethods also returns.
	 */
	private static final ConcurrentMap<Class<?>, Map<String, Members>> declared_ = new ConcurrentHashMap<Class<?>, Map<String, Members>>();
	private static final ConcurrentMap<Class<?>, List<Class<?>>> hierarchies_ = new ConcurrentHashMap<Class<?>, List<Class<?>>>();

	private BeanIntrospector() {
	}

	/** Every property of the type, own and inherited, by bean name. */
	static Map<String, Members> properties(Class<?> type) {
		Map<String, Members> map = all_.get(type);
		if (map == null) {
			map = collect(type.getMethods(), type.getFields());
			all_.putIfAbsent(type, map);
		}
		return map;
	}

	/** The properties the type declares itself (overrides included), by bean name. */
	static Map<String, Members> declared(Class<?> type) {
		Map<String, Members> map = declared_.get(type);
		if (map == null) {
			map = collect(type.getDeclaredMethods(), type.getDeclaredFields());
			declared_.putIfAbsent(type, map);
		}
		return map;
	}

	/**
	 * The type and its super types, most specific first: the type, its interfaces (depth first),
	 * then its superclass the same way. Object is left out.
	 */
	static List<Class<?>> hierarchy(Class<?> type) {
		List<Class<?>> list = hierarchies_.get(type);
		if (list == null) {
			Set<Class<?>> set = new LinkedHashSet<Class<?>>();
			// For B extends A implements I, where A implements J, the result is [B, I, A, J]. The
			// loop condition stops before Object. For an interface type, getSuperclass is null, so
			// only the interface and its superinterfaces appear.
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
				addWithInterfaces(c, set);
			list = Collections.unmodifiableList(new ArrayList<Class<?>>(set));
			hierarchies_.putIfAbsent(type, list);
		}
		return list;
	}

	private static void addWithInterfaces(Class<?> c, Set<Class<?>> set) {
		// A false add means the interface was already reached along another path; recursion stops
		// there, so each type keeps its earliest position.
		if (set.add(c))
			for (Class<?> i : c.getInterfaces())
				addWithInterfaces(i, set);
	}

	private static Map<String, Members> collect(Method[] methods, Field[] fields) {
		Map<String, Members> map = new LinkedHashMap<String, Members>();
		for (Method m : methods) {
			int mod = m.getModifiers();
			// Bridge methods carry erased parameter types and would add a second setX(Object) next
			// to the real setter. Object's members are skipped so that getClass never becomes a
			// property.
			if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || m.isBridge() || m.isSynthetic()
					|| m.getDeclaringClass() == Object.class)
				continue;
			String sName = m.getName();
			Class<?>[] params = m.getParameterTypes();
			if (params.length == 0 && m.getReturnType() != void.class) {
				String sProp = null;
				// The length check keeps a bare "get" or "is" from producing an empty property
				// name. isX counts only for boolean or Boolean results.
				if (sName.startsWith("get") && sName.length() > 3)
					sProp = sName.substring(3);
				else if (sName.startsWith("is") && sName.length() > 2
						&& (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class))
					sProp = sName.substring(2);
				if (sProp != null) {
					// decapitalize lowercases just the first letter unless the first two are
					// capitals: "Name" gives "name" but "URI" stays "URI".
					Members mem = members(map, Introspector.decapitalize(sProp));
					// getX wins over isX for the same name
					if (mem.getter == null || sName.startsWith("get"))
						mem.getter = m;
				}
			} else if (params.length == 1 && sName.startsWith("set") && sName.length() > 3) {
				members(map, Introspector.decapitalize(sName.substring(3))).setters.add(m);
			}
		}
		for (Field f : fields) {
			int mod = f.getModifiers();
			if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || f.isSynthetic())
				continue;
			// Field names are used as written, without decapitalizing, so a field only merges with
			// accessors whose bean name matches it exactly.
			members(map, f.getName()).field = f;
		}
		return Collections.unmodifiableMap(map);
	}

	private static Members members(Map<String, Members> map, String sName) {
		Members mem = map.get(sName);
		if (mem == null) {
			mem = new Members();
			map.put(sName, mem);
		}
		return mem;
	}
}
