/*
 * Reads and writes stream rows through named SQL statements from SqlStatements, using
 * UUIDDaoSupport to turn stream UUIDs into the database key form and back. Single reads and paged
 * lists both use mapRow, which builds a StreamJdbc from twelve columns in a fixed order. The
 * update methods return the JDBC update count.
 */
package COM.elrolix.fmeserver.dataaccess.streams.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamJdbc;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamState;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class StreamDao extends SafeJdbcDaoSupport {

  public StreamDao(DataSource dataSource, UUIDDaoSupport uuidDaoSupport, SqlStatements sqlStatements) {
    super(dataSource, sqlStatements);
    uuidDaoSupport_ = uuidDaoSupport;
  }

  /**
   * The inherited queryForObject returns the mapped row inside an Optional.
   */
  public Optional<StreamJdbc> get(UUID uuid) {
    String sql = getSqlStatement("getStream");
    Object streamId = uuidDaoSupport_.fromUuid(uuid);
    return queryForObject(sql, this::mapRow, new Object[] {streamId});
  }

  /**
   * Column 7 is the owner name and column 8 the owner UUID, read out of order to match the
   * constructor. Column 12 goes through StreamState.fromInteger, which throws
   * IllegalArgumentException for anything but 0, 1 or 2.
   */
  private StreamJdbc mapRow(ResultSet rs, int ignored) throws SQLException {
    return new StreamJdbc(
        uuidDaoSupport_.toUuid(rs, 1),
        rs.getLong(2),
        rs.getString(3),
        rs.getString(4),
        rs.getTimestamp(5),
        rs.getTimestamp(6),
        uuidDaoSupport_.toUuid(rs, 8),
        rs.getString(7),
        rs.getBoolean(9),
        rs.getString(10),
        rs.getString(11),
        StreamState.fromInteger(rs.getInt(12)));
  }

  public List<StreamJdbc> list(String owner, long limit, long offset) {
    // return empty list if limit is zero
    if (limit == 0) {
      return Collections.emptyList();
    }

    DynamicSQLStatement dynamicStatement =
        new DynamicSQLStatement(getSqlStatement("getStreams"));

    // Receives the statement along with limit and offset, and returns the limit value that is
    // bound last.
    long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

    String sql = dynamicStatement.getStatement();

    // Parameters bind in the order owner, offset, limit, so the getStreams statement must place
    // its placeholders that way.
    return getJdbcTemplate()
        .query(sql, this::mapRow, owner, offset, limitArg);
  }

  public void create(StreamJdbc stream) {
    String sql = getSqlStatement("insertStream");

    // The UUID is bound twice: once converted for the key column and once as plain text.
    getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(stream.uuid), stream.uuid.toString(), stream.tagId, stream.name, stream.created,
        stream.updated, stream.isEnabled, stream.description, stream.request);
  }

  public long update(StreamJdbc stream) {
    String sql = getSqlStatement("updateStream");

    // The order of these arguments must match the placeholders in updateStream, with the converted
    // UUID bound last.
    return getJdbcTemplate().update(sql, stream.name, stream.updated, stream.isEnabled,
        stream.description, stream.request, stream.request, uuidDaoSupport_.fromUuid(stream.uuid));
  }

  public long updateStreamToDeleting(UUID id) {
    String sql = getSqlStatement("updateStreamToDeleting");

    return getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(id));
  }

  public long size(String owner) {
    String sql = getSqlStatement("getStreamsCount");

    return getJdbcTemplate().queryForObject(sql, Long.class, owner);
  }

  private final UUIDDaoSupport uuidDaoSupport_;
}
