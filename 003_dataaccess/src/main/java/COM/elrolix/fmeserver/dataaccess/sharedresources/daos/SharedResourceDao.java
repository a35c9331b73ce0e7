package COM.elrolix.fmeserver.dataaccess.sharedresources.daos;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.sharedresources.models.SharedResourceJdbc;
import COM.elrolix.fmeserver.dataaccess.sharedresources.models.UpdateSharedResourceJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.utility.MessageLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

/** This class handles persistence of shared resources to and from the database */
@Repository
@TransactionalWithCheckedExceptions
public class SharedResourceDao extends SafeJdbcDaoSupport {
    private final MessageLogger logger_;
    private final UUIDDaoSupport uuidDaoSupport_;

    public SharedResourceDao(DataSource ds, SqlStatements sqlStatements, MessageLogger logger,
            UUIDDaoSupport uuidDaoSupport) {
        super(ds, sqlStatements);
        logger_ = logger;
        uuidDaoSupport_ = uuidDaoSupport;
    }

    /**
     * Gets the ID of the shared resource stored with the provided name
     *
     * @param name
     *            The name of the resource
     * @return The ID of the resource, if found
     */
    public Optional<Long> getId(String name) {
        // Empty when no row matches, rather than throwing.
        final String sql = getSqlStatement("getSharedResourceIDByName");
        return queryForObject(sql, (rs, row) -> rs.getLong(1), new Object[] { name });
    }

    /**
     * Determines if a shared resource is stored with the provided name
     *
     * @param name
     *            The name of the resource
     * @return True if a resource is stored with this name
     */
    public boolean exists(String name) {
        // Same query as getId; only whether a row exists is used.
        final String sql = getSqlStatement("getSharedResourceIDByName");
        return queryForObject(sql, (rs, row) -> rs.getLong(1), new Object[] { name }).isPresent();
    }

    /**
     * Gets a shared resource with the provided name
     *
     * @param name
     *            The name of the requested resource
     * @return The resource, if found
     */
    public Optional<SharedResourceJdbc> get(String name) {
        final String sql = getSqlStatement("getSharedResourceByName");
        final Optional<SharedResourceJdbc> resource = queryForObject(sql, this::mapRow, new Object[] { name });
        if (!resource.isPresent())
            return Optional.empty();
        // Properties come from a second query, run only when the resource was found.
        queryTypeAndProperties(resource.get());
        return resource;
    }

    /**
     * Maps to the shared resource
     *
     * @param rs
     *            The result set to consume.
     * @param row
     *            The current row.
     * @return The shared resource
     */
    private SharedResourceJdbc mapRow(ResultSet rs, final int row) throws SQLException {
        // Column 9 is read before column 8 because the constructor takes the owner before the type
        // name. Indices follow the select order, not the argument order.
        return new SharedResourceJdbc(rs.getLong(1), // SHAREDRESOURCE_ID
                rs.getString(2), // NAME
                rs.getString(3), // DISPLAYNAME
                rs.getString(4), // DESCRIPTION
                rs.getString(5), // TENANT
                rs.getBoolean(6), // ISUPDATABLE
                rs.getBoolean(7), // ISMIGRATABLE
                uuidDaoSupport_.toUuid(rs, 9), // OWNER_IDENTITY
                rs.getString(8)); // TYPENAME
    }

    /**
     * Gets a list of shared resources filtered to those the user owns or has permission to modify
     * @param user The user for ownership and permission filtering
     * @param limit The number of entries requested
     * @param offset The offset into the full set of entries from which to begin returning results
     * @return A list of entries from the filtered set, from the requested offset and up to the requested limit
     */
    public List<SharedResourceJdbc> list(IFMEIdentity user, long limit, long offset) {
        // A limit of 0 returns without any query; every other value, negative included, goes on to
        // processLimitAndOffsetParameters.
        if (limit == 0)
            return Collections.emptyList();

        final DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getSharedResources"));

        // First, create and fill the where clause
        final String whereArg = processWhereClause(dynamicStatement, user);

        // Then, update the limit and offset parameters
        final long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

        // Then get java to create the final string
        final String sql = dynamicStatement.getStatement();

        // The arguments must follow the placeholder order in the finished statement: the where
        // value, then offset, then limit. offset is bound as passed, while the limit is the
        // processed value.
        final List<SharedResourceJdbc> resources = getJdbcTemplate().query(sql, this::mapRow, whereArg, offset, limitArg);

        // One extra query per resource, so a page of 50 costs 51 queries.
        resources.forEach(this::queryTypeAndProperties);

        return resources;
    }

    /**
     * Gets the number of shared resources owned by or visible for modification to the provided user
     * @param user The user for ownership and permission filtering
     * @return The number of shared resources the user has ownership or permission to modify
     */
    public long totalCount(IFMEIdentity user) {
        // Uses the same where clause as list, so the total agrees with the pages list returns for
        // this user.
        final DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getNumSharedResources"));

        // First, create and fill the where clause
        final String whereArg = processWhereClause(dynamicStatement, user);

        // Then get java to create the final string
        final String sql = dynamicStatement.getStatement();

        // The where value is the only bound argument.
        return getJdbcTemplate().queryForObject(sql, Long.class, whereArg);
    }

    /**
     * Gets a list of shared resources for a given owner
     *
     * @param owner
     *            The owner primarily to restrict results
     * @param limit
     *            The maximum number of results to return
     * @param offset
     *            The offset into the entire result set to start returning results
     * @return A filtered list of shared resources selected as above in order from the database
     */
    public List<SharedResourceJdbc> listByOwner(String owner, long limit, long offset) {
        if (limit == 0)
            return Collections.emptyList();

        final DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getSharedResourcesByOwner"));

        // First, update the limit and offset parameters
        final long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

        // Then get java to create the final string
        final String sql = dynamicStatement.getStatement();

        // The owner is bound first, then offset and the processed limit, matching the placeholder
        // order.
        final List<SharedResourceJdbc> resources = getJdbcTemplate().query(sql, this::mapRow, owner, offset, limitArg);

        resources.forEach(this::queryTypeAndProperties);

        return resources;
    }

    /**
     * Gets the number of shared resources assigned to a given owner
     *
     * @param owner
     *            The owner primarily to restrict results
     * @return The number of matching shared resources
     */
    public long totalCountByOwner(String owner) {
        final String sql = getSqlStatement("getNumSharedResourcesByOwner");
        return getJdbcTemplate().queryForObject(sql, Long.class, owner);
    }

    /**
     * Executes a query to get the properties of a shared resource
     *
     * @param resource
     *            The resource to which the properties should be added
     */
    private void queryTypeAndProperties(SharedResourceJdbc resource) {
        // Next create properties for the shared resource
        final String getPropsSql = getSqlStatement("getSharedResourcePropsByID");
        // Key comes from column 3 and value from column 4, added to the existing map. If a key
        // repeats, the later row wins.
        resource.properties.putAll(queryForMap(getPropsSql, (rs, row) -> rs.getString(3), (rs, row) -> rs.getString(4), resource.id));
    }

    /**
     * Gets the type ID for the specified shared resource type name to be stored in the database
     *
     * @param type
     *            The name of the resource type to retrieve
     * @return The type ID of the requested resource type
     * @throws FMEServerException
     *             Thrown if the type ID cannot be retrieved
     */
    private long getTypeIDByName(String type) throws FMEServerException {
        final String getTypeSql = getSqlStatement("getSharedResourceTypeIDByName");
        // An unknown type name throws FMEServerException, so callers stop before writing anything.
        return queryForObject(getTypeSql, (rs, row) -> rs.getLong(1), new Object[] { type }).orElseThrow(
                () -> new FMEServerException(logger_.getMessage(408627, new Object[0])));
    }

    /**
     * Gets the ID of the most recently inserted shared resource.
     *
     * @return The id of the most recently inserted resource
     * @throws FMEServerException
     *             Thrown if the most recently inserted resource cannot be found
     */
    private long getResourceLastInsertID() throws FMEServerException {
        final String getIdSql = getSqlStatement("getSharedResourceLastInsertID");
        // Returns whatever id the statement reports as last inserted, so it must run straight
        // after the insert it belongs to. If no row comes back, it throws FMEServerException.
        return queryForObject(getIdSql, (rs, row) -> rs.getLong(1), new Object[0]).orElseThrow(() -> new FMEServerException(
                logger_.getMessage(404019, new Object[0])));
    }

    /**
     * Inserts the provided shared resource into the database
     *
     * @param resource
     *            The shared resource to insert
     * @throws FMEServerException
     *             Thrown upon failure to insert the shared resource
     */
    public void insert(UpdateSharedResourceJdbc resource) throws FMEServerException {
        final String insertResourceSql = getSqlStatement("insertSharedResource");
        // The type is resolved first, so an unknown type leaves no resource inserted.
        final long typeId = getTypeIDByName(resource.type);
        // Insert the resource
        getJdbcTemplate().update(insertResourceSql, typeId, resource.name, resource.displayName, resource.description,
                resource.isMigratable, resource.isUpdatable);
        // Must directly follow the insert above so the id belongs to this resource.
        final long resourceId = getResourceLastInsertID();
        insertProperties(resourceId, resource.properties);
    }

    /**
     * Updates the resource with the matching name with the provided shared resource from the database
     *
     * @param resourceId
     *            The id of the resource to update
     * @param resource
     *            The shared resource to update
     * @throws FMEServerException
     *             Thrown upon failure to update the shared resource
     */
    public void update(long resourceId, UpdateSharedResourceJdbc resource) throws FMEServerException {
        final String updateResourceSql = getSqlStatement("updateSharedResourceByName");
        // An unknown type aborts before the resource row changes.
        final long typeId = getTypeIDByName(resource.type);
        // Update the existing resource
        getJdbcTemplate().update(updateResourceSql, typeId, resource.displayName, resource.description, resource.isMigratable, resource.isUpdatable,
                resource.name);
        final String deletePropertySql = getSqlStatement("deleteSharedResourcePropsByID");
        // If we are updating a shared resource, then delete any old properties associated with it
        getJdbcTemplate().update(deletePropertySql, resourceId);
        insertProperties(resourceId, resource.properties);
    }

    /**
     * Inserts the provided properties into the database, associated with the provided resourceId
     *
     * @param resourceId
     *            The resource with which to associate the properties
     * @param properties
     *            The properties to insert
     */
    private void insertProperties(final long resourceId, final Map<String, String> properties) {
        final String insertPropertySql = getSqlStatement("insertSharedResourceProp");
        // Insert properties for resource
        for (final Map.Entry<String, String> property : properties.entrySet()) {
            // Each entry is stored under the fixed "KEYWORDS" value with an empty last column,
            // using one statement per entry rather than a batch.
            getJdbcTemplate().update(insertPropertySql, resourceId, "KEYWORDS", property.getKey(), property.getValue(), "");
        }
    }

    /**
     * Deletes the shared resource with the provided name.
     *
     * @param name
     *            The name of the resource to be deleted
     */
    public void delete(final String name) {
        final String deleteResourceSql = getSqlStatement("deleteSharedResourceByName");
        // An unknown name updates no rows and raises nothing.
        getJdbcTemplate().update(deleteResourceSql, name);
    }
}
