/*
 * Reads and writes broadcast message rows using SQL that is looked up by keyword from
 * SqlStatements. Ids go through UUIDDaoSupport in both directions, so the database's UUID format
 * stays hidden from callers. Type and severity are stored as integer codes, converted by
 * BroadcastMessageJdbc on the way in and out. The single row mapper is shared by get and both list
 * methods, so every select statement must return the same columns in the same order.
 */
package COM.elrolix.webservices.fmerest4.data.broadcast;

import COM.elrolix.webservices.fmerest4.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.webservices.fmerest4.common.beans.SqlStatements;
import COM.elrolix.webservices.fmerest4.data.common.SafeJdbcDaoSupport;
import COM.elrolix.webservices.fmerest4.data.common.UUIDDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

/**
 * The Data Access Object for the Broadcast messages
 */
@Repository
@TransactionalWithCheckedExceptions
public class BroadcastMessageDao extends SafeJdbcDaoSupport {

    /**
     * Decides whether ids are bound and read as native UUIDs or as bytes, matching the database in
     * use.
     */
    private UUIDDaoSupport uuidDaoSupport_;

    //==============================================================================================
    // CONSTRUCTORS & INITIALIZATION

    public BroadcastMessageDao(DataSource dataSource,
                               UUIDDaoSupport uuidDaoSupport,
                               SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
        uuidDaoSupport_ = uuidDaoSupport;
    }

    //==============================================================================================
    // PUBLIC INTERFACE

    /**
     * Retrieves a specific Broadcast message by its ID (primary key)
     */
    public Optional<BroadcastMessageJdbc> get(UUID id) {
        String sql = getSqlStatement("getBroadcastMessageById");
        // If no row matches, the result is an empty Optional, and if more than one row matches,
        // the query throws.
        return queryForObject(sql, this::mapRow, uuidDaoSupport_.fromUuid(id));
    }

    /**
     * Extracts the current resultSet row to create the corresponding BroadcastMessageJdbc object
     */
    private BroadcastMessageJdbc mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Columns are read by position, so indices 1 to 9 must match the select list of every
        // statement that uses this mapper. An unknown type or severity code makes the convert
        // methods throw, which fails the whole query rather than skipping that row.
        return new BroadcastMessageJdbc(
                uuidDaoSupport_.toUuid(rs, 1), // Id
                BroadcastMessageJdbc.convertType(rs.getInt(2)), // Type
                rs.getBoolean(3), // isEnabled
                rs.getString(4), // SafeId
                rs.getString(5), // Title
                BroadcastMessageJdbc.convertSeverity(rs.getInt(6)), // Severity
                rs.getString(7), // Message
                rs.getTimestamp(8), // LastUpdated
                rs.getString(9) // LastUpdateUser
        );
    }

    /**
     * Reads all broadcast messages
     */
    public List<BroadcastMessageJdbc> list() {
        String sql = getSqlStatement("getBroadcastMessages");
        return getJdbcTemplate().query(sql, this::mapRow);
    }

    /**
     * Reads all broadcast messages matching the isEnabled flag
     */
    public List<BroadcastMessageJdbc> list(boolean enabled) {
        String sql = getSqlStatement("getBroadcastMessagesByEnabled");
        // The flag is the only bound parameter, so the statement must contain exactly one
        // placeholder.
        return getJdbcTemplate().query(sql, this::mapRow, enabled);
    }

    /**
     * Inserts a new BroadcastMessage
     */
    public void insertMessage(BroadcastMessageJdbc message) {
        String sql = getSqlStatement("insertBroadcastMessage");
        // Arguments are bound in placeholder order, so the insert statement must list its columns
        // in this order. Enums are stored as codes; for example, Severity.WARN is written as 1.
        getJdbcTemplate().update(sql,
                uuidDaoSupport_.fromUuid(message.id),
                message.type.asInteger(),
                message.isEnabled,
                message.safeId,
                message.title,
                message.severity.asInteger(),
                message.message,
                message.lastUpdated,
                message.lastUpdateUser);
    }

    /**
     * Updates the BroadcastMessage with the given id, replacing its editable fields
     * with the passed in values.
     *
     * @return true if a message was updated
     */
    public boolean updateMessage(UUID id, boolean enabled, String title, BroadcastMessageJdbc.Severity severity, String message, Date lastUpdated, String lastUpdateUser) {
        String sql = getSqlStatement("updateBroadcastMessageById");
        // The six new values fill the SET placeholders, and the id comes last because it binds to
        // the WHERE clause. Type and safeId are never changed here. Since update returns the
        // number of affected rows, an unknown id gives false instead of an exception.
        return getJdbcTemplate().update(sql,
                enabled,
                title,
                severity.asInteger(),
                message,
                lastUpdated,
                lastUpdateUser,
                uuidDaoSupport_.fromUuid(id)) > 0;
    }

    /**
     * Deletes a broadcast message
     *
     * @param id The id of the broadcast message to be removed
     * @return true if a message was deleted
     */
    public boolean deleteMessage(UUID id) {
        String sql = getSqlStatement("deleteBroadcastMessageById");
        // Returns false when no row has this id.
        return getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(id)) > 0;
    }
}
