/*
 * Defines what a REST handler sees of a request whatever the body format: path tags, parameters,
 * format and method, plus two ways to read the input into a target. Implementations read with the
 * props held by getSerializer. Props set there before loadNode or pluckInto therefore govern how
 * values are converted.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

/**
 * A request to a REST handler: its path tags, its parameters and its input, read into beans by
 * the serialization props set on its serializer.
 */
public interface IServiceRequest {

	/** Whether the request path filled the tag. */
	boolean hasTag(String sName);

	/** The path segment the tag matched, or null. */
	String getTag(String sName);

	/**
	 * Reads the input node of the given name into the object's property of that name; for form
	 * input, reads all parameters into the object.
	 */
	void loadNode(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException;

	/**
	 * Reads the input object of the given name (or the whole input when it has no such node, or
	 * sNode is null) into the object or map.
	 */
	void pluckInto(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException;

	/** A request parameter (query string or form). */
	String getParameter(String sName);

	/**
	 * The method the request was made with, as one of the RequestMethod constants.
	 */
	RequestMethod getMethod();

	/**
	 * The format the input was read from; map requests built from plain text, a query string or a
	 * form all report FORM.
	 */
	RequestFormatType getType();

	/** Holds the serialization props the input is read with. */
	IServiceTypeSerializer getSerializer();

	HttpServletRequest getHttpServletRequest();

	String getContextPath();
}
