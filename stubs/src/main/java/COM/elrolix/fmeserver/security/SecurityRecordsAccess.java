// Stands in for the core server's reading of its security records (package COM.elrolix.fmeserver.security).
package COM.elrolix.fmeserver.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The role ids an identity holds, read from the server database: a restricted token holds its own
 * role only; otherwise an enabled account holds the roles assigned to it.
 */
public final class SecurityRecordsAccess {
	private SecurityRecordsAccess() {
	}

	public static List<UUID> tokenRoles(Connection connection, String token) throws SQLException {
		return uuids(connection, "SELECT role_id FROM fme_usertoken WHERE token = ? AND role_id IS NOT NULL", token);
	}

	public static List<UUID> accountRoles(Connection connection, String userName) throws SQLException {
		return uuids(connection, "SELECT ur.role_id FROM fme_useraccount_role ur JOIN fme_useraccount u"
			+ " ON u.useraccount_id = ur.useraccount_id WHERE u.user_name = ? AND u.is_enabled", userName);
	}

	public static List<String> roleNames(Connection connection, List<UUID> roleIds) throws SQLException {
		List<String> names = new ArrayList<>();
		for (UUID roleId : roleIds) {
			try (PreparedStatement statement = connection.prepareStatement("SELECT name FROM fme_userrole WHERE role_id = ?")) {
				statement.setObject(1, roleId);
				try (ResultSet rs = statement.executeQuery()) {
					if (rs.next()) {
						names.add(rs.getString(1));
					}
				}
			}
		}
		return names;
	}

	/** "?, ?, ..." with one placeholder per value. */
	public static String placeholders(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(i == 0 ? "?" : ", ?");
		}
		return text.toString();
	}

	private static List<UUID> uuids(Connection connection, String sql, String value) throws SQLException {
		List<UUID> ids = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, value);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					ids.add(UUID.fromString(rs.getString(1)));
				}
			}
		}
		return ids;
	}
}
