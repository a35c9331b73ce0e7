/*
 * Maps each type named in a factory's EntityFactory annotation to the factories registered for it.
 * register appends without duplicates, keeping registration order per type. lookup merges the
 * lists of every registered type the queried type is assignable to, following the order in which
 * types were first added. Both methods synchronize on the registry.
 */
package COM.elrolix.web.marshaling.reader;

import COM.elrolix.web.marshaling.annotation.EntityFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The object factories known for each type, in the order they were registered.
 */
public class ObjectFactoryRegistry {

	private final Map<Class<?>, List<Class<? extends IObjectFactory>>> factories_ = new LinkedHashMap<Class<?>, List<Class<? extends IObjectFactory>>>();

	/**
	 * Registers the factory for the types its {@link EntityFactory} annotation names.
	 */
	public synchronized void register(Class<? extends IObjectFactory> cFactory) {
		EntityFactory ef = cFactory.getAnnotation(EntityFactory.class);
		// Without the annotation nothing is registered.
		if (ef == null)
			return;
		for (Class<?> type : ef.classes()) {
			List<Class<? extends IObjectFactory>> list = factories_.get(type);
			if (list == null) {
				list = new ArrayList<Class<? extends IObjectFactory>>();
				factories_.put(type, list);
			}
			// Registering the same factory again leaves its position unchanged.
			if (!list.contains(cFactory))
				list.add(cFactory);
		}
	}

	/**
	 * The factories registered for the type or for one of its super types.
	 */
	public synchronized List<Class<? extends IObjectFactory>> lookup(Class<?> type) {
		List<Class<? extends IObjectFactory>> ret = new ArrayList<Class<? extends IObjectFactory>>();
		// Example: with F1 registered for Object first and F2 for Number later,
		// lookup(Integer.class) gives [F1, F2]. A factory listed under both keys appears once.
		for (Map.Entry<Class<?>, List<Class<? extends IObjectFactory>>> e : factories_.entrySet())
			if (e.getKey().isAssignableFrom(type))
				for (Class<? extends IObjectFactory> c : e.getValue())
					if (!ret.contains(c))
						ret.add(c);
		// A fresh list, so callers may change it without touching the registry.
		return ret;
	}
}
