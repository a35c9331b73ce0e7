/*
 * Adapts a server property object into a name/value pair for marshaling. The name and value come
 * straight from the wrapped property, and its attributes are exposed as a collection of immutable
 * name/value records, written under "attribute" elements.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

public class APIProperty implements INameValuePair {
	private final IFMEProperty original;

	public APIProperty(IFMEProperty original) {
		this.original = original;
	}

	/**
	 * Name/value record built only by this class, from one attribute name and the value the
	 * wrapped property returns for it.
	 */
	public static class Attribute {
		private final String name;
		private final String value;

		private Attribute(String sName, String sValue) {
			name = sName;
			value = sValue;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public String getName() {
		return original.getName();
	}

	public String getValue() {
		return original.getValue();
	}

	@Wrapped(
		child="attribute", 
		dialect=SyntaxDialect.CollectionWrapped
	)
	public Collection<Attribute> getAttributes() {
		// Each attribute name of the wrapped property is turned into an Attribute by asking the
		// wrapped property for that name's value inside form.
		return new FilteredCollection<Attribute, String>(
			original.getAllAttributeNames()) {
				@Override
				protected Attribute form(String object) {
					return new Attribute(object, original.getAttribute(object));

				}
			};
	}
}
