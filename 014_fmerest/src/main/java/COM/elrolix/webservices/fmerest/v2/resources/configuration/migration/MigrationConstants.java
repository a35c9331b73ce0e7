package COM.elrolix.webservices.fmerest.v2.resources.configuration.migration;

/**
*
* The Backup and Restore Constants contains the enums and helpers used specifically in Backup and Restore
*
*/
public class MigrationConstants {
	/**
	 * The possible modes for importing the configuration.
	 * @see ImportMode#INSERT
	 * @see ImportMode#UPDATE
	 */
	public static enum ImportMode {
		INSERT,
		UPDATE
	}
	
	/**
	 * Returns the constant's own name. The "" branch is reached only by a constant without a case
	 * here; callers reject "" as invalid. A null mode throws, so callers check null first.
	 */
	public static String importModeToString(ImportMode mode)
    {   	
    	switch (mode) {
	    	case INSERT:
	    		return "INSERT";
	    	case UPDATE:
	    		return "UPDATE";
	    	default:
	    		return "";
    	}
    }
}
