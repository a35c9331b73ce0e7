/*
 * 422 exception for bad request parameters; the constructor chosen picks the body node: a name
 * only, a name with its value, or several name-value pairs.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.MultiParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;

public class IllegalParameterException extends UnprocessableEntityException {

	public IllegalParameterException(String sMessage, String sName) {
		super(new RequiredParameterResponseNode(sMessage, sName));
	}
	
	public IllegalParameterException(String sMessage, String sName, Object oValue) {
		super(new ParameterResponseNode(sMessage, sName, oValue));
	}

	/**
	 * Pairs are built with ParameterPair.of, for example ParameterPair.of("limit", -1).
	 */
	public IllegalParameterException(String sMessage, ParameterPair... params) {
		super(new MultiParameterResponseNode(sMessage, params));
	}

}
