/*
 * Adds and removes dependency rows tied to a stream, converting the stream UUID to the database
 * key form with UUIDDaoSupport before binding it.
 */
package COM.elrolix.fmeserver.dataaccess.streams.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamDependencyJdbc;

import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class StreamDependencyDao extends SafeJdbcDaoSupport {

  public StreamDependencyDao(DataSource dataSource, UUIDDaoSupport uuidDaoSupport, SqlStatements sqlStatements) {
    super(dataSource, sqlStatements);
    uuidDaoSupport_ = uuidDaoSupport;
  }

  public void create(StreamDependencyJdbc streamDependencyJdbc) {
    String sql = getSqlStatement("insertDependencyForStream");
    Object streamId = uuidDaoSupport_.fromUuid(streamDependencyJdbc.streamId);
    // Each call inserts one row from the converted stream id, followed by the dependency type and
    // id as given.
    getJdbcTemplate()
        .update(sql, streamId, streamDependencyJdbc.dependencyType, streamDependencyJdbc.dependencyId);
  }

  public long delete(UUID streamId) {
    String sql = getSqlStatement("deleteDependenciesForStream");
    // Returns the JDBC update count for the deleteDependenciesForStream statement.
    return getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(streamId));
  }

  private final UUIDDaoSupport uuidDaoSupport_;
}
