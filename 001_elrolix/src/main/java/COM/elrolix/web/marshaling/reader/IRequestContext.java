/*
 * Used by WebFormatReader: getNames drives its loop, getParameter supplies single values, and
 * getListParameters supplies all values for list properties.
 */
package COM.elrolix.web.marshaling.reader;

import java.util.Enumeration;

/**
 * Named text input (form or query parameters) read into an object.
 */
public interface IRequestContext {

	String getParameter(String sName);

	String[] getListParameters(String sName);

	Enumeration<String> getNames();
}
