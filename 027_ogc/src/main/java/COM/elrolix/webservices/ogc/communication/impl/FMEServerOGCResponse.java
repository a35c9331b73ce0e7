package COM.elrolix.webservices.ogc.communication.impl;

import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the response of an OGC request: either an XML document, which may be
 * an OWS exception report, or the path of a result file with its mime type.
 *
 */
public class FMEServerOGCResponse implements IFMEServerOGCResponse{
	/**
	 * Holds either a document or a file path; addDocument and addFile each clear the other one.
	 */
	private Document doc_;
	private String returnType_;
	private String filePath_;
	@SuppressWarnings("unused")
	private BufferedReader fileReader_ = null;

	/**
	 * Sets the default return type to "text/xml; charset=UTF-8".
	 */
	public FMEServerOGCResponse() {
		returnType_ = "text/xml; charset=UTF-8";
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#toSOAP()
	 */
	public String toSOAP() {
		return "SOAP not yet implemented";
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#addDocument(Document doc)
	 */
	public void addDocument(Document doc) {
		doc_ = doc;
		filePath_ = null;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#addDocument(java.lang.String)
	 */
	@Override
	public void addDocument(String filePath) {
		// The response type is left unchanged; only addFile sets it.
		doc_ = null;
		filePath_ = filePath;
	}
	
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#getStream(Writer writer)
	 */
	public void getStream(Writer writer) throws FMEServerOGCException {
		// Writes nothing when no document is held, as for file responses.
		if (doc_ == null) {
			return;
		}
		try {
			// Initialize the XMLSerializer to write the Document to the writer
			XMLSerializer xmlWriter = new XMLSerializer();
			xmlWriter.setOutputCharStream(writer);
			// Output format with UTF-8 encoding
			OutputFormat outputFormat = new OutputFormat();
			// UTF-8 matches the default response type set in the constructor.
			outputFormat.setEncoding("UTF-8");
			xmlWriter.setOutputFormat(outputFormat);
			// Output the Document to the writer
			xmlWriter.serialize(doc_);

		} catch (IOException e) {
			// The IOException becomes a NoApplicableCode OGC exception; the writer is not closed
			// here.
			throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.NoApplicableCode, "There was a problem translating the result into a string. Please attempt the translation again.");
		}
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#addErrorMessage(COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode, java.lang.String)
	 */
	public void addErrorMessage(FMEServerOGCException.ErrorCode code, String location) {
		// The report replaces any file result, and the response type is reset to XML.
		filePath_ = null;
		returnType_ = "text/xml; charset=UTF-8";
		try {
			Element rootNode = null;
			if (doc_ == null) {
				doc_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				rootNode = doc_.createElement("ExceptionReport");
				doc_.appendChild(rootNode);

				rootNode.setAttribute("xmlns", "http://www.opengis.net/ows/1.1");
				rootNode.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				rootNode.setAttribute("xsi:schemaLocation", "http://schemas.opengis.net/ows/1.1.0/owsExceptionReport.xsd");
				rootNode.setAttribute("version", "1.1.0");
				rootNode.setAttribute("xml:lang", "en");
			} else {
				NodeList nl = doc_.getElementsByTagName("ExceptionReport");
				// A document with no ExceptionReport, or with several, is dropped and replaced by
				// a new report. The recursion ends because doc_ is null on the second call.
				if (nl.getLength() != 1) {
					// Not a single exception report: start a new one instead
					doc_ = null;
					addErrorMessage(code, location);
					return;
				}
				rootNode = (Element)nl.item(0);
			}

			// Each call appends one more Exception, so repeated errors gather in one report.
			Element exception = doc_.createElement("Exception");
			rootNode.appendChild(exception);
			exception.setAttribute("exceptionCode", code.toString());
			exception.setAttribute("Locator", location);
		} catch (DOMException e) {
			// Failures are only printed, and the document may be left without the new Exception.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			// Will only encounter this exception if the machine does not support
			// the creation of the document.
			e.printStackTrace();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#getResponseType()
	 */
	public String getResponseType() {
		return returnType_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#setResponseType(java.lang.String)
	 */
	public void setResponseType(String returnType) {
		returnType_ = returnType;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#addFile(java.lang.String, java.lang.String)
	 */
	@Override
	public void addFile(String filePath, String mimetype) {
		// The document is cleared even when an argument is null; in that case the file path and
		// type keep their earlier values.
		doc_ = null;
		if (filePath == null || mimetype == null) {
			return;
		}
		filePath_ = filePath;
		returnType_ = mimetype;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse#getFilePath()
	 */
	@Override
	public String getFilePath() {
		return filePath_;
	}
	
	@Override
	public boolean isXMLParsed() {
		return (doc_ != null);
	}
}
