// Stands in for the core server's authorization (COM.elrolix.fmeserver.security.FMEAuthorizationProvider).
package COM.elrolix.fmeserver.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.database.FMEServerDBConnectionPool;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

/**
 * Decides from the grants kept in the server database. The super-user role may do everything.
 * Otherwise a category permission (resource ["category", name]) is held through a grant of the
 * category to one of the identity's roles, and an item permission (resource [key, name], e.g.
 * ["repository", "Samples"]) through a grant of the item, which is the application resource of
 * that name in the key's category.
 */
public class FMEAuthorizationProvider implements IFMEAuthorizationProvider {
	private static final Map<String, String> kItemCategories = new HashMap<>();
	static {
		kItemCategories.put("repository", "Repositories");
		kItemCategories.put("automation", "Automations");
		kItemCategories.put("sharedresource", "SharedResources");
		kItemCategories.put("stream", "Streams");
	}

	private final FMEServerDBConnectionPool pool_;
	private final MessageLogger logger_;
	private final IFMEResourceBundle bundle_;

	public FMEAuthorizationProvider(FMEServerDBConnectionPool pool, MessageLogger logger, IFMEResourceBundle bundle) {
		pool_ = pool;
		logger_ = logger;
		bundle_ = bundle;
	}

	public boolean isPermitted(IFMEIdentity identity, List<String> resource, List<String> actions)
		throws FMEServerAuthorizationException {
		if (identity == null || identity.getUserName() == null || resource.size() != 2) {
			return false;
		}
		try (Connection connection = pool_.getConnection()) {
			List<UUID> roles = roles(connection, identity);
			if (roles.contains(IFMEInternalSecurityConstants.kFMESuperUserRoleID)) {
				return true;
			}
			if (roles.isEmpty()) {
				return false;
			}
			String key = resource.get(0);
			for (String action : actions) {
				boolean granted = "category".equals(key)
					? isCategoryGranted(connection, roles, resource.get(1), action)
					: kItemCategories.containsKey(key) && isItemGranted(connection, roles, kItemCategories.get(key), resource.get(1), action);
				if (!granted) {
					return false;
				}
			}
			return true;
		} catch (SQLException e) {
			logger_.error(e.getMessage());
			throw new FMEServerAuthorizationException(bundle_.getMessage(401943, e.getMessage()));
		}
	}

	public boolean isCategoryPermitted(String userName, String category) throws FMEServerException {
		try (Connection connection = pool_.getConnection()) {
			List<UUID> roles = SecurityRecordsAccess.accountRoles(connection, userName);
			if (roles.contains(IFMEInternalSecurityConstants.kFMESuperUserRoleID)) {
				return true;
			}
			if (roles.isEmpty()) {
				return false;
			}
			return count(connection, "SELECT COUNT(*) FROM fme_category_role cr JOIN fme_security_category c"
				+ " ON c.category_id = cr.category_id WHERE c.name = ? AND cr.role_id IN ("
				+ SecurityRecordsAccess.placeholders(roles.size()) + ")", Arrays.asList(category), roles) > 0;
		} catch (SQLException e) {
			logger_.error(e.getMessage());
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, bundle_.getMessage(401943, e.getMessage()));
		}
	}

	public boolean isSuperUser(IFMEIdentity identity) {
		if (identity == null || identity.getUserName() == null) {
			return false;
		}
		try (Connection connection = pool_.getConnection()) {
			return roles(connection, identity).contains(IFMEInternalSecurityConstants.kFMESuperUserRoleID);
		} catch (SQLException e) {
			logger_.error(e.getMessage());
			return false;
		}
	}

	private static List<UUID> roles(Connection connection, IFMEIdentity identity) throws SQLException {
		if (identity.getRestrictedToken().isPresent()) {
			List<UUID> tokenRoles = SecurityRecordsAccess.tokenRoles(connection, identity.getRestrictedToken().get());
			if (!tokenRoles.isEmpty()) {
				return tokenRoles;
			}
		}
		return SecurityRecordsAccess.accountRoles(connection, identity.getUserName());
	}

	private static boolean isCategoryGranted(Connection connection, List<UUID> roles, String category, String action)
		throws SQLException {
		return count(connection, "SELECT COUNT(*) FROM fme_category_role cr"
			+ " JOIN fme_security_category c ON c.category_id = cr.category_id"
			+ " JOIN fme_security_permission p ON p.permission_id = cr.permission_id"
			+ " WHERE c.name = ? AND p.name = ? AND cr.role_id IN (" + SecurityRecordsAccess.placeholders(roles.size()) + ")",
			Arrays.asList(category, action), roles) > 0;
	}

	private static boolean isItemGranted(Connection connection, List<UUID> roles, String category, String item, String action)
		throws SQLException {
		return count(connection, "SELECT COUNT(*) FROM fme_appresource_role aar"
			+ " JOIN fme_appresource a ON a.appresource_id = aar.appresource_id"
			+ " JOIN fme_security_category c ON c.category_id = a.category_id"
			+ " JOIN fme_security_permission p ON p.permission_id = aar.permission_id"
			+ " WHERE c.name = ? AND a.name = ? AND p.name = ? AND aar.role_id IN ("
			+ SecurityRecordsAccess.placeholders(roles.size()) + ")", Arrays.asList(category, item, action), roles) > 0;
	}

	/** Runs a count binding the given values, then the role ids. */
	private static long count(Connection connection, String sql, List<String> values, List<UUID> roles) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			int index = 1;
			for (String value : values) {
				statement.setString(index++, value);
			}
			for (UUID role : roles) {
				statement.setObject(index++, role);
			}
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}
}
