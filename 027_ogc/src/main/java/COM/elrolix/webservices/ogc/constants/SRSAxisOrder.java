package COM.elrolix.webservices.ogc.constants;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class parses a xml file that contains the mapping between 
 * srs names and axis order. It uses this information to determine 
 * if e.g. ESPG:4326 needs to be flipped or not. The keywords xml 
 * file is consulted during the operation of the OGC service.
 */
public class SRSAxisOrder {

	/**
	 * Group names are matched against the name attribute of each keyword element's parent.
	 */
	private static final String kGroupSRStoAxisOrder = "srsName-to-axisOrder";
	private static final String kGroupSRStoCoordSystem = "srsName-to-FMECoordSys";
	private static final String kKeywordSRSnameURIPattern = "srsName-URI-EPSG-pattern"; 
	
	private static final String kKeywordTag = "keyword";
	private static final String kKeywordName = "name";
	private static final String kKeywordValue = "value";
	
	//the location of the XML keywords file
	public static final String kSRSGMLKeywordsPath = "/srs/gml_keywords.xml"; 
	
	//a list containing the coordinates within the keywords file
	private ArrayList<Coordinate> coordinateList_; 
	/**
	 * Stays null if the keywords file could not be read.
	 */
	private NodeList keywordNodes_;
	
	/**
	 * The class constructor. It parses an xml file with keywords that point to the 
	 * axis order for certain srsName values. The kSRSGMLKeywordsPath constant points
	 * to the location of the specific keywords file.
	 * 
	 * @param xmlFileURI - the URI to the keywords xml file.
	 */
	public SRSAxisOrder(String xmlFileURI) {
		// A null document leaves the list empty. swapAxisOrder then returns false for every name.
		Document doc = readXMLFile(xmlFileURI);
		if(doc != null) {
			keywordNodes_ = doc.getElementsByTagName(kKeywordTag);
			coordinateList_ = new ArrayList<Coordinate>(keywordNodes_.getLength());
			// parseKeywords has to run first. computeResults resolves each named entry through
			// swapAxisOrder, which needs the range entries already in the list.
			parseKeywords();
			computeResults();
		}
		else{
			coordinateList_ = new ArrayList<Coordinate>();
		}

	}
  
	/**
	 * This method reads the xml file in the general sense into a document. Any
	 * exception raised while reading is suppressed.
	 * 
	 * @param uri the URI to read the xml file with. uri could be a web based or a file based
	 * resource.
	 * @return a Document object, or null if the file could not be read
	 */
	private Document readXMLFile(String uri){
		
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities and external DTD loading are turned off before parsing. Parsing
			// the keywords file then reads nothing beyond that file.
			disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			factory.setExpandEntityReferences(false);
			DocumentBuilder  builder = factory.newDocumentBuilder();
			Document doc = builder.parse(uri);
			return doc;
		}
		catch(Exception e){
			//suppress exception and return null
			return null;
		}
	}
	
	/* turns off a parser feature where the parser supports it */
	private static void disableFeature(DocumentBuilderFactory factory, String feature){
		// Parsers that lack a feature throw here. That parser keeps its own default for the
		// feature and parsing goes on.
		try{
			factory.setFeature(feature, false);
		}
		catch(ParserConfigurationException e){
			//feature not supported by this parser
		}
	}
	
	/**
	 * Parses the document and determines the mappings 
	 * used to establish the axis order on a coordinate.
	 *
	 */
	private void parseKeywords(){    	  
		
		Element element = null;
		Coordinate c = null;
			
		  for (int i = 0; i < keywordNodes_.getLength(); i++) {

			  //get the current keyword element
			element = (Element) keywordNodes_.item(i);

			Element parent= (Element)element.getParentNode();

			// The branch is chosen by the parent's name attribute. Only the URI-pattern keyword is
			// recognised by its own name.
			if(parent.getAttribute(kKeywordName).equals(kGroupSRStoAxisOrder)){
				c = parseValues(element.getAttribute(kKeywordName), element.getAttribute(kKeywordValue));
			}
			else if(parent.getAttribute(kKeywordName).equals(kGroupSRStoCoordSystem)){
				c = new Coordinate();
				c.srsEPSGMappingname_= element.getAttribute(kKeywordName);
				c.srsEPSGMappingvalue_ = element.getAttribute(kKeywordValue);
				c.min_ = 0;
				c.max_ = 0;
				c.swap_ = false;
			}
			else if(element.getAttribute(kKeywordName).equals(kKeywordSRSnameURIPattern)){
				//the keyword value has different patterns to determine OGC/www srs names
				
				String[] temp = element.getAttribute(kKeywordValue).split(" ");
				int index = 0;
				
				for(int j=0; j<temp.length; j++) {
					
					if(!temp[j].trim().equals("")){
						
						index = temp[j].lastIndexOf(":")+1;
						
						if(temp[j].substring(index, index+2).equals("//")) {
							index = temp[j].lastIndexOf("#")+1;
						}
						
						c = new Coordinate();
						c.srsEPSGMappingname_ = temp[j].substring(0, index);
						c.srsEPSGMappingvalue_ = temp[j].substring(index);
						c.min_ = 0;
						c.max_ = 0;
						c.swap_ = false;
					}
				}
			}
			
			if(c != null){
				coordinateList_.add(c);
			}
			
		  }
		  
		  // The list no longer grows once parsing ends.
		  coordinateList_.trimToSize();
	  }
	
	/**
	 * Parses the coordinate values into a new Coordinate.
	 * 
	 * @param key  - a String object representing the key
	 * @param val  - a String object representing the value
	 * @return Coordinate a Coordinate object that represents a coordinate
	 * segment, or null if the key is not numeric.
	 */
	private Coordinate parseValues(String key, String val){
		try{
			Coordinate c = new Coordinate();
			String[] temp;
			// Example: "EPSG:4000-4999" becomes "4000-4999", giving min_ 4000 and max_ 4999.
			// "EPSG:4326" gives 4326 for both.
			key = removePrefix(key);
			
			//determine if a single EPSG number or a range is dealt 
			if(key.contains("-")){
				temp = key.split("-");
				// With other than two parts, min_ and max_ stay 0.
				if(temp.length == 2){
					c.min_ = Integer.parseInt(temp[0]);
					c.max_ = Integer.parseInt(temp[1]);
				}	
			}
			else {
				c.min_ = Integer.parseInt(key);
				c.max_ = Integer.parseInt(key);			
			} 

			// A value starting with neither "1,2" nor "2,1" leaves swap_ false.
			if(val.startsWith("1,2")){
				c.swap_ = false;
			}
			else if(val.startsWith("2,1")){
				c.swap_ = true;

			}

			// Range entries carry no name, so the name matching in swapAxisOrder passes over them.
			c.srsEPSGMappingname_ = null;
			c.srsEPSGMappingvalue_ = null;
			//return the coordinate 
			return c;
		}
		catch(NumberFormatException nfe){
			// A non-numeric key drops the keyword. parseKeywords does not add a null entry.
			return null;
		}	
	}
	
	/**
	 * determines whether an axis swap should be performed for this srsNAme
	 * 
	 * @param srsName the srsName to test
	 * @return true or false depending on whether coordinates need to be
	 * flipped or not.
	 */
	public boolean swapAxisOrder(String srsName) {
		
		try {
			
			int val;
			// Example: "EPSG:4326" becomes 4326. The first entry whose range contains it wins, so
			// with overlapping ranges the file order decides.
			srsName = removePrefix(srsName);
			val = Integer.parseInt(srsName);
			
			for(Coordinate c : coordinateList_) {
				if(val >= c.min_ && val <= c.max_){
					return c.swap_;
				}
			}
			
			return false;
		}
		catch (NumberFormatException nfe) {
			
			// Non-numeric names are matched against named entries by equality or prefix. The first
			// match in list order wins.
			for(Coordinate c : coordinateList_) {
				if(c.srsEPSGMappingname_ != null){
					if(c.srsEPSGMappingname_.equals(srsName) || srsName.startsWith(c.srsEPSGMappingname_)){
						return c.swap_;
					}
				}
			}
			
			return false;	
		}
	}
	
	/**
	 * Iterates through all coordinates once all the keywords are parsed
	 * and determines the srsName-to-axisOrder and starsName-to-FMECoordSys
	 * association(s).
	 */
	private void computeResults(){
				
		// Each named entry's value, for example "4326", is turned into a swap flag. The value is
		// then cleared, so only the name is kept for matching.
		for(Coordinate c : coordinateList_){
			
			if((c.srsEPSGMappingname_ != null) && (c.srsEPSGMappingvalue_ != null)) {
				c.swap_ = swapAxisOrder(c.srsEPSGMappingvalue_);
				c.srsEPSGMappingvalue_ = null;
			}

		}
			
	}
	
	/* removes the prefix EPSG etc from the srs name, by finding the
	 * delimiters that delimit that prefix
	 */
	private static String removePrefix(String srsName){
		int index = 0;
        
		// For ranges, the text up to the first colon is removed with replace, which drops every
		// occurrence of it. Example: "EPSG:1-2" becomes "1-2".
		if(srsName.contains("-")){
			
			if(srsName.contains(":")){
				index = srsName.indexOf(":")+1;		
			}
			
			String text = srsName.substring(0, index); 
			return srsName.replace(text, "");
		}
		else {
			if(srsName.contains(":")) {
				// Example: "urn:ogc:def:crs:EPSG::4326" becomes "4326". After a "//" the cut moves
				// to just past the last "#".
				index = srsName.lastIndexOf(":")+1;
				if(srsName.startsWith("//", index))
					if(srsName.contains("#"))
						index = srsName.lastIndexOf("#")+1;
			}
		}

		// With no colon, index stays 0 and the name comes back unchanged.
		return srsName.substring(index);
	}
	
	
	/**
	 * This is an inner class that represents a coordinate system. It stores the 
	 * maximum and minimum values of an EPSG range and whether it is flipped.
	 *
	 */
	private class Coordinate {
		/**
		 * A single number has min_ equal to max_. Named entries use 0 for both and rely on the
		 * name instead.
		 */
		private int min_;
		private int max_;
		private boolean swap_;
		private String srsEPSGMappingname_;
		private String srsEPSGMappingvalue_;
	}
}
