package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEParameter;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * An abstract superclass for providing access to a description of FME Server's
 * registered publishers or subscribers' properties in REST-friendly form.
 */
public abstract class AbstractPublisherSubscriber {

	/**
	 * Return the nonlocalized name of the publisher or subscriber.
	 * 
	 * @return A descriptive string.
	 */
	public abstract String getName();

	/**
	 * Return the name of the publisher or subscriber displayed by FME Server.
	 * 
	 * @return FME Server's listed name of the publisher or subscriber.
	 */
	public abstract String getDisplayName();

	/**
	 * Return the set of parameters associated with the publisher or
	 * subscriber.
	 * 
	 * @return A Collection of the parameters defined by the FME Server
	 *         publisher or subscriber.
	 */
	public abstract Collection<IParameter> getParameters();
	
	public abstract Set<String> propertyNames();

	/**
	 * Maps a gui_type to its options config kind. _OR_ATTR and _ENCODED are stripped first, so
	 * CHOICE_OR_ATTR and CHOICE_ENCODED both give SINGLECHOICE_CONFIG. Any type not listed gives
	 * DEFAULT.
	 */
	protected static String getOptionsType(String fullType) {
		String type = fullType.replace("_OR_ATTR", "");
		type = type.replace("_ENCODED", "");
		if (type.equals("FILENAME") || type.equals("MULTIFILE")
				|| type.equals("FILENAME_MUSTEXIST")
				|| fullType.equals("FILE_OR_ATTR")
				|| type.equals("FILE_OR_URL")) {
			return("FILEFILTER_CONFIG");
		} else if (type.equals("CHOICE") || type.equals("STRING_OR_CHOICE")
				|| type.equals("INT_OR_CHOICE")
				|| type.equals("FLOAT_OR_CHOICE")
				|| type.equals("ACTIVECHOICE")
				|| type.equals("LOOKUP_CHOICE")
				|| type.equals("CHECKBOX")
				|| type.equals("ACTIVECHECKBOX")
				|| type.equals("ACTIVEGROUP")
				|| type.equals("ACTIVECHECK")
				|| type.equals("RANGE_SLIDER")
				|| type.equals("LISTBOX_SERVERTOPICS")
				|| type.equals("TEXT_EDIT_OR_NUM_MULTI_FEATURE")
				|| type.equals("GUI_LINE_TABLE")) {
			return("SINGLECHOICE_CONFIG");
		} else if (type.equals("LISTBOX")
				|| type.equals("LOOKUP_LISTBOX")
				|| type.equals("FEATURE_TYPES")){
		    	return("MULTICHOICE_CONFIG");
		} else if (type.equals("OAUTH")) {
			return("OAUTH_CONFIG");
		} else if (type.equals("NAMED_DB_CONNECTION")) {
			return("DBNAMEDCONNECTION_CONFIG");
		} else {
			return("DEFAULT");
		}
	}
	
	/**
	 * Sorts the caller's list in place before building parameters, so the argument's order
	 * changes.
	 */
	protected List<IParameter> getParameters(List<IFMEProperty> props) {
		// First sort the IFMEProperty list by the "fme_global_id" attribute.
		Collections.sort(props, new Comparator<IFMEProperty>() {
			@Override
			public int compare(IFMEProperty left, IFMEProperty right) {
				// A missing or non-numeric fme_global_id compares equal to anything, so the sort
				// still completes.
				try {
					return(Integer.parseInt(left.getAttribute("fme_global_id")) -
							Integer.parseInt(right.getAttribute("fme_global_id")));
				} catch (NullPointerException e) {
					return 0;
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		});

		// Now build the list of corresponding IParameter objects to return.
		List<IParameter> parameters = new ArrayList<IParameter>();
		for (IFMEProperty property : props) {
			// Only a gui_flags value of exactly OPTIONAL marks the parameter optional. Other or
			// combined flag strings leave it required.
			boolean optional = "OPTIONAL".equals(property.getAttribute("gui_flags"));
			parameters.add(ParameterFactory.createParameter(createParameter(property), optional));
		}

		return(parameters);
	}

	// Create and return an IFMEParameter as the parameter source for the
	// IParameter built from it.
	private IFMEParameter createParameter(IFMEProperty property) {
		String name = property.getName();
		String type = property.getAttribute("gui_type");
		String defaultValue = property.getValue();
		String description = property.getAttribute("gui_label");
		String options = property.getAttribute("gui_config");
		String optionsType = getOptionsType(type);

		// gui_label becomes the description and gui_config the option string. The options type is
		// derived from gui_type.
		return(new FMEParameter(name, type, defaultValue, description, optionsType, options, true));
	}
}
// vim: set ts=3 sts=0:
