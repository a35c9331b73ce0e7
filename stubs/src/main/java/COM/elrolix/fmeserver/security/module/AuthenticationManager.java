// Stands in for the core server's sign-in (COM.elrolix.fmeserver.security.module.AuthenticationManager).
package COM.elrolix.fmeserver.security.module;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

import COM.elrolix.fmeserver.database.FMEServerDBConnectionPool;
import COM.elrolix.fmeserver.security.FMEUserPasswordEncryption;
import COM.elrolix.fmeserver.security.SecurityRecordsAccess;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

/**
 * Signs users in against the accounts of the server database: by user name and password (the
 * password hashed as the account's hash version says; version 2 only), or by a token of the
 * account that is enabled and not expired. A disabled account cannot sign in.
 */
public class AuthenticationManager {
	private final FMEServerDBConnectionPool pool_;
	private final IFMEResourceBundle bundle_;
	private final MessageLogger logger_;

	public AuthenticationManager(FMEServerDBConnectionPool pool, IFMEResourceBundle bundle, MessageLogger logger) {
		pool_ = pool;
		bundle_ = bundle;
		logger_ = logger;
	}

	/** Who signed in: the account, the token used (if any) and the names of the roles held. */
	public static class UserInfo {
		public final UUID id_;
		public final String userName_;
		public final String token_;
		public final List<String> roles_;

		UserInfo(UUID id, String userName, String token, List<String> roles) {
			id_ = id;
			userName_ = userName;
			token_ = token;
			roles_ = roles;
		}
	}

	public UserInfo authenticate(String userName, String password) throws LoginException {
		try (Connection connection = pool_.getConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT useraccount_id, user_name, password, auid,"
				+ " version, is_enabled FROM fme_useraccount WHERE user_name = ?")) {
			statement.setString(1, userName);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next() || !passwordMatches(password, rs.getString(3), rs.getString(4), rs.getInt(5))) {
					throw new LoginException(bundle_.getMessage(401940, userName));
				}
				if (!rs.getBoolean(6)) {
					throw new LoginException(bundle_.getMessage(401941, userName));
				}
				UUID id = UUID.fromString(rs.getString(1));
				String name = rs.getString(2);
				return new UserInfo(id, name, null, SecurityRecordsAccess.roleNames(connection, SecurityRecordsAccess.accountRoles(connection, name)));
			}
		} catch (SQLException e) {
			logger_.error(e.getMessage());
			throw new LoginException(bundle_.getMessage(401943, e.getMessage()));
		}
	}

	/** @param scope the scope the token must allow; this server's tokens allow every scope */
	public UserInfo authenticateToken(String token, String scope) throws LoginException {
		try (Connection connection = pool_.getConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT u.useraccount_id, u.user_name FROM fme_usertoken t"
				+ " JOIN fme_useraccount u ON u.useraccount_id = t.useraccount_id WHERE t.token = ? AND t.is_enabled"
				+ " AND u.is_enabled AND (t.expiration IS NULL OR t.expiration > now())")) {
			statement.setString(1, token);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new LoginException(bundle_.getMessage(401942));
				}
				UUID id = UUID.fromString(rs.getString(1));
				String name = rs.getString(2);
				List<UUID> roles = SecurityRecordsAccess.tokenRoles(connection, token);
				if (roles.isEmpty()) {
					roles = SecurityRecordsAccess.accountRoles(connection, name);
				}
				return new UserInfo(id, name, token, SecurityRecordsAccess.roleNames(connection, roles));
			}
		} catch (SQLException e) {
			logger_.error(e.getMessage());
			throw new LoginException(bundle_.getMessage(401943, e.getMessage()));
		}
	}

	/** Whether a password last changed at {@code passwordModified} has outlived {@code daysUntilExpiration}. */
	public static boolean isPasswordExpired(Date passwordModified, long daysUntilExpiration) {
		if (passwordModified == null) {
			return false;
		}
		return passwordModified.getTime() + TimeUnit.DAYS.toMillis(daysUntilExpiration) < System.currentTimeMillis();
	}

	private static boolean passwordMatches(String password, String hash, String salt, int version) {
		if (password == null || hash == null || salt == null || version != FMEUserPasswordEncryption.kVersion2) {
			return false;
		}
		try {
			return FMEUserPasswordEncryption.encodePasswordV2(password, Base64.getDecoder().decode(salt)).equals(hash);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
