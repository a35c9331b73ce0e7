package COM.elrolix.webservices.fmerest.legacy.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class NotificationPublisher implements IFMERestConstants {

	public enum Mode{
		text, //indicate the post data is a text content
	};

	private IFMENotificationManager notifications;

	public NotificationPublisher(IFMENotificationManager notifications) {
		this.notifications = notifications;
	}

	/**
	 * Helper method to publish a notification via FME REST
	 * @param in the buffer reader of POST data
	 * @param mode the mode of the content: text for the content of a text input stream; and null for the content of an HTML form
	 * @param mapMessageParams the map containing all query parameters
	 * @param sTopicName the name of the topic to publish to
	 * @throws IOException
	 * @throws JSONException
	 * @throws FMEServerException
	 */
	public void publish(Reader in, Mode mode, Map<String, String> mapMessageParams, String sTopicName) throws IOException, JSONException, FMEServerException {
		// The whole body is read into memory in 1024-char chunks.
		String content = read(in);
		// An empty body leaves the parameters unchanged, and the notification is still published.
		if(content.length() > 0) {
			JSONObject jsonMsg = null;
			// In text mode the body is never parsed, so it always goes unchanged into
			// "subscriber_content".
			if(mode == null || mode != Mode.text){
				jsonMsg = parseJSONXML(content.toString());
			}
			// Each field of a flat object is copied into the parameters and replaces any query
			// parameter with the same name.
			if(jsonMsg != null && isLevelOneJson(jsonMsg)) {
				String[] fieldNames = JSONObject.getNames(jsonMsg);
				for(int i = 0; i < fieldNames.length; i++) {
					String key = fieldNames[i];
					mapMessageParams.put(key, jsonMsg.getString(key));					
				}
			}else{
				//otherwise pass the raw input content on as the subscriber content
				mapMessageParams.put("subscriber_content",content.toString());
			}
		}

		// Publishing happens whether or not a body was given.
		IFMENotification notification = notifications.createNotification(sTopicName,mapMessageParams);
		notifications.publishNotification(notification);
	}

	/**
	 * Get the content from the input reader as a string.
	 */
	private static String read(Reader in) throws IOException {
		BufferedReader reader = (in instanceof BufferedReader) ? (BufferedReader)in : new BufferedReader(in); 
		char[] buf = new char[1024];
		int len = 0;
		StringBuilder sb = new StringBuilder();
		while((len = reader.read(buf)) != -1) { 
			sb.append(buf, 0, len); 
		} 
		return sb.toString();
	}

	/**
	 * Get the content in the format JSON or XML at one level and return as a json object.
	 */
	private static JSONObject parseJSONXML(String content) {
		JSONObject jsonMsg = null;
		try {
			jsonMsg = new JSONObject(content);
		} catch (JSONException e) {
			try{
				jsonMsg = XML.toJSONObject(content);
				String[] xmlTags = JSONObject.getNames(jsonMsg);
				// XML must have a single root element whose content is an object.
				// "<m><a>1</a></m>" becomes {"a":1}, while "<m>hi</m>" throws on getJSONObject and
				// yields null.
				if(xmlTags != null && xmlTags.length == 1) {
					jsonMsg = jsonMsg.getJSONObject(xmlTags[0]);
				}else{
					jsonMsg = null;					
				}
			}catch(JSONException je) {
				jsonMsg = null;
			}
		}
		return jsonMsg;
	}

	/**
	 * "Level one" means at least one field and no nested objects; arrays and scalars are allowed.
	 * An empty object fails, so its raw text is passed on instead.
	 */
	private static boolean isLevelOneJson(JSONObject obj) {
		if(obj == null) {
			return false; 
		}
		boolean isLevelOne = true;
		try {
			String[] fields = JSONObject.getNames(obj);
			if(fields == null || fields.length == 0) {
				isLevelOne = false; 
			}else {
				for(int i = 0; i < fields.length; i++) {
					Object value = obj.get(fields[i]);
					if (value instanceof JSONObject) {
						isLevelOne = false; 
						break;
					}
				}
			}
		} catch (JSONException e) {
			isLevelOne = false; 
		}
		return isLevelOne;
	}
}
