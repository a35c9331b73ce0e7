/*
 * Reads and deletes deployment node records using SQL text looked up by key from SqlStatements.
 * Each row is turned into a DeploymentNodeJdbc by mapNode. For paged listing, a
 * DynamicSQLStatement is built from the stored query and passed to the inherited paging helper.
 * Offset and limit are then bound.
 */
package COM.elrolix.fmeserver.dataaccess.deployments;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.deployments.models.DeploymentNodeJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class DeploymentsDao extends SafeJdbcDaoSupport {

  public DeploymentsDao(DataSource dataSource, SqlStatements sqlStatements) {
    super(dataSource, sqlStatements);
  }

  public List<DeploymentNodeJdbc> listNodes(long limit, long offset) {
    // A limit of zero returns an empty list without querying the database.
    if (limit == 0) {
      return Collections.emptyList();
    }

    DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement(_GET_NODES_));
    // The statement is handed to the inherited helper, so it may be altered for paging. The
    // helper's return value replaces limit and is the value that gets bound.
    limit = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
    // Parameters are bound as offset, then limit, so the stored getNodes query must place its
    // placeholders in that order.
    return getJdbcTemplate().query(dynamicStatement.getStatement(), this::mapNode, offset, limit);
  }

  public long getNumNodes() {
    final String sql = getSqlStatement(_GET_NUM_NODES_);
    return getJdbcTemplate().queryForObject(sql, Long.class);
  }

  public Optional<DeploymentNodeJdbc> getNode(String name) {
    final String sql = getSqlStatement(_GET_NODE_BY_NAME_);
    // This uses the inherited queryForObject, which returns an Optional, rather than the
    // template's method used in getNumNodes.
    return queryForObject(sql, this::mapNode, name);
  }

  public void deleteNode(String name) {
    final String sql = getSqlStatement(_DELETE_NODE_BY_NAME_);
    getJdbcTemplate().update(sql, name);
  }

  private DeploymentNodeJdbc mapNode(ResultSet rs, @SuppressWarnings("unused") int rowNum)
      throws SQLException {
    // Columns 2 to 6 are read by position, skipping column 1. The node queries must therefore keep
    // the order name, description, host, core admin port, engine admin port.
    return new DeploymentNodeJdbc(
        rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5), rs.getInt(6));
  }

  private static final String _DELETE_NODE_BY_NAME_ = "deleteNodeByName";
  private static final String _GET_NODE_BY_NAME_ = "getNodeByName";
  private static final String _GET_NODES_ = "getNodes";
  private static final String _GET_NUM_NODES_ = "getNumNodes";
}
