// Stands in for the core server client API class FMENotificationManager: builds the messages posted to notification topics.
package COM.elrolix.fmeserver.api.notification;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;

/**
 * Messages are maps of keys to text. A user message describes an account change; a webhook message
 * holds the request's body ("webhook.body"), its content type ("webhook.content_type") and, for a
 * JSON object or a form, each top-level field as "webhook.&lt;field&gt;"; a JSON trigger message holds
 * each top-level field of a JSON object under the given prefix. A value that is not text is kept as
 * its JSON text.
 */
public class FMENotificationManager {
	public static Map<String, String> createUserMessage(String action, IFMEUserAccount account, IFMEIdentity requestingUser) {
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("action", action);
		if (account != null) {
			message.put("user.name", account.getUserName());
			message.put("user.full_name", String.valueOf(account.getFullName()));
			message.put("user.email", String.valueOf(account.getEmail()));
			message.put("user.enabled", String.valueOf(account.getIsEnabled()));
			message.put("user.sharing_enabled", String.valueOf(account.getIsSharingEnabled()));
			message.put("user.roles", account.getAssignedUserRoles() == null ? "" : String.join(",", account.getAssignedUserRoles()));
		}
		if (requestingUser != null) {
			message.put("requester.name", requestingUser.getUserName());
			message.put("requester.id", String.valueOf(requestingUser.getId()));
		}
		return message;
	}

	public static Map<String, String> createWebhookMessageFromContentType(String type, String subtype, Map<String, String> parameters, byte[] content) throws FMEServerException {
		Charset charset = StandardCharsets.UTF_8;
		String charsetName = parameters == null ? null : parameters.get("charset");
		if (charsetName != null) {
			try {
				charset = Charset.forName(charsetName);
			} catch (IllegalArgumentException e) {
				throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "The character set \"" + charsetName + "\" is not known");
			}
		}
		String body = content == null ? "" : new String(content, charset);
		String contentType = (type == null ? "" : type) + "/" + (subtype == null ? "" : subtype);
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("webhook.content_type", contentType);
		message.put("webhook.body", body);
		if ("application".equalsIgnoreCase(type) && subtype != null && (subtype.equalsIgnoreCase("json") || subtype.toLowerCase().endsWith("+json"))) {
			if (!body.trim().isEmpty()) {
				Object value = parse(body);
				if (value instanceof JSONObject) {
					fields((JSONObject) value, "webhook.", message);
				}
			}
		} else if ("application".equalsIgnoreCase(type) && "x-www-form-urlencoded".equalsIgnoreCase(subtype)) {
			for (String pair : body.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int equals = pair.indexOf('=');
				try {
					String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), charset.name());
					String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset.name());
					message.put("webhook." + name, value);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "The form data cannot be read: " + e.getMessage());
				}
			}
		}
		return message;
	}

	public static Map<String, String> createJsonTriggerMessage(String prefix, String content) throws FMEServerException {
		Map<String, String> message = new LinkedHashMap<String, String>();
		if (content == null || content.trim().isEmpty()) {
			return message;
		}
		Object value = parse(content);
		if (!(value instanceof JSONObject)) {
			throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "The message is not a JSON object");
		}
		fields((JSONObject) value, prefix == null ? "" : prefix, message);
		return message;
	}

	private static Object parse(String json) throws FMEServerException {
		try {
			return new JSONTokener(json).nextValue();
		} catch (JSONException e) {
			throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, "The message is not valid JSON: " + e.getMessage());
		}
	}

	private static void fields(JSONObject object, String prefix, Map<String, String> message) {
		for (String key : object.keySet()) {
			Object value = object.get(key);
			message.put(prefix + key, value instanceof String ? (String) value : value == JSONObject.NULL ? "" : value.toString());
		}
	}
}
