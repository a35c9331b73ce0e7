/*
 * Reads the database type from the server properties once, normalized, and tells callers whether
 * UUIDs are stored in a native column.
 */
package COM.elrolix.fmeserver.database;

import java.util.Properties;

/**
 * The database settings of the server configuration that the data-access code branches on: the
 * database type (DB_TYPE, which also names the SQL bundle) and whether it stores UUIDs natively.
 */
public class FMEServerDBParms {
    private final String type_;

    public FMEServerDBParms(Properties properties) {
        // A missing DB_TYPE defaults to postgresql. Trimming and lower-casing make " PostgreSQL "
        // equal to the literal that hasUuidSupport compares against.
        type_ = properties.getProperty("DB_TYPE", "postgresql").trim().toLowerCase();
    }

    public String getType() {
        return type_;
    }

    /**
     * PostgreSQL has a uuid column type; the other databases keep a UUID as 16 bytes.
     */
    public boolean hasUuidSupport() {
        return "postgresql".equals(type_);
    }
}
