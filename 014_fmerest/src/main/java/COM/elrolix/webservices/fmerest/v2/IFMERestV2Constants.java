package COM.elrolix.webservices.fmerest.v2;

/**
 * Constants shared by the rest of the library
 */
public class IFMERestV2Constants {

	/**
	 * The permission type configuration parameter that should be set as a
	 * nested subsection of the REST service configuration
	 */
	public static final String kPermissionType = "PERMISSION_TYPE";

	/** User role directive parameter to include subscriber list with the role. */
	public static final String kParamSubscriberContent = "subscriber_content";
	public static final String kParamGUIType = "gui_type";

	/**
	 * Holds the attribute name under which a password is looked up, not a password value.
	 */
	public static final String kParamPasswordAttr = "PASSWORD";

	// Rest service subsections
	public static final String kSubSectionREST = "REST_SERVICE";

}
