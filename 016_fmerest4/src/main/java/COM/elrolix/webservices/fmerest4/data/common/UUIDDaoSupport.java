/*
 * Converts UUIDs between Java and the database. The database parameters decide whether the value
 * is passed as a native UUID or as bytes through FMEServerDBAccess.
 */
package COM.elrolix.webservices.fmerest4.data.common;

import COM.elrolix.fmeserver.database.FMEServerDBAccess;
import COM.elrolix.fmeserver.database.FMEServerDBParms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Converts UUIDs between Java and the database representation
 */
public class UUIDDaoSupport {

    private final FMEServerDBParms fmeServerDBParms_;

    //==============================================================================================
    // CONSTRUCTORS & INITIALIZATION

    public UUIDDaoSupport(FMEServerDBParms fmeServerDBParms) {
        fmeServerDBParms_ = fmeServerDBParms;
    }

    //==============================================================================================
    // PUBLIC INTERFACE

    /**
     * Converts the passed in UUID into the right DB format.
     * Native UUID when the database supports it and byte array otherwise
     */
    public Object fromUuid(UUID id) {
        // toUuid makes the same check, so values written here are read back in the same form. The
        // flag is checked on every call.
        if(fmeServerDBParms_.hasUuidSupport()) {
            return id;
        }
        else {
            return FMEServerDBAccess.fromUuid(id);
        }
    }

    /**
     * Converts the db value into the UUID
     *
     * @param rs       The result set to read from
     * @param columnId The index of the column to read
     */
    public UUID toUuid(ResultSet rs, int columnId) throws SQLException {
        if(fmeServerDBParms_.hasUuidSupport()) {
            // With native support, the column is read as text and parsed. A malformed value throws
            // IllegalArgumentException, and a null value also throws.
            UUID uuid = UUID.fromString(rs.getString(columnId));
            return uuid;
        }
        else {
            // Without native support, the raw column bytes are decoded by FMEServerDBAccess.
            return FMEServerDBAccess.toUuid(rs.getBytes(columnId));
        }
    }

}
