/*
 * Reads shared resources through named SQL statements, building each row into a SharedResourceJdbc
 * and then filling in its type name and property map with two more queries per resource. Lookups
 * by name, role-filtered pages and owner pages all use the same row mapper. The identity-aware
 * paths also set isShareable from the caller's share permission and the resource owner.
 */
package COM.elrolix.webservices.fmerest4.data.sharedresources;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.FMEServerDBUtils;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.fmerest4.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.webservices.fmerest4.common.beans.SqlStatements;
import COM.elrolix.webservices.fmerest4.common.utils.AuthorizationUtils;
import COM.elrolix.webservices.fmerest4.data.common.SafeJdbcDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class SharedResourceDao extends SafeJdbcDaoSupport
{
    private final IFMEResourceBundle resBundle_;
    private final IFMEAuthorizationProvider authorizationProvider_;

    public SharedResourceDao(DataSource dataSource, SqlStatements sqlStatements, IFMEResourceBundle resourceBundle,
                             IFMEAuthorizationProvider authorizationProvider)
    {
        super(dataSource, sqlStatements);
        resBundle_ = resourceBundle;
        authorizationProvider_ = authorizationProvider;
    }

    /**
     * Throws NOT_FOUND when no row matches the name, so callers never receive an empty result.
     */
    public SharedResourceJdbc get(String name) throws FMEServerException
    {
        String sql = getSqlStatement("getSharedResourceByName");
        Optional<SharedResourceJdbc> optionalResource = queryForObject(sql, this::mapRow, name);
        if (!optionalResource.isPresent())
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                                         resBundle_.getMessage(408616,
                                         new Object[] {name}));
        SharedResourceJdbc resource = optionalResource.get();
        // No identity is known on this path, so the resource defaults to not shareable; the
        // two-argument overload overwrites the flag.
        resource.isShareable = false;
        queryTypeAndProperties(resource);
        return resource;
    }

    public SharedResourceJdbc get(String name, IFMEIdentity identity) throws FMEServerException
    {
        // Reuses the lookup above, so a missing name still throws NOT_FOUND before any permission
        // check runs.
        SharedResourceJdbc resource = get(name);
        computeIsShareable(resource, identity);
        return resource;
    }

    /**
     * Column order must match the constructor's parameters: id, type id, name, display name,
     * description, migratable, updatable, owner.
     */
    private SharedResourceJdbc mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        return new SharedResourceJdbc(rs.getLong(1), rs.getLong(2), rs.getString(3),
                rs.getString(4), rs.getString(5), rs.getBoolean(6),
                rs.getBoolean(7), rs.getString(8));
    }

    private void computeIsShareable(SharedResourceJdbc resource, IFMEIdentity identity)
    {
        computeIsShareable(Collections.singletonList(resource), identity);
    }

    private void computeIsShareable(List<SharedResourceJdbc> resources, IFMEIdentity identity)
    {
        // The share permission depends only on the identity, so it is checked once and reused for
        // every resource.
        boolean isPermittedToShare = AuthorizationUtils.isPermittedToShare(authorizationProvider_, identity);
        for (SharedResourceJdbc resource : resources)
            resource.isShareable = AuthorizationUtils.isShareable(identity, resource.owner, isPermittedToShare);
    }

    public List<SharedResourceJdbc> list(IFMEIdentity identity, long limit, long offset)
    {
        // The roles are expanded into the statement's role placeholders, and the same roles are
        // bound first in args so the parameter positions line up.
        String rolesParamList = FMEServerDBUtils.generateRolesParameters(identity.getRoles());

        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getSharedResources"));
        dynamicStatement.replaceRoles(rolesParamList);
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        String sql = dynamicStatement.getStatement();

        // Binding order is every role, then the offset, then the limit value, matching the
        // placeholder sequence.
        List<Object> args = new ArrayList<>(identity.getRoles());
        args.add(offset);
        args.add(limitArg);

        //mapping rows to SharedResourceJdbc
        List<SharedResourceJdbc> resources = getJdbcTemplate().query(sql, this::mapRow, args.toArray());
        //computing isShareable
        computeIsShareable(resources, identity);
        //setting type and properties
        resources.forEach(this::queryTypeAndProperties);
        return resources;
    }

    public long totalCount(IFMEIdentity identity)
    {
        String rolesParamList = FMEServerDBUtils.generateRolesParameters(identity.getRoles());
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getNumSharedResources"));
        dynamicStatement.replaceRoles(rolesParamList);
        String sql = dynamicStatement.getStatement();
        // Only the roles are bound because this count statement has no paging placeholders.
        return getJdbcTemplate().queryForObject(sql, Long.class, identity.getRoles().toArray());
    }

    public List<SharedResourceJdbc> listByOwner(IFMEIdentity identity, String owner, long limit, long offset)
    {
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getSharedResourcesByOwner"));
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        String sql = dynamicStatement.getStatement();
        // Binds the owner, offset and limit; unlike list, no role placeholders are expanded.
        List<SharedResourceJdbc> resources = getJdbcTemplate().query(sql, this::mapRow,
                owner, offset, limitArg);
        computeIsShareable(resources, identity);
        resources.forEach(this::queryTypeAndProperties);
        return resources;
    }

    public long totalCountByOwner(String owner)
    {
        String sql = getSqlStatement("getNumSharedResourcesByOwner");
        return getJdbcTemplate().queryForObject(sql, Long.class, owner);
    }

    /**
     * Runs two queries per resource: one for the type name looked up by typeId, and one for the
     * properties looked up by id. Each property row is keyed by its third column and valued by its
     * fourth.
     */
    private void queryTypeAndProperties(SharedResourceJdbc resource)
    {
        String getTypeSql = getSqlStatement("getSharedResourceTypeByID");
        String getPropsSql = getSqlStatement("getSharedResourcePropsByID");
        resource.type = getJdbcTemplate().queryForObject(getTypeSql,
                (resultSet, i) -> resultSet.getString(1),
                resource.typeId);
        resource.properties =
                queryForMap(getPropsSql, (rs, i) -> rs.getString(3), (rs, i) -> rs.getString(4), resource.id);
    }

    // Rewrites the limit/offset placeholders; returns the value to bind for the limit parameter
    private static long processLimitAndOffsetParameters(DynamicSQLStatement dynamicStatement, long limit, long offset)
    {
        // The limit stays as given when the statement has a plain limit placeholder or neither
        // form.
        long limitArg = limit;
        if (dynamicStatement.hasLimitParam())
        {
            dynamicStatement.replaceLimitParam();
        }
        else if (dynamicStatement.hasOffsetPlusLimitParam())
        {
            dynamicStatement.replaceOffsetPlusLimitParam();
            // This statement form expects the end row rather than a count: with offset 20 and
            // limit 10 the bound value becomes 30.
            limitArg = offset + limit;
        }
        // The offset placeholder is rewritten in every case, so callers always bind an offset.
        dynamicStatement.replaceOffset();
        return limitArg;
    }
}
