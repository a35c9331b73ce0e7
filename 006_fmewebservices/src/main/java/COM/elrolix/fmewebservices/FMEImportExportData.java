package COM.elrolix.fmewebservices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * Root element of an export file. It holds a format version, the XML of web services and derived
 * web services, and the named connections. Each connection is written through its own JAXB
 * mapping.
 */
@XmlRootElement(name = "ImportExportData")
public class FMEImportExportData {

	/**
	 * Highest format version this code writes, and the highest that importData accepts.
	 */
	static int kCurExportVersion = 2;

	@XmlElement(name = "version")
	public int version = kCurExportVersion;

	@XmlElementWrapper(name = "webservices")
	@XmlElement(name = "webservicexml")
	public List<String> webServiceXml = new ArrayList<String>();

	@XmlElementWrapper(name = "derivedwebservices")
	@XmlElement(name = "webservicexml")
	public List<String> derivedServiceXml = new ArrayList<String>();

	@XmlElementWrapper(name = "named_connections")
	@XmlElementRef
	public List<FMENamedConnection> namedConnections = new ArrayList<FMENamedConnection>();


	String exportData(final String filePath) throws FMEWebServiceException
	{
		// Restamp the version so that data read from an older file is written out in the current
		// format.
		version = kCurExportVersion;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(FMEImportExportData.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// Returning false makes any marshalling event abort with a JAXBException rather than
			// write partial output.
			jaxbMarshaller.setEventHandler(new ValidationEventHandler(){
				@Override
				public boolean handleEvent(ValidationEvent event) {
					return false;
				}
			});
			ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
			jaxbMarshaller.marshal(this, outBuf);
			String xml = outBuf.toString("UTF-8");

			boolean encrypted = false;

			Path file;
			Path directory = null;

			// With an import/export key set, the whole XML document is encrypted and the default
			// name gets the .enc extension.
			if (FMENamedConnectionUtils.getImportExportEncryptionKey() != null) {
				xml = FMENamedConnectionUtils.AESencryptData(xml, FMENamedConnectionUtils.getImportExportEncryptionKey());
				encrypted = true;
			}

			file = Paths.get(filePath).toAbsolutePath();
			// A path ending in .xml or .enc names the file itself. Any other path is created as a
			// directory and given a default file name.
			if (filePath.endsWith(".xml") || filePath.endsWith(".enc")) {
				directory = file.getParent();
				Files.createDirectories(directory);
			}
			else {
				Files.createDirectories(file);
				directory = file;
				if (encrypted) {
					file = directory.resolve("exportConnectionData.xml.enc");
				}
				else {
					file = directory.resolve("exportConnectionData.xml");
				}
			}
			// Only the last extension is stripped. "exportConnectionData.xml.enc" gives the base
			// "exportConnectionData.xml", so the first free numbered name is
			// "exportConnectionData.xml_1.enc". With idx > 0, a name like ".xml" is kept whole.
			String baseName = file.getFileName().toString();
			int idx = baseName.lastIndexOf('.');
			if (idx > 0) {
				baseName = baseName.substring(0, idx);
			}

			// Never overwrite: try _1, _2, ... until the name is unused.
			int suffix = 1;
			while(Files.exists(file)) {
				if (encrypted) {
					file = directory.resolve(baseName + "_" + new Integer(suffix).toString() + ".enc");
				}
				else {
					file = directory.resolve(baseName + "_" + new Integer(suffix).toString() + ".xml");	
				}
				suffix++;
			}

			FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929026, "export data");
			try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.toString()), "UTF-8"))) {
				out.append(xml);
			}
			// The returned path can differ from filePath because of the default name or the
			// numbering.
			return file.toString();

		} catch( JAXBException e ) {
			FMEWebServiceException wbEx = new FMEWebServiceException(e, 929029, new String[]{ e.getMessage() });
			FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929026, wbEx.getStackTraceMessage());
			throw wbEx;
		}
		catch (IOException ex) {
			throw new FMEWebServiceException(ex, 929032, new String[]{});
		}
	}

	static FMEImportExportData importData(final String filePath) throws FMEWebServiceException
	{
		try { 

			File file = new File(filePath);
			String fileStr;

			// Read in the file in one fell swoop.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
				fileStr = IOUtils.toString(in);
				// When a key is configured, the whole file content goes through decryption before
				// parsing.
				if (FMENamedConnectionUtils.getImportExportEncryptionKey() != null) {
					fileStr = FMENamedConnectionUtils.AESdecryptData(fileStr, FMENamedConnectionUtils.getImportExportEncryptionKey());
				}
			}

			JAXBContext jaxbContext = JAXBContext.newInstance(FMEImportExportData.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// Any validation event aborts unmarshalling with a JAXBException.
			jaxbUnmarshaller.setEventHandler(new ValidationEventHandler() {
				@Override
				public boolean handleEvent(ValidationEvent event) {
					return false;
				}
			});

			try(StringReader sr = new StringReader(fileStr)) {
				// Parse without DTDs or external entities.
				XMLInputFactory xif = XMLInputFactory.newFactory();
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				XMLStreamReader xsr = xif.createXMLStreamReader(sr);
				// Unmarshal from the stream reader, not the string, so the two factory settings
				// apply to the whole document.
				FMEImportExportData data = (FMEImportExportData) jaxbUnmarshaller.unmarshal(xsr);
				// Files from a newer format version are rejected. Equal or older versions are
				// returned as read.
				if (data.version > kCurExportVersion) {
					throw new FMEWebServiceException(929031, new String[]{});
				}
				return data;
			}
		} catch (JAXBException e ) {
			FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929017, filePath);
			throw new FMEWebServiceException(e, 930954, new String[]{filePath, e.getMessage()});
		}
		catch (IOException fEx) {
			FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929017, filePath);
			throw new FMEWebServiceException(fEx, 930954, new String[]{filePath, fEx.getMessage()});
		}
		catch (XMLStreamException xEx) {
			FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929017, filePath);
			throw new FMEWebServiceException(xEx, 930954, new String[]{filePath, xEx.getMessage()});
		}
	}
}
