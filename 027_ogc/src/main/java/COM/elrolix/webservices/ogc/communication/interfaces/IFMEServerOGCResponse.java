/*
 * Declares what a response to an OGC request must support: collecting XML documents, named files,
 * or error codes with messages, and recording a response type. Output is produced either by
 * writing to a caller-supplied Writer or as a SOAP string, and both output methods may throw
 * FMEServerOGCException.
 */
package COM.elrolix.webservices.ogc.communication.interfaces;

import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.io.Writer;

import org.w3c.dom.Document;

public interface IFMEServerOGCResponse {

      public abstract void getStream(Writer output) throws FMEServerOGCException;

      public abstract String toSOAP() throws FMEServerOGCException;

      public abstract String getResponseType();

      public abstract void setResponseType(String responseType);

      public abstract void addDocument(Document xml);

      public abstract void addDocument(String xml);

      public abstract String getFilePath();

      public abstract void addErrorMessage(FMEServerOGCException.ErrorCode errorCode, String errorMessage);

      public abstract void addFile(String name, String path);

      public abstract boolean isXMLParsed();

}
