/*
 * Collects the parameters of one OGC web service request (keys such as REQUEST, BBOX, TYPENAME and
 * LAYERS) in one mutable object, along with the server connection settings fixed at construction.
 * Callers feed key/value pairs through the two add methods. Single-valued keys land in string or
 * int fields. List-valued and unknown keys are passed to the list overload, which either fills a
 * typed list field or files the value under the vendor parameter map. Getters hand back the stored
 * fields directly, and toString renders a subset of them as a multi-line text block.
 */
package COM.elrolix.webservices.ogc.communication.impl;

import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a simple class for storing all possible OGC parameters as variables
 * within an object. The constructor takes the variables specific to FME Server.
 * These do not change with different OGC requests.
 *
 */
public class FMEServerOGCRequest implements IFMEServerOGCRequest {
	/**
	 * The request string fields start empty rather than null, and add never stores null into them,
	 * so an empty string means the key was not supplied.
	 */
	private String version_ = "";
	private String service_ = "";
	private String request_ = "";
	/**
	 * Stays null until a BBOX list is added, and is reset to null if any element of that list is
	 * not a string; the numbers are parsed from the string elements.
	 */
	private ArrayList<Double> bbox_;
	/**
	 * Set only when a BBOX list has an odd number of elements ending in a string; an even-sized
	 * BBOX added later leaves the earlier value in place.
	 */
	private String bboxURI_ = "";
	private ArrayList<String> outputFormat_;
	private ArrayList<String> namespace_;
	/**
	 * Created on first use as a Hashtable holding every key the list overload of add does not
	 * recognise, with the key spelt exactly as the caller gave it.
	 */
	private Map<String, Object> vendorParameters_;
	private ArrayList<String> typeNames_;
	private String resultType_ = "";
	private ArrayList<String> propertyName_;
	private String featureVersion_ = "";
	/**
	 * Holds 0 both when MAXFEATURES was never given and when it was given as 0.
	 */
	private int maxFeatures_ = 0;
	private int expiry_ = 0;
	private String srsName_ = "";
	private String srs_ = "";
	private String crs_ = "";
	private ArrayList<String> featureID_;
	private ArrayList<String> filter_;
	private ArrayList<String> sortBy_;
	private ArrayList<String> identifier_;
	private String workspace_ = "";
	private String repository_ = "";
	private String fmeServerName_ = "";
	private int fmeServerPort_ = 0;
	private String httpServletURL_ = "";

	private ArrayList<String> timePosition_;
	/**
	 * Unlike the list fields, this map is never replaced: each TIMEINTERVAL add puts more pairs
	 * into it, and a repeated start key overwrites its earlier value.
	 */
	private Map<String, String> timeInterval_;
	private ArrayList<String> layers_;
	private String width_ = "";
	private String height_ = "";
	/**
	 * Holds only "", "TRUE" or "FALSE", because add normalises the case and rejects anything else.
	 */
	private String transparent_ = "";
	private String bgColor_ = "";
	private String time_ = "";
	private String elevation_ = "";
	private String styles_ = "";
	private String format_ = "";
	private String userName_ = "";
	private String password_ = "";
	private Map<String, String> sessionConfigs_ = null;
	private ArrayList<String> queryLayers_;
	private String featureCount_ = "";
	private String pixelRow_ = "";
	private String pixelColumn_ = "";
	private String infoFormat_ = "";

	/**
	 * Constructor sets the FME Server specific variables of the object.
	 *
	 * @param repository The name of the repository where FME is checking for the
	 * appropriate workspace.
	 * @param workspace The workspace that runs the appropriate translation job.
	 * @param fmeServerName The DNS/IP address of the FME Server.
	 * @param fmeServerPort The port number of the FME Server.
	 * @param userName The authentication name.
	 * @param password The authentication password.
	 * @param sessionConfigs Any additional configurations.
	 * @param httpServletURL The website URL pointing to the servlet.
	 */
	public FMEServerOGCRequest(String repository, String workspace,
			String fmeServerName, int fmeServerPort, String userName,
			String password, Map<String, String> sessionConfigs, String httpServletURL) {
		// References are kept as passed: the session map is not copied, so later changes the
		// caller makes to it show through getSessionConfigs.
		repository_ = repository;
		workspace_ = workspace;
		fmeServerName_ = fmeServerName;
		fmeServerPort_ = fmeServerPort;
		userName_ = userName;
		password_ = password;
		sessionConfigs_ = sessionConfigs;
		httpServletURL_ = httpServletURL;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#add(java.lang.String, java.lang.String)
	 */
	public boolean add(String key, String literal) {
		// A null key or value is refused with false before anything is stored.
		if (key == null || literal == null) {
			return false;
		}
		// Key matching ignores case, so "version" and "VERSION" reach the same field, and a later
		// value for the same key replaces the earlier one.
		if ("VERSION".equalsIgnoreCase(key)) {
			version_ = literal;
			return true;
		} else if ("SERVICE".equalsIgnoreCase(key)) {
			service_ = literal;
			return true;
		} else if ("REQUEST".equalsIgnoreCase(key)) {
			request_ = literal;
			return true;
		} else if ("RESULTTYPE".equalsIgnoreCase(key)) {
			resultType_ = literal;
			return true;
		} else if ("FEATUREVERSION".equalsIgnoreCase(key)) {
			featureVersion_ = literal;
			return true;
		} else if ("MAXFEATURES".equalsIgnoreCase(key)) {
			// Integer.parseInt throws NumberFormatException for text such as "10.5" or "ten",
			// which leaves maxFeatures_ unchanged and reaches the caller as an exception, not as
			// false.
			int temp = Integer.parseInt(literal);
			maxFeatures_ = temp;
			return true;
		} else if ("EXPIRY".equalsIgnoreCase(key)) {
			int temp = Integer.parseInt(literal);
			expiry_ = temp;
			return true;
		} else if ("SRSNAME".equalsIgnoreCase(key)) {
			srsName_ = literal;
			return true;
		} else if ("SRS".equalsIgnoreCase(key)) {
			srs_ = literal;
			return true;
		} else if ("CRS".equalsIgnoreCase(key)) {
			crs_ = literal;
			return true;
		} else if ("WIDTH".equalsIgnoreCase(key)) {
			width_ = literal;
			return true;
		} else if ("HEIGHT".equalsIgnoreCase(key)) {
			height_ = literal;
			return true;
		} else if ("TRANSPARENT".equalsIgnoreCase(key)) {
			// Only true or false in any case is accepted, and it is stored in upper case, so
			// "True" becomes "TRUE"; any other value returns false and keeps the previous setting.
			if ("true".equalsIgnoreCase(literal) || "false".equalsIgnoreCase(literal)) {
				transparent_ = literal.toUpperCase();
				return true;
			} else {
				return false;
			}
		} else if ("BGCOLOR".equalsIgnoreCase(key)) {
			bgColor_ = literal;
			return true;
		} else if ("TIME".equalsIgnoreCase(key)) {
			time_ = literal;
			return true;
		} else if ("ELEVATION".equalsIgnoreCase(key)) {
			elevation_ = literal;
			return true;
		} else if ("STYLES".equalsIgnoreCase(key)) {
			styles_ = literal;
			return true;
		} else if ("FORMAT".equalsIgnoreCase(key)) {
			format_ = literal;
			return true;
		} else if ("FEATURE_COUNT".equalsIgnoreCase(key)) {
			featureCount_ = literal;
			return true;
		} else if ("X".equalsIgnoreCase(key) || "I".equalsIgnoreCase(key)) {
			// X (I in WMS 1.3.0) is kept in pixelRow_ and Y (J) in pixelColumn_, and the getters
			// return them under those names.
			pixelRow_ = literal;
			return true;
		} else if ("Y".equalsIgnoreCase(key) || "J".equalsIgnoreCase(key)) {
			pixelColumn_ = literal;
			return true;
		} else if ("INFO_FORMAT".equalsIgnoreCase(key)) {
			infoFormat_ = literal;
			return true;
		} else {
			// Every other key, list-valued or unknown, is wrapped as a one-element list and handed
			// to the list overload, so add("TYPENAME", "topp:roads") stores typeNames_ =
			// ["topp:roads"] and an unknown key becomes a vendor parameter.
			ArrayList<Object> newArray = new ArrayList<Object>();
			newArray.add(literal);
			// The list overload's result is discarded and true is returned; for example
			// add("BBOX", "1,2,3,4") makes a one-element list whose odd count sends the string to
			// bboxURI_ and leaves bbox_ an empty list.
			add(key, newArray);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#add(java.lang.String, java.util.ArrayList)
	 */
	@SuppressWarnings("unchecked")
	public boolean add(String key, ArrayList<Object> array) {
		// A null key or list returns false. Each typed list key below rebuilds its field from
		// scratch, so an add replaces the earlier list rather than appending to it.
		if (key == null || array == null) {
			return false;
		}
		// For the string-list keys, a non-string element sets the field to null and returns false,
		// discarding any earlier value; an empty input list returns false yet leaves an empty list
		// stored.
		if ("OUTPUTFORMAT".equalsIgnoreCase(key)) {
			outputFormat_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					outputFormat_.add((String)input);
					output = true;
				} else {
					outputFormat_ = null;
					return false;
				}
			}
			return output;
		} else if ("NAMESPACE".equalsIgnoreCase(key)) {
			namespace_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					namespace_.add((String)input);
					output = true;
				} else {
					namespace_ = null;
					return false;
				}
			}
			return output;
		} else if ("TYPENAME".equalsIgnoreCase(key)) {
			typeNames_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					typeNames_.add((String)input);
					output = true;
				} else {
					typeNames_ = null;
					return false;
				}
			}
			return output;
		} else if ("PROPERTYNAME".equalsIgnoreCase(key)) {
			propertyName_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					propertyName_.add((String)input);
					output = true;
				} else {
					propertyName_ = null;
					return false;
				}
			}
			return output;
		} else if ("FEATUREID".equalsIgnoreCase(key)) {
			featureID_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					featureID_.add((String)input);
					output = true;
				} else {
					featureID_ = null;
					return false;
				}
			}
			return output;
		} else if ("FILTER".equalsIgnoreCase(key)) {
			filter_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					filter_.add((String)input);
					output = true;
				} else {
					filter_ = null;
					return false;
				}
			}
			return output;
		} else if ("SORTBY".equalsIgnoreCase(key)) {
			sortBy_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					sortBy_.add((String)input);
					output = true;
				} else {
					sortBy_ = null;
					return false;
				}
			}
			return output;
		} else if ("BBOX".equalsIgnoreCase(key)) {
			// An odd count means the last element may be a CRS URI after the coordinates:
			// ["-10","40","5","55","EPSG:4326"] gives bboxURI_ = "EPSG:4326" and four numbers. The
			// URI is removed from the caller's list itself.
			if (array.size() % 2 == 1) {
				Object maybeURI = array.get(array.size()-1);
				if (maybeURI instanceof String) {
					bboxURI_ = (String)maybeURI;
					array.remove(array.size()-1);
				}
			}
			bbox_ = new ArrayList<Double>();
			for (Object input : array) {
				if (input instanceof String) {
					// Double.parseDouble throws NumberFormatException for a non-numeric string,
					// leaving bbox_ partly filled. A BBOX list whose odd last element is not a
					// string fails the instanceof check here and yields null and false.
					bbox_.add(Double.parseDouble((String)input));
				} else {
					bbox_ = null;
					return false;
				}
			}
			// BBOX returns true whatever the element count, including an empty list.
			return true;
		} else if ("IDENTIFIER".equalsIgnoreCase(key)) {
			identifier_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					identifier_.add((String)input);
					output = true;
				} else {
					identifier_ = null;
					return false;
				}
			}
			return output;
		} else if ("TIMEPERIOD".equalsIgnoreCase(key)) {
			// TIMEPERIOD values are stored in timePosition_ and read back through getTimePosition.
			timePosition_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					timePosition_.add((String)input);
					output = true;
				} else {
					timePosition_ = null;
					return false;
				}
			}
			return output;
		} else if ("TIMEINTERVAL".equalsIgnoreCase(key)) {
			if (timeInterval_ == null) {
				timeInterval_ = new HashMap<String, String>();
			}
			boolean output = false;
			// The list is read as start/end pairs when its size is even and both members are
			// strings. An element that is itself a list goes to a recursive call, and i-- makes
			// the next step advance by one, so [["a","b"],["c","d"]] visits index 0 then 1 and
			// stores a to b and c to d.
			for (int i = 0; i < array.size(); i+=2) {
				if (array.size() % 2 == 0 && array.get(i) instanceof String && array.get(i+1) instanceof String) {
					timeInterval_.put((String)array.get(i), (String)array.get(i+1));
					output = true;
				} else if (array.get(i) instanceof ArrayList) {
					output = add(key, (ArrayList<Object>)array.get(i));
					i--;
				} else {
					// An odd-sized list of strings, or a string paired with a nested list, stops
					// here with false; pairs already put earlier in this call or by previous calls
					// remain in the map.
					return false;
				}
			}
			// The flag reflects only the last pair or nested call handled, since each recursive
			// result overwrites it.
			return output;
		} else if ("LAYERS".equalsIgnoreCase(key)) {
			layers_ = new ArrayList<String>();
			boolean output = false;
			for (Object input : array) {
				if (input instanceof String) {
					layers_.add((String)input);
					output = true;
				} else {
					layers_ = null;
					return false;
				}
			}
			return output;
		} else if ("QUERY_LAYERS".equalsIgnoreCase(key)) {
				queryLayers_ = new ArrayList<String>();
				boolean output = false;
				for (Object input : array) {
					if (input instanceof String) {
						queryLayers_.add((String)input);
						output = true;
					} else {
						queryLayers_ = null;
						return false;
					}
				}
				return output;
		} else {
			// Unrecognised keys keep their list by reference. A later add with the same exact
			// spelling replaces the entry, while a different case makes a separate entry because
			// Hashtable keys are case-sensitive.
			if (vendorParameters_ == null) {
				vendorParameters_ = new Hashtable<String, Object>();
			}
			vendorParameters_.put(key, array);
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getVersion()
	 */
	public String getVersion() {
		return version_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getService()
	 */
	public String getService() {
		return service_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getRequest()
	 */
	public String getRequest() {
		return request_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getBbox()
	 */
	public ArrayList<Double> getBbox() {
		// Returns the stored list itself, so edits by the caller change this request; null means
		// no BBOX was added or the last one had a non-string element.
		return bbox_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getBboxURI()
	 */
	public String getBboxURI() {
		return bboxURI_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getOutputFormat()
	 */
	public ArrayList<String> getOutputFormat() {
		return outputFormat_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getNamespace()
	 */
	public ArrayList<String> getNamespace() {
		return namespace_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getVendorParameters()
	 */
	public Map<String, Object> getVendorParameters() {
		// Null until the first unrecognised key is added; the values are the lists passed to add.
		return vendorParameters_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getTypeNames()
	 */
	public ArrayList<String> getTypeNames() {
		return typeNames_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getTypeNamesNoPrefix()
	 */
	public ArrayList<String> getTypeNamesNoPrefix() {
		// Returns a fresh list with the text up to and including the first colon removed from each
		// name: "topp:states" gives "states" and "a:b:c" gives "b:c". A name ending in its first
		// colon, such as "topp:", is kept whole. The stored typeNames_ are not changed.
		if (typeNames_ == null) {
			return null;
		} else {
			ArrayList<String> newTypeNames = new ArrayList<String>();
			String oneTypeName;
			Iterator<String> iterator = typeNames_.iterator();
			while(iterator.hasNext()) {
				oneTypeName = iterator.next();
				if(oneTypeName.contains(":") && oneTypeName.indexOf(":") + 1 < oneTypeName.length()) {
					oneTypeName = oneTypeName.substring(oneTypeName.indexOf(":")+1);
				}
				newTypeNames.add(oneTypeName);
			}
			return newTypeNames;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getResultType()
	 */
	public String getResultType() {
		return resultType_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getPropertyName()
	 */
	public ArrayList<String> getPropertyName() {
		return propertyName_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFeatureVersion()
	 */
	public String getFeatureVersion() {
		return featureVersion_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getMaxFeatures()
	 */
	public int getMaxFeatures() {
		return maxFeatures_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getExpiry()
	 */
	public int getExpiry() {
		return expiry_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getSRS()
	 */
	public String getSRS() {
		return srs_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getCRS()
	 */
	public String getCRS() {
		return crs_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getSRSName()
	 */
	public String getSRSName() {
		return srsName_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFeatureID()
	 */
	public ArrayList<String> getFeatureID() {
		return featureID_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFilter()
	 */
	public ArrayList<String> getFilter() {
		return filter_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getIdentifier()
	 */
	public ArrayList<String> getIdentifier() {
		return identifier_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getSortBy()
	 */

	public ArrayList<String> getSortBy() {
		return sortBy_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getWorkspace()
	 */
	public String getWorkspace() {
		return workspace_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getRepository()
	 */
	public String getRepository() {
		return repository_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFMEServerName()
	 */
	public String getFMEServerName() {
		return fmeServerName_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFMEServerPort()
	 */
	public int getFMEServerPort() {
		return fmeServerPort_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getHttpServletURL()
	 */
	public String getHttpServletURL() {
		return httpServletURL_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getTimePosition()
	 */
	public ArrayList<String> getTimePosition() {
		return timePosition_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getTimeInterval()
	 */
	public Map<String, String> getTimeInterval() {
		// Returns the accumulated map itself, or null if TIMEINTERVAL was never added.
		return timeInterval_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getBgColor()
	 */
	public String getBgColor() {
		return bgColor_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getElevation()
	 */
	public String getElevation() {
		return elevation_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getHeight()
	 */
	public String getHeight() {
		return height_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getLayers()
	 */
	public ArrayList<String> getLayers() {
		return layers_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getQueryLayers()
	 */
	public ArrayList<String> getQueryLayers() {
		return queryLayers_;
	}
	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getTime()
	 */
	public String getTime() {
		return time_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getTransparent()
	 */
	public String getTransparent() {
		return transparent_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getWidth()
	 */
	public String getWidth() {
		return width_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getStyles()
	 */
	public String getStyles() {
		return styles_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFormat()
	 */
	public String getFormat() {
		return format_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getUserName()
	 */
	public String getUserName() {
		return userName_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getPassword()
	 */
	public String getPassword() {
		return password_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getSessionConfigs()
	 */
	public Map<String, String> getSessionConfigs() {
		return sessionConfigs_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getFeatureCount()
	 */
	public String getFeatureCount() {
		return featureCount_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getPixelRow()
	 */
	public String getPixelRow() {
		return pixelRow_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getPixelColumn()
	 */
	public String getPixelColumn() {
		return pixelColumn_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#getInfoFormat()
	 */
	public String getInfoFormat() {
		return infoFormat_;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest#toString()
	 */
	@SuppressWarnings("unchecked")
	public String toString() {
		// Prints only the request, service, version, bounding box, output formats, namespaces,
		// type names, result type, property names, feature version, SRS name, feature IDs,
		// filters, sort keys and vendor parameters. Other fields, such as LAYERS, WIDTH, FORMAT,
		// the server settings and the credentials, are left out.
		StringBuilder output = new StringBuilder();
		output.append("--------------------\n");
		// These string fields start as "" and add never stores null in them, so the check always
		// passes and the label is printed even when the value is empty.
		if (request_ != null) {
			output.append("REQUEST");
			output.append(": ");
			output.append(request_);
			output.append("\n");
		}
		if (service_ != null) {
			output.append("SERVICE");
			output.append(": ");
			output.append(service_);
			output.append("\n");
		}
		if (version_ != null) {
			output.append("VERSION");
			output.append(": ");
			output.append(version_);
			output.append("\n");
		}

		if (bbox_ != null) {
			output.append("BBOX");
			output.append(": ");
			output.append("\n");
			for (Double o : bbox_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
			// BBOXURI is printed whenever a bounding box exists, with an empty value if no URI was
			// given.
			output.append("BBOXURI: ");
			output.append(bboxURI_);
			output.append("\n");
		}

		if (outputFormat_ != null) {
			output.append("OUTPUTFORMAT");
			output.append(": ");
			output.append("\n");
			for (String o : outputFormat_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}

		if (namespace_ != null) {
			output.append("NAMESPACE");
			output.append(": ");
			output.append("\n");
			for (String o : namespace_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}

		if (typeNames_ != null) {
			output.append("TYPENAME");
			output.append(": ");
			output.append("\n");
			for (String o : typeNames_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}

		if (resultType_ != null) {
			output.append("RESULTTYPE");
			output.append(": ");
			output.append(resultType_);
			output.append("\n");
		}
		if (propertyName_ != null) {
			output.append("PROPERTYNAME");
			output.append(": ");
			output.append("\n");
			for (String o : propertyName_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}
		if (featureVersion_ != null) {
			output.append("FEATUREVERSION");
			output.append(": ");
			output.append(featureVersion_);
			output.append("\n");
		}
		if (srsName_ != null) {
			output.append("SRSNAME");
			output.append(": ");
			output.append(srsName_);
			output.append("\n");
		}

		if (featureID_ != null) {
			output.append("FEATUREID");
			output.append(": ");
			output.append("\n");
			for (String o : featureID_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}

		if (filter_ != null) {
			output.append("FILTER");
			output.append(": ");
			output.append("\n");
			for (String o : filter_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}

		if (sortBy_ != null) {
			output.append("SORTBY");
			output.append(": ");
			output.append("\n");
			for (String o : sortBy_) {
				output.append("   ");
				output.append(o);
				output.append("\n");
			}
		}

		if (vendorParameters_ != null) {
			output.append("VENDORPARAMETERS");
			output.append(": ");
			output.append("\n");
			// Hashtable key order is not insertion order. A String value is printed directly and
			// an ArrayList between pipes; any other value type prints nothing after the colon.
			for (String key : vendorParameters_.keySet()) {
				output.append(key);
				output.append(":");
				Object result = vendorParameters_.get(key);
				if (result instanceof String) {
					output.append(((String)result));
				} else if (result instanceof ArrayList){
					output.append("|");
					ArrayList<Object> out = (ArrayList<Object>)result;
					output.append(arrayListToString(out));
					output.append("|");
				}
				output.append("\n");
			}
		}

		output.append("--------------------");
		return output.toString();
	}

	/**
	 * Flattens a possibly nested list: each string is followed by "--", each inner list is wrapped
	 * in pipes, and other element types are skipped. ["a", ["b","c"]] gives "a--|b--c--|", which
	 * toString shows as "|a--|b--c--||".
	 */
	@SuppressWarnings("unchecked")
	private String arrayListToString(ArrayList<Object> input) {
		StringBuilder output = new StringBuilder();
		for (Object i : input) {
			if (i instanceof String) {
				output.append(i);
				output.append("--");
			} else if (i instanceof ArrayList) {
				output.append("|");
				output.append(arrayListToString((ArrayList<Object>)i));
				output.append("|");
			}
		}
		return output.toString();
	}
}
