/*
 * Checks the marshaling library end to end with small local classes. Job, Jobs, Base and Plain
 * drive the writing tests. SerializationProps drives the legacy rule chain. Order, the IItem
 * hierarchy and ItemFactory drive reading. Assertions compare JSON output, plus one XML rendering
 * made through org.json's XML bridge.
 */
package COM.elrolix.web.marshaling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.web.marshaling.reader.ObjectFactoryRegistry;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.CharacterCase;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.junit.jupiter.api.Test;

/**
 * The marshaling rules the REST entities rest on: names, detail levels and collection wrapping
 * when writing, nested objects made by factories when reading, and the programmatic rules of
 * the legacy handlers.
 */
class MarshalingTest {

	enum Status { done }

	@Marshal(name = "job")
	static class Job {
		public String getName() { return "j1"; }
		@Hide(detail = DetailLevel.low) public String getDescription() { return "d"; }
		@Hide public String getSecret() { return "s"; }
		/**
		 * Forces the written name to lowercase, so getID appears as "id".
		 */
		@CharCase(CharacterCase.LowerCase) public long getID() { return 7; }
		public Status getStatus() { return Status.done; }
		@Wrapped(child = "tag", dialect = SyntaxDialect.CollectionWrapped)
		public List<String> getTags() { return Arrays.asList("a", "b"); }
	}

	/** An unannotated base: its properties follow the annotated subclass. */
	static abstract class Page {
		public int getLimit() { return 10; }
	}

	@Marshal(name = "collection")
	static class Jobs extends Page {
		@Wrapped(child = "job", dialect = SyntaxDialect.CollectionWrapped)
		public List<Job> getItems() { return Arrays.asList(new Job()); }
	}

	/** A hidden base whose only shown property is the one marked. */
	@Hide
	static abstract class Base {
		@Marshal public String getKind() { return "base"; }
		public String getInternal() { return "x"; }
	}

	static class Plain extends Base {
		@Marshal public int getSize() { return 3; }
	}

	/**
	 * Methods and Fields together let one provider handle getter classes like Job and public-field
	 * classes like Order.
	 */
	private final SerializationProvider provider_ = new SerializationProvider(
			new SerializationProps.SyntaxTypes[] { SerializationProps.SyntaxTypes.Methods, SerializationProps.SyntaxTypes.Fields });

	@Test
	void writesNamesDetailLevelsAndWrappedCollections() throws Exception {
		ServiceTypeSerializer high = provider_.createSerializer(DetailLevel.high);
		JSONObject json = (JSONObject) high.serialize(new Job());
		assertEquals("j1", json.get("name"));
		assertEquals("d", json.get("description"));
		// The description appears at high detail here but not at low detail below. Secret, hidden
		// without a level, is absent even at high.
		assertEquals(7L, json.getLong("id"));
		// An enum value is written by its constant name.
		assertEquals("done", json.get("status"));
		assertFalse(json.has("secret"));
		assertEquals(new JSONArray("[\"a\",\"b\"]").toString(), json.getJSONArray("tags").toString());
		assertEquals("job", high.elementName(Job.class));

		assertFalse(((JSONObject) provider_.createSerializer(DetailLevel.low).serialize(new Job())).has("description"));

		JSONObject page = (JSONObject) high.serialize(new Jobs());
		// The unannotated base's limit is written alongside the subclass's own items.
		assertEquals(10, page.getInt("limit"));
		assertEquals("j1", page.getJSONArray("items").getJSONObject(0).get("name"));

		// Switching to CollectionWrapped nests each list item under the child name given in
		// @Wrapped, which the XML checks rely on; in the JSON above, lists were plain arrays.
		high.setDialect(SyntaxDialect.CollectionWrapped);
		String sXML = XML.toString(high.serialize(new Jobs()), high.elementName(Jobs.class));
		assertTrue(sXML.startsWith("<collection>") && sXML.contains("<items><job>"), sXML);
		assertTrue(sXML.contains("<tags><tag>a</tag><tag>b</tag></tags>"), sXML);

		// only the members marked in a hidden hierarchy
		assertTrue(new JSONObject("{\"kind\":\"base\",\"size\":3}").similar(high.serialize(new Plain())));
	}

	/** Legacy props: a child listing properties of a class its parent tags shows only those. */
	@Test
	void appliesPropsRulesThroughTheirParents() throws Exception {
		SerializationProps root = new SerializationProps();
		SerializationProps router = new SerializationProps();
		// The router tags Job as a whole; the assertions below show it then writes name and tags.
		router.tagClass(Job.class);
		router.compile();
		SerializationProps one = new SerializationProps(router);
		// The child lists only name and renames it, so its output holds exactly one key, value.
		one.tagProps(Job.class, "name");
		one.renameProperty(Job.class, "name", "value");
		one.compile();
		// the router gains its root after the child was compiled
		root.hideProps(Job.class, "status");
		router.inherit(root);

		assertEquals("{\"value\":\"j1\"}", new ServiceTypeSerializer(one, SyntaxDialect.Default).serialize(new Job()).toString());
		JSONObject all = (JSONObject) new ServiceTypeSerializer(router, SyntaxDialect.Default).serialize(new Job());
		// Status is missing because of the root's hide rule, while @Hide still keeps secret out.
		assertTrue(all.has("name") && all.has("tags") && !all.has("status") && !all.has("secret"));
	}

	interface IItem { }

	@Marshal
	static class SmallItem implements IItem {
		public String kind;
		public int weight;
	}

	static class BigItem extends SmallItem {
		public String order;
	}

	@Marshal(name = "order")
	static class Order {
		public String name;
		public int count;
		public IItem item;
		@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
		public List<IItem> items = new ArrayList<IItem>();
	}

	@EntityFactory(classes = IItem.class)
	static class ItemFactory implements IObjectFactory {
		@Override
		public boolean isInstantiable(Class<?> type, Object container, IObjectReader reader) {
			// The array variant answers false, so this factory never makes lists, only the IItem
			// objects inside an Order.
			return container instanceof Order;
		}

		@Override
		public Object createObject(Class<?> type, Object container, IObjectReader reader) {
			// The kind is read from the element's own data before the object exists; for example,
			// {"kind":"small"} gives a SmallItem.
			if (!"big".equals(reader.getValueAs("kind", String.class)))
				return new SmallItem();
			BigItem big = new BigItem();
			// The order name comes from the enclosing reader, which is why a big item in the list
			// and one in the item field both get "o1".
			big.order = reader.parentAs(IObjectReader.class).getValueAs("name", String.class);
			return big;
		}

		@Override
		public boolean isInstantiable(Class<?> type, Object container, IArrayReader reader) {
			return false;
		}

		@Override
		public Object createArray(Class<?> type, Object container, IArrayReader reader) {
			return null;
		}
	}

	@Test
	void readsNestedObjectsThroughFactories() throws Exception {
		ObjectFactoryRegistry registry = new ObjectFactoryRegistry();
		// Registered by class; its @EntityFactory annotation names IItem as the type it serves.
		registry.register(ItemFactory.class);
		WebFormatReader json = provider_.createWebFormatReader(DetailLevel.high, SyntaxDialect.Default, registry, null);

		Order order = new Order();
		// The count arrives as the string "2" and is converted into the int field; the unknown key
		// does not stop the read.
		json.transform(new JSONObject("{\"name\":\"o1\",\"count\":\"2\",\"item\":{\"kind\":\"big\",\"weight\":5},"
				+ "\"items\":[{\"kind\":\"small\"},{\"kind\":\"big\"}],\"unknown\":1}"), order);
		assertEquals(2, order.count);
		BigItem big = (BigItem) order.item;
		assertEquals(5, big.weight);
		assertEquals("o1", big.order);
		assertEquals(SmallItem.class, order.items.get(0).getClass());
		assertEquals("o1", ((BigItem) order.items.get(1)).order);

		TypeMismatchException e = assertThrows(TypeMismatchException.class,
				() -> json.transform(new JSONObject("{\"count\":\"many\"}"), new Order()));
		// The exception's index names the field whose value could not be converted.
		assertEquals("count", e.index);

		// XML: a single entry under the wrapped child is a list of one
		Order fromXml = new Order();
		// XML.toJSONObject keeps the root element as a wrapper key, so getJSONObject("order")
		// hands the reader the order's own members.
		provider_.createWebFormatReader(DetailLevel.high, SyntaxDialect.CollectionWrapped, registry, null).transform(
				XML.toJSONObject("<order><name>o2</name><items><item><kind>big</kind></item></items></order>").getJSONObject("order"),
				fromXml);
		assertEquals("o2", ((BigItem) fromXml.items.get(0)).order);
	}
}
