/*
 * Turns an SNS notification into a relay request. readMessageFromJson fills the inherited fields
 * from the body, and buildStringToSign rebuilds from them the text that the inherited
 * isMessageValid checks. processMessage then sends the subscription ARN, the subject when present
 * and the message text to the callback's relay. Calls must run as read, validate, process, because
 * both the signed text and the relay map are built only from the fields that the read sets.
 */
package COM.elrolix.webservices.fmeaws;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationMessage extends Message {

	/**
	 * Topic subscription ARN
	 */
	private String subscriptionArn_;
	
	/**
	 * Message subject
	 */
	private String subject_;
	
	public NotificationMessage(MessageCallback callback, String subscriptionArn) {
	    super( callback );
	    // The subscription ARN comes from the caller, not from the JSON body, so the signature
	    // does not cover it.
	    subscriptionArn_ = subscriptionArn;
	}

	public String getSubject() {
        return subject_;
    }
    
    public void setSubject(String subject) {
        this.subject_ = subject;
    }
    
    @Override
    public String buildStringToSign() {
		// Each field is written as a name line and then a value line, with names in alphabetical
		// order. For Message "hi", MessageId "m1" and no Subject, the text starts
		// "Message\nhi\nMessageId\nm1\nTimestamp\n". Any change to the order or to the separators
		// changes the bytes and fails verification.
		String stringToSign = "Message\n";
		stringToSign += getMessage() + "\n";
		stringToSign += "MessageId\n";
		stringToSign += getMessageId() + "\n";
        if( getSubject() != null ) { // Subject is optional
            stringToSign += "Subject\n";
            stringToSign += getSubject() + "\n";
        }
		stringToSign += "Timestamp\n";
		stringToSign += getTimestamp() + "\n";
		stringToSign += "TopicArn\n";
		stringToSign += getTopicArn() + "\n";
		stringToSign += "Type\n";
		stringToSign += getType() + "\n";
		return stringToSign;
	}
    
    @Override
    public void readMessageFromJson(String message) throws IOException {
        // A malformed body or a missing key throws from org.json before any validation; only
        // Subject is optional.
        JSONObject messageBody = new JSONObject( message );
        setType( messageBody.getString( "Type" ) );
        setMessage( messageBody.getString( "Message" ) );
        setMessageId( messageBody.getString( "MessageId" ) );
        // The null default, rather than an empty string, keeps an absent Subject out of both the
        // signed text and the relay map.
        setSubject( messageBody.optString( "Subject", null ) );
        setTimestamp( messageBody.getString( "Timestamp" ) );
        setTopicArn( messageBody.getString( "TopicArn" ) );
        setSignature( messageBody.getString( "Signature" ) );
        setSignatureVersion( messageBody.getString( "SignatureVersion" ) );
        setSigningCertURL( messageBody.getString( "SigningCertURL" ) );
    }
    
    /**
     * Create relay message and forward it to FME Server
     */
    private void createRelayMessage() {
        Map<String, String> message = new HashMap<String, String>();
        message.put( "subscriptionArn", subscriptionArn_ );
        if( getSubject() != null ) {
            message.put( "subject", getSubject() );
        }
        message.put( "message", getMessage() );
        callback_.relay( message );
    }

	@Override
	public void processMessage() {
	    createRelayMessage();
	}

}
