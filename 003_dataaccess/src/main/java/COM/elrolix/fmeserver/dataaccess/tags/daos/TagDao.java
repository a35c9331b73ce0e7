/*
 * Queries tags through named SQL statements. The two standard-tag methods take a base statement,
 * replace its WHERE clause with one that TagsFilterUtil builds for the STANDARD tag type, and bind
 * that filter's parameters; the list method then appends paging values after them. The lookups by
 * id or by name return an Optional.
 */
package COM.elrolix.fmeserver.dataaccess.tags.daos;

import COM.elrolix.fmeserver.api.FMEJobRouterTagType;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.tags.models.TagJdbc;
import COM.elrolix.fmeserver.dataaccess.tags.models.TagTypeJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.StatementComponents;
import COM.elrolix.fmeserver.database.TagsFilterUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class TagDao extends SafeJdbcDaoSupport {

  public TagDao(DataSource dataSource, SqlStatements sqlStatements) {
    super(dataSource, sqlStatements);
  }

  public List<TagJdbc> listStandardTags(long limit, long offset) {
    // return empty list if limit is zero
    if (limit == 0) {
      return Collections.emptyList();
    }

    StatementComponents components =
        TagsFilterUtil.buildTagStatement(
            Collections.singletonList(FMEJobRouterTagType.STANDARD.toString()), "getTagsWithDetails");

    DynamicSQLStatement dynamicStatement =
        new DynamicSQLStatement(getSqlStatement("getTagsWithDetails"));

    // The WHERE clause must be replaced before getStatement reads the final SQL.
    dynamicStatement.replaceWhereClause(components.where);

    long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

    String sql = dynamicStatement.getStatement();

    // The filter parameters come first, then offset, then limit, and this order must match the
    // placeholders in the finished statement.
    components.parameters.add(offset);
    components.parameters.add(limitArg);

    return getJdbcTemplate().query(sql, this::mapRow, components.parameters.toArray());
  }

  public long getTotalCountStandardTags() {
    StatementComponents components =
        TagsFilterUtil.buildTagStatement(
            Collections.singletonList(FMEJobRouterTagType.STANDARD.toString()), "getNumTags");

    DynamicSQLStatement dynamicStatement =
        new DynamicSQLStatement(getSqlStatement("getNumTags"));

    dynamicStatement.replaceWhereClause(components.where);

    String sql = dynamicStatement.getStatement();

    // Uses the same filter as the list but no paging, so the count does not depend on limit or
    // offset.
    return getJdbcTemplate().queryForObject(sql, Long.class, components.parameters.toArray());
  }

  public Optional<TagJdbc> get(long tagId) {
    String sql = getSqlStatement("getTagById");
    return queryForObject(sql, this::mapRow, new Object[] {tagId});
  }

  public Optional<TagJdbc> get(String name) {
    String sql = getSqlStatement("getTagByName");
    return queryForObject(sql, this::mapRow, new Object[] {name});
  }

  public Optional<Long> getId(String tagName) {
    String sql = getSqlStatement("getTagIdByName");
    // Unlike the get overloads, this reads a single Long column instead of mapping a row.
    return queryForObject(sql, Long.class, tagName);
  }

   private TagJdbc mapRow(ResultSet rs, int i) throws SQLException {
    // A NULL in column 2 becomes an empty string, so TagJdbc never gets null there; column 5 is
    // decoded by TagTypeJdbc.fromInteger.
    return new TagJdbc(
        rs.getString(1),
        rs.getString(2) == null ?  "" : rs.getString(2),
        rs.getInt(3),
        rs.getBoolean(4),
        TagTypeJdbc.fromInteger(rs.getInt(5)));
  }
}
