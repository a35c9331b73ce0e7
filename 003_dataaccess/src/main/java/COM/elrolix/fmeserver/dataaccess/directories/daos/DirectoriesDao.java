/*
 * Stores, lists, counts and deletes Azure AD tenant records, running SQL text fetched by key from
 * SqlStatements through the inherited JDBC template. UUIDs pass through the shared UUIDDaoSupport
 * in both directions: fromUuid converts each bound id, and toUuid reads ids back from result
 * columns. Every tenant-returning query builds AzureADTenantJdbc objects with mapAzureRow. Listing
 * first hands the statement to the inherited paging helper, then binds offset and limit.
 */
package COM.elrolix.fmeserver.dataaccess.directories.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.directories.models.AzureADTenantJdbc;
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
public class DirectoriesDao extends SafeJdbcDaoSupport {

  public DirectoriesDao(
      DataSource dataSource, SqlStatements sqlStatements, UUIDDaoSupport uuidDaoSupport) {
    super(dataSource, sqlStatements);
    uuidDaoSupport_ = uuidDaoSupport;
  }

  public Optional<AzureADTenantJdbc> getAzureADTenant(UUID id) {
    final String sql = getSqlStatement(_GET_AZURE_AD_TENANT_BY_ID_);
    // The id is converted with fromUuid, matching how addAzureADTenant writes tenant ids.
    return queryForObject(sql, this::mapAzureRow, uuidDaoSupport_.fromUuid(id));
  }

  public Optional<AzureADTenantJdbc> getPrimaryTenant() {
    final String sql = getSqlStatement(_GET_AZURE_AD_PRIMARY_TENANT_);
    // No parameters are bound, so the stored query alone decides which row is the primary tenant.
    return queryForObject(sql, this::mapAzureRow);
  }

  public List<AzureADTenantJdbc> listDirectories(long limit, long offset) {
    // A limit of zero returns an empty list without running any query.
    if (limit == 0) {
      return Collections.emptyList();
    }

    final DynamicSQLStatement dynamicStatement =
        new DynamicSQLStatement(getSqlStatement(_GET_AZURE_AD_TENANTS_));
    // The inherited helper may adjust the statement, and the limit it returns is the one bound
    // below.
    limit = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
    final String sql = dynamicStatement.getStatement();
    // Binds offset before limit, so the stored query's placeholders must follow that order.
    return getJdbcTemplate().query(sql, this::mapAzureRow, offset, limit);
  }

  public long getCount() {
    final String sql = getSqlStatement(_GET_AZURE_AD_TENANTS_COUNT_);
    // The count comes back as a Long and is unboxed to the long return value.
    return getJdbcTemplate().queryForObject(sql, Long.class);
  }

  public void addAzureADTenant(final AzureADTenantJdbc tenantJdbc) {
    // The insert binds tenant id, name, primary flag, client id and client secret in that order;
    // lastSync is not written.
    final String sql = getSqlStatement("addAzureADTenant");
    getJdbcTemplate()
        .update(
            sql,
            uuidDaoSupport_.fromUuid(tenantJdbc.tenantId),
            tenantJdbc.name,
            tenantJdbc.isPrimaryTenant,
            uuidDaoSupport_.fromUuid(tenantJdbc.clientId),
            tenantJdbc.clientSecret);
  }

  public void updateAzureADTenant(final AzureADTenantJdbc tenantJdbc) {
    final String sql = getSqlStatement("updateAzureADTenant");
    // Here the tenant id is bound last, after the changed fields, so the stored update must use it
    // as its final placeholder. In the insert, it comes first.
    getJdbcTemplate()
        .update(
            sql,
            tenantJdbc.name,
            tenantJdbc.isPrimaryTenant,
            uuidDaoSupport_.fromUuid(tenantJdbc.clientId),
            tenantJdbc.clientSecret,
            uuidDaoSupport_.fromUuid(tenantJdbc.tenantId));
  }

  public void deleteAzureADTenant(UUID id) {
    final String sql = getSqlStatement("removeAzureADTenantByName");
    // Deletes by binding the tenant's UUID converted with fromUuid.
    getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(id));
  }

  private AzureADTenantJdbc mapAzureRow(ResultSet rs, @SuppressWarnings("unused") int rowNum)
      throws SQLException {
    // Six columns are read by position: tenant id, name, primary flag, client id, secret and a
    // timestamp. A java.sql.Timestamp is a Date, so it fits lastSync directly.
    return new AzureADTenantJdbc(
        uuidDaoSupport_.toUuid(rs, 1),
        rs.getString(2),
        rs.getBoolean(3),
        uuidDaoSupport_.toUuid(rs, 4),
        rs.getString(5),
        rs.getTimestamp(6));
  }

  private static final String _GET_AZURE_AD_TENANT_BY_ID_ = "getAzureADTenantById";
  private static final String _GET_AZURE_AD_PRIMARY_TENANT_ = "getAzureADPrimaryTenant";
  private static final String _GET_AZURE_AD_TENANTS_ = "getAzureADTenants";
  private static final String _GET_AZURE_AD_TENANTS_COUNT_ = "getAzureADTenantsCount";

  /**
   * This converter is supplied once through the constructor and used for every UUID parameter and
   * UUID column in this class.
   */
  private final UUIDDaoSupport uuidDaoSupport_;
}
