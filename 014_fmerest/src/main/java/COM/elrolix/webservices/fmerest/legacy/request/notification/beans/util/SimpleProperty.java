/*
 * A mutable name/value pair implementing INameValuePair. Either field may stay null when the
 * no-argument constructor is used.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util;

/**
 * A plain name/value property of a subscription or publication.
 */
public class SimpleProperty implements INameValuePair {
	private String name_;
	private String value_;

	public SimpleProperty() {
	}

	public SimpleProperty(String name, String value) {
		name_ = name;
		value_ = value;
	}

	@Override
	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	@Override
	public String getValue() {
		return value_;
	}

	public void setValue(String value) {
		value_ = value;
	}
}
