/*
 * Handles one SNS subscription confirmation, with the signature checks in Message.
 * readMessageFromJson fills the fields from the JSON body, buildStringToSign rebuilds the text the
 * signature covers from those fields, and processMessage confirms by requesting the subscribe URL.
 * The string can only be built after the fields are read, and processMessage needs the subscribe
 * URL and topic already set.
 */
package COM.elrolix.webservices.fmeaws;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * An SNS subscription confirmation. Once its signature is valid, visiting the subscribe URL
 * confirms the subscription; the status that URL answers is reported to the callback.
 */
public class SubscriptionConfirmationMessage extends Message {

	/**
	 * The URL to visit to confirm the subscription.
	 */
	private String subscribeURL_;

	/**
	 * The value SNS uses to confirm the subscription.
	 */
	private String token_;

	/**
	 * Message keeps the callback as callback_, which processMessage reports to.
	 */
	public SubscriptionConfirmationMessage(MessageCallback callback) {
		super( callback );
	}

	public String getSubscribeURL() {
		return subscribeURL_;
	}

	public void setSubscribeURL(String subscribeURL) {
		this.subscribeURL_ = subscribeURL;
	}

	public String getToken() {
		return token_;
	}

	public void setToken(String token) {
		this.token_ = token;
	}

	@Override
	String buildStringToSign() {
		// Key and value lines in the order SNS signs a subscription confirmation, each ending
		// in "\n".
		String stringToSign = "Message\n";
		stringToSign += getMessage() + "\n";
		stringToSign += "MessageId\n";
		stringToSign += getMessageId() + "\n";
		stringToSign += "SubscribeURL\n";
		stringToSign += getSubscribeURL() + "\n";
		stringToSign += "Timestamp\n";
		stringToSign += getTimestamp() + "\n";
		stringToSign += "Token\n";
		stringToSign += getToken() + "\n";
		stringToSign += "TopicArn\n";
		stringToSign += getTopicArn() + "\n";
		stringToSign += "Type\n";
		stringToSign += getType() + "\n";
		// Values are written as held, so a null field appears as the text "null".
		return stringToSign;
	}

	@Override
	void readMessageFromJson(String message) throws IOException {
		// getString throws JSONException, which isn't an IOException, when any of these ten keys
		// is missing or not a string, so all ten are required. Fields set before the failing key
		// stay set.
		JSONObject messageBody = new JSONObject( message );
		setType( messageBody.getString( "Type" ) );
		setMessage( messageBody.getString( "Message" ) );
		setMessageId( messageBody.getString( "MessageId" ) );
		setToken( messageBody.getString( "Token" ) );
		setSubscribeURL( messageBody.getString( "SubscribeURL" ) );
		setTimestamp( messageBody.getString( "Timestamp" ) );
		setTopicArn( messageBody.getString( "TopicArn" ) );
		setSignature( messageBody.getString( "Signature" ) );
		setSignatureVersion( messageBody.getString( "SignatureVersion" ) );
		setSigningCertURL( messageBody.getString( "SigningCertURL" ) );
	}

	/**
	 * Confirms the subscription by visiting the subscribe URL.
	 */
	@Override
	void processMessage() throws IOException {
		// getResponseCode sends the GET request to the subscribe URL and waits for the answer. A
		// connection or read failure throws IOException before the callback is called.
		HttpURLConnection connection = (HttpURLConnection) new URL( getSubscribeURL() ).openConnection();
		try {
			callback_.notifySubscriptionStatus( connection.getResponseCode(), getTopicArn(), getSubscribeURL() );
		} finally {
			// Releases the connection even when the callback throws.
			connection.disconnect();
		}
	}
}
