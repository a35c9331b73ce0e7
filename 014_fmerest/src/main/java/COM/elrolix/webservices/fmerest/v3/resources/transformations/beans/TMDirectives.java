/*
 * Implements AbstractTMDirectives's typed option readers and its writer over the wrapped request's
 * transformation manager directives. A value may be stored as a number, a boolean or a string.
 * Each reader accepts its native type and otherwise falls back to parsing the string form.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.util.BooleanEnum;

import com.wordnik.swagger.annotations.ApiModel;

import java.util.Map;

/**
 * The transformation manager directives of a request: every getter and setter reads or writes
 * the wrapped request's directives, nothing is kept here.
 */
@ApiModel( value = "TMDirectives", description = "Transformation manager directives of a request" )
@Marshal
public class TMDirectives extends AbstractTMDirectives {

	private final IFMETransformationRequest request_;

	TMDirectives(IFMETransformationRequest request) {
		request_ = request;
	}

	@Override
	protected Integer iopt(String sName) {
		// A stored Number is narrowed with intValue, so a long beyond the int range wraps.
		// Otherwise the string form is trimmed and parsed: " 42 " gives 42, and a non-numeric
		// string throws NumberFormatException.
		Object value = request_.getTMDirective(sName);
		if (value instanceof Number)
			return Integer.valueOf(((Number) value).intValue());
		String sValue = sopt(sName);
		return (sValue == null) ? null : Integer.valueOf(sValue.trim());
	}

	@Override
	protected Long lopt(String sName) {
		// Works like iopt but keeps the full long range.
		Object value = request_.getTMDirective(sName);
		if (value instanceof Number)
			return Long.valueOf(((Number) value).longValue());
		String sValue = sopt(sName);
		return (sValue == null) ? null : Long.valueOf(sValue.trim());
	}

	@Override
	protected String sopt(String sName) {
		Object value = request_.getTMDirective(sName);
		// Any value that is not a String, including a Number or Boolean, reads as null here.
		return (value instanceof String) ? (String) value : null;
	}

	@Override
	protected Boolean bopt(String sName) {
		Object value = request_.getTMDirective(sName);
		if (value instanceof Boolean)
			return (Boolean) value;
		String sValue = sopt(sName);
		// BooleanEnum maps the string to a truth value. A value that is neither Boolean nor String
		// reads as null.
		return (sValue == null) ? null : BooleanEnum.enumOf(sValue).toBool();
	}

	@Override
	protected void set(String sName, Object value) {
		// A null value removes the directive: the map is fetched, the entry removed, and the map
		// written back with setTMDirectives.
		if (value == null) {
			Map<String, Object> directives = request_.getTMDirectives();
			directives.remove(sName);
			request_.setTMDirectives(directives);
		} else
			request_.setTMDirective(sName, value);
	}

	/**
	 * Copies the other request's directives into this one, replacing all of them.
	 */
	void apply(TMDirectives other) {
		// Nothing happens when both beans wrap the same request.
		if (request_ != other.request_)
			request_.setTMDirectives(other.request_.getTMDirectives());
	}

	@Override
	public String toString() {
		return request_.getTMDirectives().toString();
	}
}
