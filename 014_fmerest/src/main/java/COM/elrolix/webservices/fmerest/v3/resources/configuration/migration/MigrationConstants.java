package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;

/**
 * Container for constants for use when dealing with IFMEConfigurationMigrationJob.  These constants are FME REST
 * representations of the various data enumerations used by the IFMEConfigurationMigrationJob class.  This class also
 * provides functions to convert data member values from their FME Server representation to the FME REST specific one.
 *
 * <h3>Example</h3>
 *
 * <pre><code class='prettyprint'>
 * MigrationConstants.convert(migrationJob.getContentType());
 * </code></pre>
 */
public class MigrationConstants
{
    /**
     * Represents the import modes of a configuration migration task.
     */
    public enum ImportMode { INSERT, UPDATE }

    /**
     * Represents the allowable task content types for a configuration migration task.
     */
    public enum TaskContentType { SYSTEM, PROJECTS }

    /**
     * Converts an ImportMode to its string representation
     *
     * @param importMode ImportMode value to convert
     *
     * @return String representation of provided ImportMode
     */
    public static String importModeToString(ImportMode importMode)
    {
        // A null importMode throws NullPointerException here, because switching on a null enum
        // reference does. The returned strings are exactly the enum constant names.
        switch(importMode)
        {
        case INSERT:
            return "INSERT";
        case UPDATE:
            return "UPDATE";
        default:
            return ""; // Dead code but java needs it
        }
    }

    // -------------------------------------------
    //
    // MigrationContentType conversion functions
    //
    // -------------------------------------------

    /**
     * Converts a MigrationContentType to a TaskContentType
     *
     * @param contentType MigrationContentType to convert
     *
     * @return TaskContentType equivalent of contentType
     */
    public static TaskContentType convert(IFMEConfigurationConstants.MigrationContentType contentType)
    {
        // A null contentType throws NullPointerException here, unlike the reverse convert.
        // MigrationTask.getContentType passes the job's value straight in, so a job without a
        // content type makes that getter throw.
        switch(contentType)
        {
        case SYSTEM:
            return TaskContentType.SYSTEM;
        case PROJECTS:
            return TaskContentType.PROJECTS;
        default:
            throw new IllegalArgumentException(); // Dead code but java needs it
        }
    }

    /**
     * Converts a TaskContentType to a MigrationContentType
     *
     * @param contentType TaskContentType to convert
     *
     * @return equivalent MigrationContentType to contentType
     */
    public static IFMEConfigurationConstants.MigrationContentType convert(TaskContentType contentType)
    {
        // A null content type is not an invalid parameter; it is passed through as null.
        if(null == contentType)
            return null;

        // Each constant maps to the same-named constant of the other enum. A constant added to
        // either enum needs a case here and in the other convert, or it ends in
        // IllegalArgumentException.
        switch(contentType)
        {
        case SYSTEM:
            return IFMEConfigurationConstants.MigrationContentType.SYSTEM;
        case PROJECTS:
            return IFMEConfigurationConstants.MigrationContentType.PROJECTS;
        default:
            throw new IllegalArgumentException(); // Dead code but java needs it
        }

    }

}
