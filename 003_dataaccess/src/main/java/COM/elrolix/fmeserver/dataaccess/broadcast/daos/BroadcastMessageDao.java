package COM.elrolix.fmeserver.dataaccess.broadcast.daos;

import COM.elrolix.fmeserver.dataaccess.broadcast.models.BroadcastMessageJdbc;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.InsertBroadcastMessageJdbc;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageSeverity;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageType;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class BroadcastMessageDao extends SafeJdbcDaoSupport
{
    /**
     * Converts UUIDs to and from the database representation. Every id column bound or read here
     * goes through it.
     */
    private final UUIDDaoSupport uuidDaoSupport;

    public BroadcastMessageDao(final DataSource dataSource, final UUIDDaoSupport uuidDaoSupport, final SqlStatements sqlStatements)
    {
        super(dataSource, sqlStatements);
        this.uuidDaoSupport = uuidDaoSupport;
    }

    /**
     * Retrieves a broadcast message with the given id.
     *
     * @param id the broadcast message id.
     *
     * @return an Optional containing the BroadcastMessageJdbc if a broadcast message with the given id exists,
     * otherwise an empty Optional
     */
    public Optional<BroadcastMessageJdbc> get(final UUID id)
    {
        final String sql = getSqlStatement("getBroadcastMessageById");
        // The id is converted before binding so it matches the column type the database uses for
        // UUIDs.
        return queryForObject(sql, this::mapRow, uuidDaoSupport.fromUuid(id));
    }

    // Maps a broadcast message result row to a POJO BroadcastMessageJdbc.
    private BroadcastMessageJdbc mapRow(final ResultSet resultSet, final int rowNumber) throws SQLException
    {
        // Columns are read by position, so the select list of every statement using this mapper
        // must keep this order: id, type, enabled, safeId, title, severity, message, lastUpdated,
        // user name, user id.
        return new BroadcastMessageJdbc(
            uuidDaoSupport.toUuid(resultSet, 1),
            MessageType.convertType(resultSet.getInt(2)),
            resultSet.getBoolean(3),
            resultSet.getString(4),
            resultSet.getString(5),
            MessageSeverity.convertSeverity(resultSet.getInt(6)),
            resultSet.getString(7),
            resultSet.getTimestamp(8),
            resultSet.getString(9), // userName
            uuidDaoSupport.toUuid(resultSet, 10));
    }

    /**
     * Returns a list of all broadcast messages.
     *
     * @return list of all broadcast messages.
     */
    public List<BroadcastMessageJdbc> list()
    {
        final String sql = getSqlStatement("getBroadcastMessages");
        // Returns an empty list when there are no messages.
        return getJdbcTemplate().query(sql, this::mapRow);
    }

    /**
     * Returns a list of broadcast messages filtered by enabled state.
     *
     * @return list of filtered broadcast messages.
     */
    public List<BroadcastMessageJdbc> list(final boolean isEnabled)
    {
        final String sql = getSqlStatement("getBroadcastMessagesByEnabled");
        // The boolean is bound directly. Only the id columns need UUID conversion.
        return getJdbcTemplate().query(sql, this::mapRow, isEnabled);
    }

    /**
     * Inserts the broadcast message into the database.
     */
    public void insertMessage(final InsertBroadcastMessageJdbc message)
    {
        final String sql = getSqlStatement("insertBroadcastMessage");
        // Arguments are bound in placeholder order for insertBroadcastMessage. Reordering fields
        // here requires the same change in that statement.
        getJdbcTemplate().update(
            sql,
        		uuidDaoSupport.fromUuid(message.id),
            message.type.asInteger(),
            message.isEnabled,
            message.safeId,
            message.title,
            message.severity.asInteger(),
            message.message,
            message.lastUpdated,
        		uuidDaoSupport.fromUuid(message.lastUpdateUser));
    }

    /**
     * Update the broadcast message information given the id.
     *
     * @returns boolean True if the specified row was updated
     */
    public boolean updateMessage(
        final UUID id,
        final boolean isEnabled,
        final String title,
        final MessageSeverity severity,
        final String message,
        final Date lastUpdated,
        final UUID lastUpdateUser)
    {
        final String sql = getSqlStatement("updateBroadcastMessageById");
        // The id is bound last, after the new values, and must match the placeholder order of
        // updateBroadcastMessageById.
        final int rowCount = getJdbcTemplate().update(
            sql,
            isEnabled,
            title,
            severity.asInteger(),
            message,
            lastUpdated,
        		uuidDaoSupport.fromUuid(lastUpdateUser),
        		uuidDaoSupport.fromUuid(id));
        // False means no row has that id. Nothing was changed.
        return (rowCount > 0);
    }

    /**
     * returns true if the row was deleted
     */
    public boolean deleteMessage(final UUID id)
    {
        final String sql = getSqlStatement("deleteBroadcastMessageById");
        // Deleting an id that does not exist is not an error. It returns false.
        final int rowCount = getJdbcTemplate().update(sql, uuidDaoSupport.fromUuid(id));
        return (rowCount > 0);
    }
}
