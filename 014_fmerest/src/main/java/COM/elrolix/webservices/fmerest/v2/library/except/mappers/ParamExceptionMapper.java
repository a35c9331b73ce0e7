/*
 * Turns a Jersey ParamException, raised when a request parameter cannot be converted, into a 400
 * Bad Request whose body quotes the parameter's name, kind and raw value. The raw value is read
 * back from the request through the injected UriInfo or HttpContext, depending on which parameter
 * annotation failed. When the cause is a failed enum lookup and the enum class can be loaded, the
 * body also lists that class's enum constants.
 */
package COM.elrolix.webservices.fmerest.v2.library.except.mappers;

import COM.elrolix.webservices.fmerest.v2.library.except.response.EnumParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ParameterResponseNode;

import com.sun.jersey.api.ParamException;
import com.sun.jersey.api.core.HttpContext;

import java.lang.annotation.Annotation;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.MatrixParam;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class ParamExceptionMapper implements ExceptionMapper<ParamException> {
	/**
	 * Matches messages that begin with "No enum constant", the form the IllegalArgumentException
	 * from a failed enum name lookup takes.
	 */
	private static final Pattern kRegEx_Message_Enum = Pattern.compile("^No enum constant\\b");
	@Context 
	private UriInfo uriinfo;

	@Context
	private HttpContext htctx;

	@Override
	public Response toResponse(com.sun.jersey.api.ParamException exception) {
		Throwable cause = exception.getCause();
		// Escaped once here, so the message and the value field both carry the escaped form: a
		// value of a<b is reported as a&lt;b. A value the lookup cannot find is null and appears
		// as null in the message.
		String sActualValue = StringEscapeUtils.escapeHtml(getParamValue(exception.getParameterType(), exception.getParameterName()));
		if (cause instanceof IllegalArgumentException) {
			IllegalArgumentException iae = (IllegalArgumentException) cause;
			String message = cause.getMessage();
			if ((message != null) && kRegEx_Message_Enum.matcher(message).find()) {
				// The enum type is taken from the stack trace. When the top frame belongs to Enum
				// itself, the frame below it, its caller, is used instead.
				StackTraceElement[] st = iae.getStackTrace();
				if ((st != null) && (st.length > 0)) {
					try {
						Class<?> clazz = Class.forName(st[0].getClassName());
						if (clazz == Enum.class) {
							clazz = Class.forName(st[1].getClassName());
						}
						// getEnumConstants returns null if the chosen class is not an enum, so
						// possibles may be null.
						Object[] possibles = clazz.getEnumConstants();
						return Response.status(Response.Status.BAD_REQUEST).entity(new EnumParameterResponseNode(
								MessageFormat.format("Invalid value \"{2}\" specified for {1} parameter \"{0}\"", 
										exception.getParameterName(), selectNameFor(exception.getParameterType()), sActualValue), 
										exception.getParameterName(),
										sActualValue,
										possibles
								)).build();
					} catch (ClassNotFoundException e) {
						// fall back to the generic parameter response below
					}
				}
			}
		}
		// Generic body for any other cause, an empty stack trace or an enum class that cannot be
		// loaded; for example: Invalid value "abc" specified for query parameter "limit".
		return Response.status(Response.Status.BAD_REQUEST).entity(new ParameterResponseNode(
				MessageFormat.format("Invalid value \"{2}\" specified for {1} parameter \"{0}\"", 
						exception.getParameterName(), selectNameFor(exception.getParameterType()), sActualValue), 
						exception.getParameterName(),
						sActualValue
				)).build();
	}
		
	/**
	 * Reads the raw value from wherever the annotation names, taking the first value when a name
	 * repeats; returns null for any other annotation, or when the path has no segments.
	 */
	private String getParamValue(Class<? extends Annotation> cParamAnno, String sNamed) {
		if (QueryParam.class.equals(cParamAnno)) {
			return uriinfo.getQueryParameters().getFirst(sNamed);
		} 
		if (PathParam.class.equals(cParamAnno)) {
			return uriinfo.getPathParameters().getFirst(sNamed);
		} 
		if (MatrixParam.class.equals(cParamAnno)) {
			List<PathSegment> segs = uriinfo.getPathSegments();
			if (! segs.isEmpty()) {
				// Only the last path segment's matrix parameters are consulted, so a matrix
				// parameter on an earlier segment is not found and yields null.
				PathSegment segment = segs.get(segs.size() - 1);
				return segment.getMatrixParameters().getFirst(sNamed);
			}
		}
		if (HeaderParam.class.equals(cParamAnno)) {
			return htctx.getRequest().getHeaderValue(sNamed);
		} 
		if (FormParam.class.equals(cParamAnno)) {
			return htctx.getRequest().getFormParameters().getFirst(sNamed);
		} 
		if (CookieParam.class.equals(cParamAnno)) {
			return htctx.getRequest().getCookieNameValueMap().getFirst(sNamed);
		} 
		return null;
	}
	
	/**
	 * Gives the kind that fills the {1} slot of the message; an annotation not listed reads as
	 * "some", as in "some parameter".
	 */
	private static String selectNameFor(Class<? extends Annotation> cParamAnno) {
		if (QueryParam.class.equals(cParamAnno)) {
			return "query";
		} else if (PathParam.class.equals(cParamAnno)) {
			return "path";
		} else if (MatrixParam.class.equals(cParamAnno)) {
			return "matrix";
		} else if (HeaderParam.class.equals(cParamAnno)) {
			return "header";
		} else if (FormParam.class.equals(cParamAnno)) {
			return "form";
		} else if (CookieParam.class.equals(cParamAnno)) {
			return "cookie";
		} else {
			return "some";
		}
	}
}
