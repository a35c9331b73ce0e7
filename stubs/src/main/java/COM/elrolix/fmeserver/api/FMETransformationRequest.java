// Stands in for the core server client API class FMETransformationRequest: a request to run a workspace.
package COM.elrolix.fmeserver.api;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A request to run a repository workspace: published parameters, the three kinds of directives
 * (for the engine, the transformation manager and the notification manager), the
 * result mode and result datasets.
 *
 * The engine request text ({@link #toString()}, read back by
 * {@link #getTransformationRequestFromEngineRequest(String)}) is the stand-in's own XML:
 * <pre>
 * &lt;TRANSFORMATION_REQUEST service="..." repository="..." workspace="..." resultMode="ZIP"&gt;
 *   &lt;PUBLISHED_PARAMETER name="..."&gt;value&lt;/PUBLISHED_PARAMETER&gt;
 *   &lt;FME_DIRECTIVE name="..."&gt;value&lt;/FME_DIRECTIVE&gt;
 *   &lt;TM_DIRECTIVE name="..." type="String|Integer|Long|Boolean"&gt;value&lt;/TM_DIRECTIVE&gt;
 *   &lt;NM_DIRECTIVE name="..."&gt;value&lt;/NM_DIRECTIVE&gt;
 *   &lt;RESULT_DATASETS&gt;...&lt;/RESULT_DATASETS&gt;
 *   &lt;DATASET_PATHS&gt;...&lt;/DATASET_PATHS&gt;
 * &lt;/TRANSFORMATION_REQUEST&gt;
 * </pre>
 */
public class FMETransformationRequest implements IFMETransformationRequest {
	private static final String kRoot = "TRANSFORMATION_REQUEST";

	private String serviceName_;
	private final String repository_;
	private final String workspace_;
	private final Map<String, String> publishedParameters_ = new LinkedHashMap<String, String>();
	private final Map<String, String> fmeDirectives_ = new LinkedHashMap<String, String>();
	private final Map<String, Object> tmDirectives_ = new LinkedHashMap<String, Object>();
	private final Map<String, String> nmDirectives_ = new LinkedHashMap<String, String>();
	private ResultMode resultMode_;
	private String resultDatasets_;
	private String datasetPaths_;

	public FMETransformationRequest(String serviceName, String repository, String workspace) {
		serviceName_ = serviceName;
		repository_ = repository;
		workspace_ = workspace;
	}

	/** The result mode stored under the given number (its ordinal); other numbers give null. */
	public static ResultMode intToResultMode(int value) {
		ResultMode[] modes = ResultMode.values();
		return value >= 0 && value < modes.length ? modes[value] : null;
	}

	/** Reads back the engine request text that {@link #toString()} writes. */
	public static FMETransformationRequest getTransformationRequestFromEngineRequest(String requestXml) throws FMEServerException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(requestXml))).getDocumentElement();
		} catch (Exception e) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, "Not a transformation request: " + e.getMessage());
		}
		if (!kRoot.equals(root.getTagName())) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, "Not a transformation request: <" + root.getTagName() + ">");
		}
		FMETransformationRequest request = new FMETransformationRequest(attribute(root, "service"), attribute(root, "repository"), attribute(root, "workspace"));
		String mode = attribute(root, "resultMode");
		if (mode != null) {
			request.resultMode_ = ResultMode.valueOf(mode);
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element e = (Element) node;
			String name = e.getAttribute("name");
			String text = e.getTextContent();
			switch (e.getTagName()) {
			case "PUBLISHED_PARAMETER":
				request.publishedParameters_.put(name, text);
				break;
			case "FME_DIRECTIVE":
				request.fmeDirectives_.put(name, text);
				break;
			case "NM_DIRECTIVE":
				request.nmDirectives_.put(name, text);
				break;
			case "TM_DIRECTIVE":
				request.tmDirectives_.put(name, typed(e.getAttribute("type"), text));
				break;
			case "RESULT_DATASETS":
				request.resultDatasets_ = text;
				break;
			case "DATASET_PATHS":
				request.datasetPaths_ = text;
				break;
			default:
				break;
			}
		}
		return request;
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static Object typed(String type, String text) {
		if ("Integer".equals(type)) {
			return Integer.valueOf(text);
		} else if ("Long".equals(type)) {
			return Long.valueOf(text);
		} else if ("Boolean".equals(type)) {
			return Boolean.valueOf(text);
		}
		return text;
	}

	/** The engine request text: see the class comment. */
	@Override
	public String toString() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(kRoot);
			doc.appendChild(root);
			if (serviceName_ != null) {
				root.setAttribute("service", serviceName_);
			}
			if (repository_ != null) {
				root.setAttribute("repository", repository_);
			}
			if (workspace_ != null) {
				root.setAttribute("workspace", workspace_);
			}
			if (resultMode_ != null) {
				root.setAttribute("resultMode", resultMode_.name());
			}
			append(doc, root, "PUBLISHED_PARAMETER", publishedParameters_);
			append(doc, root, "FME_DIRECTIVE", fmeDirectives_);
			for (Map.Entry<String, Object> e : tmDirectives_.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				Element child = text(doc, root, "TM_DIRECTIVE", String.valueOf(e.getValue()));
				child.setAttribute("name", e.getKey());
				child.setAttribute("type", e.getValue().getClass().getSimpleName());
			}
			append(doc, root, "NM_DIRECTIVE", nmDirectives_);
			if (resultDatasets_ != null) {
				text(doc, root, "RESULT_DATASETS", resultDatasets_);
			}
			if (datasetPaths_ != null) {
				text(doc, root, "DATASET_PATHS", datasetPaths_);
			}
			StringWriter out = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the transformation request", e);
		}
	}

	private static void append(Document doc, Element root, String tag, Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			text(doc, root, tag, e.getValue()).setAttribute("name", e.getKey());
		}
	}

	private static Element text(Document doc, Element root, String tag, String value) {
		Element child = doc.createElement(tag);
		child.setTextContent(value == null ? "" : value);
		root.appendChild(child);
		return child;
	}

	/** Names the service (subsection) the request runs under, e.g. REST_SERVICE. */
	public void setSubsection(String serviceName) {
		serviceName_ = serviceName;
	}

	public String getRepository() {
		return repository_;
	}

	public String getWorkspace() {
		return workspace_;
	}

	/** repository/item/workspace file, the item being the workspace name without its extension. */
	public String getWorkspacePath() {
		String workspace = workspace_ == null ? "" : workspace_;
		int dot = workspace.lastIndexOf('.');
		return repository_ + "/" + (dot > 0 ? workspace.substring(0, dot) : workspace) + "/" + workspace;
	}

	public Map<String, String> getPublishedParameters() {
		return publishedParameters_;
	}

	public void setPublishedParameter(String name, String value) {
		publishedParameters_.put(name, value);
	}

	public void setPublishedParameters(Map<String, String> publishedParameters) {
		if (publishedParameters == publishedParameters_) {
			return;
		}
		publishedParameters_.clear();
		if (publishedParameters != null) {
			publishedParameters_.putAll(publishedParameters);
		}
	}

	public Map<String, String> getFMEDirectives() {
		return fmeDirectives_;
	}

	public void setFMEDirective(String name, String value) {
		fmeDirectives_.put(name, value);
	}

	public void setFMEDirectives(Map<String, String> fmeDirectives) {
		if (fmeDirectives == fmeDirectives_) {
			return;
		}
		fmeDirectives_.clear();
		if (fmeDirectives != null) {
			fmeDirectives_.putAll(fmeDirectives);
		}
	}

	public Object getTMDirective(String key) {
		return tmDirectives_.get(key);
	}

	/** The live map of TM directives. */
	public Map<String, Object> getTMDirectives() {
		return tmDirectives_;
	}

	public void setTMDirective(String key, Object value) {
		tmDirectives_.put(key, value);
	}

	public void setTMDirectives(Map<String, Object> tmDirectives) {
		if (tmDirectives == tmDirectives_) {
			return;
		}
		tmDirectives_.clear();
		if (tmDirectives != null) {
			tmDirectives_.putAll(tmDirectives);
		}
	}

	public Map<String, String> getNMDirectives() {
		return nmDirectives_;
	}

	public void setNMDirective(String name, String value) {
		nmDirectives_.put(name, value);
	}

	public void setNMDirectives(Map<String, String> nmDirectives) {
		if (nmDirectives == nmDirectives_) {
			return;
		}
		nmDirectives_.clear();
		if (nmDirectives != null) {
			nmDirectives_.putAll(nmDirectives);
		}
	}

	public ResultMode getResultMode() {
		return resultMode_;
	}

	public void setResultMode(ResultMode resultMode) {
		resultMode_ = resultMode;
	}

	/** The result datasets as the caller gave them (a JSON array of dataset names). */
	public String getResultDatasets() {
		return resultDatasets_;
	}

	public void setResultDatasets(String resultDatasets) {
		resultDatasets_ = resultDatasets;
	}

	/** The dataset paths as the caller gave them (a JSON object). */
	public String getDatasetPaths() {
		return datasetPaths_;
	}

	public void setDatasetPaths(String datasetPaths) {
		datasetPaths_ = datasetPaths;
	}
}
