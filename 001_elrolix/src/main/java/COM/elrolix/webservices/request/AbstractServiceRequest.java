/*
 * Holds the state every request kind shares, plus the two helpers that read named text values into
 * targets. The constructor gives each request its own serializer and sets its dialect. Callers may
 * change the props through getSerializer before reading, and createReader picks them up on each
 * call. readParameters serves both the servlet parameters, through parameters(), and prebuilt
 * value maps through any IRequestContext.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.web.marshaling.reader.IRequestContext;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;
import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;

/**
 * What all service requests share: the servlet request, the path's tags, the method, and a
 * serializer holding the props the input is read with.
 */
public abstract class AbstractServiceRequest implements IServiceRequest {

	private final HttpServletRequest request_;
	private final RequestMethod method_;
	private final Map<String, String> tags_;
	private final ServiceTypeSerializer serializer_;

	protected AbstractServiceRequest(HttpServletRequest req, SyntaxDialect dialect, RequestMethod method,
			Map<String, String> mapTags) {
		request_ = req;
		method_ = method;
		// A null tag map becomes an empty one, so hasTag and getTag need no null checks.
		tags_ = mapTags == null ? Collections.<String, String>emptyMap() : mapTags;
		serializer_ = new ServiceTypeSerializer();
		serializer_.setDialect(dialect);
	}

	@Override
	public boolean hasTag(String sName) {
		// A tag mapped to null counts as absent, exactly like a missing key.
		return tags_.get(sName) != null;
	}

	@Override
	public String getTag(String sName) {
		return tags_.get(sName);
	}

	@Override
	public String getParameter(String sName) {
		return request_.getParameter(sName);
	}

	@Override
	public RequestMethod getMethod() {
		return method_;
	}

	@Override
	public IServiceTypeSerializer getSerializer() {
		return serializer_;
	}

	@Override
	public HttpServletRequest getHttpServletRequest() {
		return request_;
	}

	@Override
	public String getContextPath() {
		return request_.getContextPath();
	}

	/** A reader with the props set on this request's serializer. */
	protected WebFormatReader createReader() {
		// A new reader is made on each call, so props or a dialect changed on the serializer after
		// construction apply to the next read.
		return new WebFormatReader(serializer_.getSerializationProps(), serializer_.getDialect(), null, null);
	}

	/** Reads named text values into the object (a map takes them all). */
	protected void readParameters(final IRequestContext ctx, Object target) throws ServiceRequestException,
			IntrospectionException, InvocationTargetException, IllegalAccessException {
		// Map targets bypass the reader: every name with a non-null value is copied as text, in
		// the context's name order.
		if (target instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) target;
			for (Enumeration<String> e = ctx.getNames(); e.hasMoreElements();) {
				String sName = e.nextElement();
				String sValue = ctx.getParameter(sName);
				if (sValue != null)
					map.put(sName, sValue);
			}
			return;
		}
		try {
			// Other targets are filled by the reader, each property from the parameter of the same
			// name. Type mismatches and JSON errors come out as ServiceRequestException with the
			// same message.
			createReader().transform(ctx, target);
		} catch (TypeMismatchException e) {
			throw new ServiceRequestException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new ServiceRequestException(e.getMessage(), e);
		}
	}

	/** The servlet request's parameters as a request context. */
	protected IRequestContext parameters() {
		return new IRequestContext() {
			@Override
			public String getParameter(String sName) {
				return request_.getParameter(sName);
			}

			@Override
			public String[] getListParameters(String sName) {
				// Returns all values of a repeated parameter, as the servlet API reports them; for
				// example a=1&a=2 gives {"1","2"}.
				return request_.getParameterValues(sName);
			}

			@Override
			public Enumeration<String> getNames() {
				return request_.getParameterNames();
			}
		};
	}
}
