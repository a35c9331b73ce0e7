package COM.elrolix.webservices.fmeaws;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

/**
 * Base for messages posted by SNS. Subclasses supply the signed text, the JSON parsing and the
 * processing. readMessageFromJson must run before isMessageValid, because validation reads the
 * version, signature and certificate URL it sets.
 */
public abstract class Message {

    /**
	 * Message callback
	 */
	protected MessageCallback callback_;

	/**
	 * An Amazon-generated type string.
	 */
	private String type_;

	/**
	 * An Amazon-generated universally unique identifier
	 */
	private String messageId_;

	/**
	 * The body of the message.
	 */
	private String message_;

	/**
	 * Time stamp for message
	 */
	private String timestamp_;

	/**
	 * The amazon resource name for SNS Topic
	 */
	private String topicArn_;

	/**
	 * The signature to verify the origin of the message.
	 */
	private String signature_;

	/**
	 * The version identifier for the signature method used to create
	 * signature.
	 */
	private String signatureVersion_;

	/**
	 * The URL containing the X.509 public key corresponding to the private
	 * key used to generate this signature.
	 */
	private String signingCertURL_;

	public Message(MessageCallback callback) {
		callback_ = callback;
	}

	public String getType() {
		return type_;
	}

	public void setType(String type) {
		this.type_ = type;
	}

	public String getMessageId() {
		return messageId_;
	}

	public void setMessageId(String messageId) {
		this.messageId_ = messageId;
	}

	public String getMessage() {
		return message_;
	}

	public void setMessage(String message) {
		this.message_ = message;
	}

	public String getTopicArn() {
		return topicArn_;
	}

	public void setTopicArn(String topicArn) {
		this.topicArn_ = topicArn;
	}

	public String getSignature() {
		return signature_;
	}

	public void setSignature(String signature) {
		this.signature_ = signature;
	}

	public String getSigningCertURL() {
		return signingCertURL_;
	}

	public void setSigningCertURL(String signingCertURL) {
		this.signingCertURL_ = signingCertURL;
	}

	public String getSignatureVersion() {
		return signatureVersion_;
	}

	public void setSignatureVersion(String signatureVersion) {
		this.signatureVersion_ = signatureVersion;
	}

	public String getTimestamp() {
		return timestamp_;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp_ = timestamp;
	}

	/**
	 * Validate signature on the incoming message
	 * 
	 * @return
	 * 			true if message is authentic and false otherwise.
	 */
	public boolean isMessageValid() {
		// The && short-circuits, so a version other than "1" never fetches a certificate.
		if( isMessageSignatureVersionValid() && isMessageSignatureValid() ) {
			return true;
		}
		// The callback runs before false is returned. In SNSHttpServlet it throws, so callers
		// there never get false back.
		callback_.onMessageInvalid();
		return false;
	}

	/**
	 * Verify the signature version
	 * 
	 * @return
	 * 		true if signature version is valid and false otherwise.
	 */
	private boolean isMessageSignatureVersionValid() {
		// Calling equals on the literal tolerates a null version, which just fails the check.
		return ("1".equals( getSignatureVersion() ));
	}

	/**
	 * Validates raw data that has been loaded by Amazon against its signature
	 * 
	 * @return true, if signature is valid and false otherwise.
	 */
	private boolean isMessageSignatureValid() {
		try {
			// A null or malformed URL throws here and is rethrown below as SecurityException
			// rather than returning false.
			URL url = new URL( getSigningCertURL() );
			// Only accept signing certificates served by Amazon over HTTPS
			if( !"https".equalsIgnoreCase( url.getProtocol() ) || !url.getHost().endsWith( ".amazonaws.com" ) ) {
				return false;
			}
			// The certificate is downloaded again on every validation.
			InputStream inputStream = url.openStream();
			CertificateFactory certificateFactory = CertificateFactory.getInstance( "X.509" );
			X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate( inputStream );
			inputStream.close();

			// This is the only algorithm tried, so it has to fit the single accepted version "1".
			Signature sig = Signature.getInstance( "SHA1withRSA" );
			sig.initVerify( certificate.getPublicKey() );
			// Any difference from the sender's field order or newlines makes verify return false.
			sig.update( getMessageBytesToSign() );
			// The signature arrives as Base64 text and is decoded to raw bytes before checking. A
			// null signature ends in the SecurityException below.
			return sig.verify( Base64.decodeBase64( getSignature().getBytes() ) );

		} catch( Exception e ) {

			// Every failure (URL, network, certificate parsing, missing field) comes out as an
			// unchecked SecurityException, not as false.
			throw new SecurityException( "Message signature validation method failed.", e );
		}
	}

	/**
	 * @return
	 * 		Bytes from a plaintext message
	 */
	private byte[] getMessageBytesToSign() {
		byte[] bytesToSign = buildStringToSign().getBytes( Charset.forName( "UTF-8" ) );
		return bytesToSign;
	}
	
	/**
	 * Build string to sign
	 * 
	 * @return 
	 * 		the plain text message
	 */
	abstract String buildStringToSign();

	/**
	 * Read JSON message from request body
	 * 
	 * @param message
	 * 		JSON message
	 */
	abstract void readMessageFromJson(String message) throws IOException;
	
	/**
	 * Process the incoming message and create the appropriate msg
	 * for FME Server
	 */
	abstract void processMessage() throws IOException;

}
