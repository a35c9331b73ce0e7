/*
 * 422 exception for a bad parameter, with the body chosen by the constructor: a name alone gives a
 * required-parameter node, a name and a value give a parameter node, and several ParameterPairs
 * give a multi-parameter node.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.MultiParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;

@SuppressWarnings ("serial")
public class IllegalParameterException extends UnprocessableEntityException {
	public IllegalParameterException(String sMessage, String sName) {
		super(new RequiredParameterResponseNode(sMessage, sName));
	}
	public IllegalParameterException(String sMessage, String sName, Object oValue) {
		super(new ParameterResponseNode(sMessage, sName, oValue));
	}
	public IllegalParameterException(String sMessage, ParameterPair... params) {
		super(new MultiParameterResponseNode(sMessage, params));
	}
}
