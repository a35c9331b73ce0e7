/*
 * Converts UUIDs to and from database values based on the database parameters. With UUID support,
 * a UUID is bound as is and read back by parsing its string form. Otherwise FMEServerDBAccess
 * converts it, reading from the column's bytes.
 */
package COM.elrolix.fmeserver.dataaccess.common;

import COM.elrolix.fmeserver.database.FMEServerDBAccess;
import COM.elrolix.fmeserver.database.FMEServerDBParms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

public class UUIDDaoSupport
{
    private final FMEServerDBParms fmeServerDBParms_;

    public UUIDDaoSupport(final FMEServerDBParms fmeServerDBParms)
    {
        fmeServerDBParms_ = fmeServerDBParms;
    }

    public Object fromUuid(final UUID id)
    {
        if(fmeServerDBParms_.hasUuidSupport())
        {
            return id;
        }
        return FMEServerDBAccess.fromUuid(id);
    }

    public UUID toUuid(final ResultSet resultSet, final int columnNumber) throws SQLException
    {
        if(fmeServerDBParms_.hasUuidSupport())
        {
            // A SQL NULL column yields null rather than a parse error, and the byte branch below
            // behaves the same way.
            return Optional.ofNullable(resultSet.getString(columnNumber)).map(UUID::fromString).orElse((null));
        }
        return Optional.ofNullable(resultSet.getBytes(columnNumber)).map(FMEServerDBAccess::toUuid).orElse((null));
    }
}
