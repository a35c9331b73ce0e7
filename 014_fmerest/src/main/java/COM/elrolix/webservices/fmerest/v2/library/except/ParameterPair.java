/*
 * Immutable name and value pair, annotated for marshalling, used to report several parameters at
 * once in an IllegalParameterException; of is shorthand for the constructor.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal
public class ParameterPair {
	public final String name;
	public final Object value;

	public ParameterPair(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	
	public static ParameterPair of(String sName, Object oValue) {
		return new ParameterPair(sName, oValue);
	}
}
