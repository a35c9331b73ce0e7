/*
 * JAX-RS provider that answers a Jersey ParamException, raised when a request parameter cannot be
 * converted, with 400 Bad Request. It reads the raw value back from the request through the
 * injected UriInfo and HttpContext, escapes it, and names the parameter kind in the message. When
 * the conversion failed because the text matched no enum constant, the body also lists that enum's
 * allowed values; otherwise a plain parameter node is returned.
 */
package COM.elrolix.webservices.fmerest.v3.library.except.mappers;

import COM.elrolix.webservices.fmerest.v3.library.except.response.EnumParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ParameterResponseNode;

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
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider

public class ParamExceptionMapper implements ExceptionMapper<ParamException> {

    /**
     * Matches the start of the message Enum.valueOf throws for an unknown name; the word boundary
     * keeps a longer word from matching.
     */
    private static final Pattern kRegEx_Message_Enum = Pattern.compile("^No enum constant\\b");

    /**
     * Injected per request by the JAX-RS runtime; getParamValue reads query, path and matrix
     * values from it.
     */
    @Context
    private UriInfo uriinfo;
    /**
     * Injected per request; used for header, form and cookie values.
     */
    @Context
    private HttpContext htctx;

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    public Response toResponse(ParamException exception) {
        final Throwable cause = exception.getCause();
        // Escaped once and used in both the enum and the generic bodies; it stays null when
        // getParamValue finds no value.
        final String sActualValue = StringEscapeUtils.escapeHtml(
                getParamValue(exception.getParameterType(), exception.getParameterName()));

        // Specific exception handling for when the parameter is an enum
        if (cause instanceof IllegalArgumentException) {
            final IllegalArgumentException iae = (IllegalArgumentException) cause;
            String message = cause.getMessage();
            if (message != null && kRegEx_Message_Enum.matcher(message).find()) {
                // The top stack frame names the class whose valueOf threw.
                StackTraceElement[] st = iae.getStackTrace();
                if (st != null && st.length > 0) {
                    try {
                        // If the class cannot be loaded, the ClassNotFoundException is swallowed
                        // and the generic response below is used.
                        Class clazz = Class.forName(st[0].getClassName());
                        // When the throw came from Enum.valueOf itself, the next frame belongs to
                        // the concrete enum's valueOf, so that class is used.
                        if (clazz == Enum.class) {
                            clazz = Class.forName(st[1].getClassName());
                        }
                        // These constants become the allowed values in the body. The message fills
                        // {0} with the name, {1} with the kind and {2} with the value, so name
                        // "sort", a query parameter and value "up" give: Invalid value "up"
                        // specified for query parameter "sort".
                        Object[] possibles = clazz.getEnumConstants();

                        // Return more specific enum parameter error
                        return Response
                                .status(Status.BAD_REQUEST)
                                .entity(new EnumParameterResponseNode(
                                        MessageFormat.format("Invalid value \"{2}\" specified for {1} parameter \"{0}\"", exception.getParameterName(), selectNameFor(exception.getParameterType()), sActualValue),
                                        exception.getParameterName(),
                                        sActualValue,
                                        possibles))
                                .build();
                    }
                    catch (ClassNotFoundException e) { /*ignore*/
                    }
                }
            }
        }

        // Return a generic parameter exception
        return Response
                .status(Status.BAD_REQUEST)
                .entity(new ParameterResponseNode(
                        MessageFormat.format("Invalid value \"{2}\" specified for {1} parameter \"{0}\"", exception.getParameterName(), selectNameFor(exception.getParameterType()), sActualValue),
                        exception.getParameterName(),
                        sActualValue))
                .build();
    }

    /**
     * Looks up the raw text by annotation type and takes the first value when several are sent;
     * returns null for an annotation type not handled or a missing value.
     */
    private String getParamValue(Class<? extends Annotation> cParamAnno, String sNamed) {
        if (QueryParam.class.equals(cParamAnno)) {
            return uriinfo.getQueryParameters().getFirst(sNamed);
        }
        if (PathParam.class.equals(cParamAnno)) {
            return uriinfo.getPathParameters().getFirst(sNamed);
        }
        if (MatrixParam.class.equals(cParamAnno)) {
            // Matrix parameters are read only from the last path segment; an empty path falls
            // through the remaining checks and returns null.
            final List<PathSegment> segs = uriinfo.getPathSegments();
            if (!segs.isEmpty()) {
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
     * Word used as {1} in the message; any other annotation type, including null, gives "some".
     */
    private static String selectNameFor(Class<? extends Annotation> cParamAnno) {
        if (QueryParam.class.equals(cParamAnno)) {
            return "query";
        }
        if (PathParam.class.equals(cParamAnno)) {
            return "path";
        }
        if (MatrixParam.class.equals(cParamAnno)) {
            return "matrix";
        }
        if (HeaderParam.class.equals(cParamAnno)) {
            return "header";
        }
        if (FormParam.class.equals(cParamAnno)) {
            return "form";
        }
        if (CookieParam.class.equals(cParamAnno)) {
            return "cookie";
        }
        return "some";
    }
}
