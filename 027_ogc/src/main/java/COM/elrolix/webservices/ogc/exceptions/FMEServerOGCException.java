package COM.elrolix.webservices.ogc.exceptions;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * FMEServerOGCException represents a custom Exception
 */
public class FMEServerOGCException extends Exception
{
	/**
	 * Serializable ID
	 */
	private static final long serialVersionUID = 8800377886812281641L;

	/**
	 * Enumeration of possible OGC Exception Types.
	 */
	public enum ErrorCode
	{
		OpperationNotSupported,
		MissingParameterValue,
		InvalidParameterValue,
		VersionNegotiationFailed,
		InvalidUpdateSequence,
		OptionNotSupported,
		AuthenticationFailure,
		AuthorizationFailure,
		
		/**
		 * FME Server OGC specific exceptions.
		 */
		NoApplicableCode
	}	

	/**
	 * Code associated with this exception
	 */
	private ErrorCode errorCode_;

	/**
	 * Message associated with this exception
	 */
	private String message_;

	/**
 	 * This is only created when the toString is called, because it then converts the exception into a valid
	 * XML representation
	 */
	private static DocumentBuilder docBuilder_ = null;
	
	/**
	 * Constructor
	 * 
	 * @param code     Error code associated with this exception.  Should correspond to a valid OGC Exception.
	 * @param message  Message associated with this exception that will show when toString is called.
	 */
	public FMEServerOGCException(ErrorCode code, String message)
	{
		this.errorCode_ = code;
		
		// A null message is stored as "N/A" so that getMessage, toString and getXMLFriendlyMessage
		// have text to print.
		if(message == null)
			this.message_ = "N/A";
		else
			this.message_ = message;
	}
	
	/**
	 * Constructor. Error code will be set to NoApplicableCode
	 * 
	 * @param message  Message associated with this exception that will show when toString is called.
	 */	
	public FMEServerOGCException(String message)
	{
		// A message with no code is reported as NoApplicableCode, the generic OGC exception code.
		this.errorCode_ = ErrorCode.NoApplicableCode;
		
		if(message == null)
			this.message_ = "N/A";
		else
			this.message_ = message;
	}
	
	/**
	 * Constructor 
	 *
	 */
	public FMEServerOGCException()
	{
		this.errorCode_ = ErrorCode.NoApplicableCode;
		this.message_ = "N/A";
	}
	
	/**
	 * Constructor that wraps a FMEServer exception and sets the error code to authentication or authorization if 
	 * the cause was authentication or authorization, or NoApplicableCode if was not. 
	 */
	public FMEServerOGCException(FMEServerException cause)
	{
	    super(cause);
	    this.message_ = (cause.getMessage() == null) ? "N/A" : cause.getMessage();
	    
	    // Only authentication and authorization failures keep a specific OGC code. Every other FME
	    // Server failure type is reported as NoApplicableCode.
	    FMEServerException.FMEServerExceptionType type = cause.getExceptionType();
	    
	    if(type == FMEServerException.FMEServerExceptionType.AUTHENTICATION)
		{
	    	this.errorCode_ = ErrorCode.AuthenticationFailure;
		}
	    else if(type == FMEServerException.FMEServerExceptionType.AUTHORIZATION)
		{
	    	this.errorCode_ = ErrorCode.AuthorizationFailure;
		}
	    else
	    {
	    	this.errorCode_ = ErrorCode.NoApplicableCode;
	    }
	}
	
	/**
	 * Constructor 
	 *
	 * @param cause justification for the exception. Will act as root cause
	 */
	public FMEServerOGCException(Throwable cause)
	{
	    super(cause);
	    this.errorCode_ = ErrorCode.NoApplicableCode;
	    this.message_ = (cause == null || cause.getMessage() == null) ? "N/A" : cause.getMessage();
	}
	
	/**
	 * FMEServerExceptions are convertable into valid OGC Exception Reports.  This method takes the code
	 * associated with this exception and the error message and generates a valid OGC Exception Reports.
	 *  
	 * @return An XML string representing a valid OGC Exception Report.  Returns a simple String version
	 *         of the exception if there was an error generating the XML exception.
	 */
	public String toString()
	{
		// The field is static, so one builder is created on first use and shared by every
		// instance.
		if (docBuilder_ == null)
		{
			try
			{
				docBuilder_ = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			}
			catch (ParserConfigurationException ex)
			{
				// If no parser can be configured, the plain "code message" text from getMessage is
				// returned instead of XML.
				return getMessage();
			}
		}

		Document doc = docBuilder_.newDocument();

		// Create the root
		Element exReport = doc.createElement("ExceptionReport");
		exReport.setAttribute("version", "1.1.0");
		exReport.setAttribute("xmlns", "http://www.opengis.net/ogc");
		exReport.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		exReport.setAttribute("xsi:schemaLocation", "owsExceptionReport.xsd");

		// Create the Exception node and exception text
		Element ex = doc.createElement("Exception");
		ex.setAttribute("code", (errorCode_ == ErrorCode.OpperationNotSupported) ? "OperationNotSupported" : errorCode_.toString());
		// The text goes through getXMLFriendlyMessage first, so '<', '>' and the null character
		// never reach the element text.
		Element exText = FMEServerOGCUtils.createTextElement("ExceptionText", getXMLFriendlyMessage(), doc);

		// Append everything together
		ex.appendChild(exText);
		exReport.appendChild(ex);
		doc.appendChild(exReport);

		StringWriter stringWriter = new StringWriter();
		try
		{
			// The report is written to an in-memory StringWriter. If serialization throws anyway,
			// the bare message is returned without its code.
			XMLSerializer xmlWriter = new XMLSerializer();
			xmlWriter.setOutputCharStream(stringWriter);
			OutputFormat outputFormat = new OutputFormat();
			outputFormat.setEncoding("UTF-8");
			xmlWriter.setOutputFormat(outputFormat);
			xmlWriter.serialize(doc);
		}
		catch (IOException ex1)
		{
			return message_;
		}
		
		return stringWriter.toString(); 
	}
	
	/**
	 * Returns the Exception message.
	 */
	public String getMessage()
	{
		// For example, InvalidParameterValue with message "bad layer" gives "InvalidParameterValue
		// bad layer".
		return this.errorCode_ + " " + this.message_;
	}

	/**
	 * Gets the associated error code
	 * 
	 * @return The error code associated with this exception.
	 */
	public ErrorCode getErrorCode()
	{
		return this.errorCode_;
	}
	
	
	/**
	 * Returns a version of the message that is XML friendly.  Replaces the null character
	 * with the string "%\0%" while replaces '<' with "%lt%" and '>' with "%gt%"
	 * @return An XML friendly string
	 */
	public String getXMLFriendlyMessage()
	{
		String msgString = this.message_;
		// The order of these replacements does not matter, because no inserted marker contains
		// '<', '>' or '\0'. For example, "a<b>" becomes "a%lt%b%gt%".
		msgString = msgString.replace("\0", "%\\0%");
		msgString = msgString.replace("<", "%lt%");
		msgString = msgString.replace(">", "%gt%");
		return msgString;
	}
	
}
