package COM.elrolix.webservices.genericdownload;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.ISerializerCallback;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores properties as name -> attribute map and renders by forwarding to JSP pages rather than
 * writing a body itself.
 */
public class HTMLResponse implements IServiceResponse, IFMEDownloadServiceConstants {

	private final static String kPropValue = "value";
	private final static String kPropResults = "results";
	
	/**
	 * Serializer that returns the given node unchanged.
	 */
	private static class StraightThroughSerializer implements IServiceTypeSerializer {
		private ISerializerCallback callback_;
		
		@Override		
		public void init(SerializationProps traits, SyntaxDialect dialect, ISerializerCallback callback) {
			callback_ = callback;
		}

		@Override
		public SerializationProps getSerializationProps() {
			return null;
		}

		@Override
		public void setSerializationProps(SerializationProps props) {
		}
		
		@Override
		public Object serialize(Object node) throws SerializeException {
			// Returns the node unchanged, so mergeProperties only accepts a JSONObject. Anything
			// else fails the cast with an uncaught ClassCastException.
			return node;
		}

		@Override
		public void setDialect(SyntaxDialect format) {
		}

		@Override
		public String elementName(Class<?> type) {
			return type.getSimpleName();
		}

		public void setCallback(ISerializerCallback callback) {
			callback_ = callback;		
		}		
	}

	private HttpServletRequest httpReq_ = null;
	private final IServiceTypeSerializer serializer_ = new StraightThroughSerializer();
	private Map<String,Map<String,Object>> properties_ = new HashMap<String,Map<String,Object>>();
	
	/**
	 * Constructor for HTMLResponse.
	 * @param req request that receives the result attributes
	 */
	public HTMLResponse(HttpServletRequest req) {
		httpReq_ = req;
	}
	
	/**
	 * Adds a node (i.e. a property) to the response.
	 * @param objName name of the property
	 * @param attrName name of the attribute to add to the property
	 * @param attrValue value of the attribute 
	 * @return the value of the attribute added
	 */
	@Override
	public Object addChild(String objName, String attrName, Object attrValue) {
		// Attributes are only added to properties already created by addNode. For an unknown name
		// the value is dropped, but it is still returned.
		Map<String, Object> attrMap = properties_.get(objName);
		if ( attrMap != null ) {
			attrMap.put(attrName, attrValue);
		}
		return attrValue;
	}
	
	/**
	 * Adds a sub-node to an existing property.  The sub-node will be added
	 * the property 'o'. It is supposed to be a Map.  If it is not a Map,
	 * then nothing will be done.
	 * @param o property to add sub-node to.
	 * @param attrName attribute name.
	 * @param attrValue attribute value.
	 * @return the value of the attribute added.
	 */
	public Object addChild(Object o, String attrName, Object attrValue) {
		if ( o instanceof Map<?,?> ) {
			@SuppressWarnings("unchecked")
			Map<String,Object> rootNode = (Map<String,Object>) o;
			rootNode.put(attrName, attrValue);
		}
		return attrValue;
	}
	
	/**
	 * Adds a property to this response.  It will be added a the default
	 * 'kPropValue' of the property.
	 * @param name name of the property to add.
	 * @param node value of the property to add.
	 * @return the value of the property added.
	 */
	public Object addNode(String name, Object node) {
		// Replaces any attributes previously stored under the same name.
		properties_.put(name, new HashMap<String, Object>());
		addChild(name, kPropValue, node);
		return node;
	}
	
	/**
	 * Merge the serialized POJO with this response.
	 */
	@Override
	public void mergeProperties(Object o) throws ServiceResponseException {
		try {
			JSONObject jspojo = (JSONObject) serializer_.serialize(o);
			Iterator<String> i = jspojo.keys();
			while ( i.hasNext() ) {
				String sKey = i.next();
				// Each top-level key becomes its own property with its value under "value". Nested
				// objects stay as JSONObject.
				addNode(sKey, jspojo.get(sKey));
			}
		} catch (SerializeException e) {
			throw new ServiceResponseException(e);
		} catch (JSONException e) {
			throw new ServiceResponseException(e);
		}
	}
	
	/**
	 * Send response to the browser.
	 */
	@Override
	public void send(HttpServletResponse resp) {

		// Set the job results in the request
		Map<String,Object> transResultMap = properties_.get("fmeTransformationResult");
		// The results attribute is set before branching, so both the result page and the error
		// page can read it.
		if (transResultMap != null) {
			Object transResult = transResultMap.get(kPropValue);
			if (transResult != null) {
				httpReq_.setAttribute(kPropResults, transResult);
			}
		}

		Map<String,Object> statusInfo = properties_.get("statusInfo");
		if ( statusInfo == null ) {
			sendErrorPage("No status info returned from service.", resp);
			
		} else {

			String serviceStatus = (String) statusInfo.get("status");
			if (serviceStatus != null && serviceStatus.equals("success") ) {
				
				String serviceMode = (String) statusInfo.get("mode");
				// A successful status must carry a "mode" entry. Any value other than "sync",
				// ignoring case, is handled as asynchronous.
				if ( serviceMode.equalsIgnoreCase("sync") ) {

					// Send the url properties for a synchronous success response
					// so the jsp page can display the link to the result dataset.
					Map<String,Object> urlProp = properties_.get("url");
					String downloadURL = "";
					if (urlProp != null) {
						downloadURL = (String)urlProp.get(kPropValue);
					}
					sendResultPage(resp, downloadURL, true);

				} else {

					// Send the email properties for an asynchronous success response.
					String reqEmail = "";
					Map<String,Object> emailProp = properties_.get("email");
					if (emailProp != null) {
						reqEmail = (String)emailProp.get(kPropValue);
					}
					// An empty email is replaced by a readable message so the page never shows a
					// blank address.
					if (reqEmail.length() == 0) {
						reqEmail = "No email address specified.";
					}
					sendResultPage(resp, reqEmail, false);
				}
			} else {
				// Reached for any status other than "success", including a missing status.
				String err = (String) statusInfo.get("message");
				if ( err == null ) {
					sendErrorPage("No status info returned from service.", resp);
				} else {
					sendErrorPage(err, resp);
				}
			}			
		}
	}
	
	/**
	 * Gets the response type.
	 */
	@Override
	public String getType() {
		return "html";
	}
	
	/**
	 * Sends the success status page to the browser.
	 * @param resp HttpServeletResponse object.  Should not be NULL.
	 * @param outputURL If isSync is 'true', then the parameter is this is the
	 * dataset output location.  Otherwise, it is the request email.
	 * @param isSync true if the job for this status page was a synchronous job.
	 * false otherwise. 
	 */
	private void sendResultPage(HttpServletResponse resp, String outputURL, Boolean isSync) {
		try {
			// The attribute name tells Notify.jsp whether it received a download URL or an email
			// address.
			httpReq_.setAttribute( (isSync ? "outputURL" : "outputEmail"), outputURL);
			// Any exception from forwarding is ignored, so send() reports no failure to its
			// caller.
			httpReq_.getRequestDispatcher("/WEB-INF/Notify.jsp").forward(httpReq_, resp);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the error status page to the browser.
	 * @param err Error message.
	 * @param resp HttpServeletResponse object.  Should not be NULL.
	 */
	private void sendErrorPage(String err, HttpServletResponse resp) {
		try {
			httpReq_.setAttribute("err", err);
			httpReq_.getRequestDispatcher("/WEB-INF/Error.jsp").forward(httpReq_, resp);
		} catch (ServletException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Gets the attribute map of the named property.
	 */
	@Override
	public Object getNode(String name) throws ServiceResponseException {
		// Returns the live attribute map, which addChild(Object, ...) can then modify in place.
		return properties_.get(name);
	}
	
	/**
	 * Gets the serializer of this response.
	 */
	@Override
	public IServiceTypeSerializer getSerializer() {
		return serializer_;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void setStatus(int statusCode) {
	}
	
	/**
	 * Reset for next transaction.
	 */
	@Override
	public void reset() throws JSONException {
		// Only the properties are cleared. The request and the serializer stay bound to this
		// instance.
		properties_.clear();
	}
}
