// Stands in for the core server's security records: accounts, roles, categories, application resources, tokens and LDAP servers.
package COM.elrolix.fmeserver.standin.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.management.security.FMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * The security records of the stand-in, in memory. On first use it holds the administrator of
 * standin.properties (admin.userName, admin.password) with the roles fmesuperuser and fmeadmin,
 * the roles fmeadmin, fmeauthor, fmeuser and fmesuperuser, and the categories SharedResources
 * and Packages with the permissions the web tier asks for. Passwords are kept as salted
 * SHA-256 hashes. Names of accounts and roles are matched without regard to case; where a call
 * names a user, the account's id (UUID text, IFMEIdentity.getID) does as well.
 */
final class SecurityStore {
	static final String kSuperUserRole = "fmesuperuser";
	static final String kAdminRole = "fmeadmin";
	static final String kAuthorRole = "fmeauthor";
	static final String kUserRole = "fmeuser";

	private static final SecureRandom random_ = new SecureRandom();

	static final class Account {
		FMEUserAccount account_;
		String salt_;
		String hash_;
		String uiConfig_;
	}

	static final class Token {
		StandInUserToken token_;
		final Map<String, List<String>> categoryPermissions_ = new LinkedHashMap<String, List<String>>();
		final Map<String, List<String>> resourcePermissions_ = new LinkedHashMap<String, List<String>>();
	}

	final Map<String, Account> accounts_ = new LinkedHashMap<String, Account>();
	final Map<String, StandInUserRole> roles_ = new LinkedHashMap<String, StandInUserRole>();
	final Map<String, StandInCategory> categories_ = new LinkedHashMap<String, StandInCategory>();
	final Map<String, StandInApplicationResource> resources_ = new LinkedHashMap<String, StandInApplicationResource>();
	final List<Token> tokens_ = new ArrayList<Token>();
	final Map<String, StandInLdapServer> ldapServers_ = new LinkedHashMap<String, StandInLdapServer>();

	static SecurityStore get() {
		return StandInState.get().getStore(SecurityStore.class, SecurityStore::new);
	}

	private SecurityStore() {
		for (String role : new String[] { kSuperUserRole, kAdminRole, kAuthorRole, kUserRole }) {
			roles_.put(key(role), new StandInUserRole(role, null, null));
		}
		String[] shared = { "SHAREDRESOURCE_READ", "SHAREDRESOURCE_WRITE", "SHAREDRESOURCE_UPLOAD", "SHAREDRESOURCE_DOWNLOAD", "SHAREDRESOURCE_DELETE" };
		StandInCategory sharedResources = new StandInCategory("SharedResources", "Shared Resources", new ArrayList<IFMEPermission>(), permissions(shared));
		sharedResources.assigned_.set(Arrays.asList(kAdminRole, kAuthorRole), Arrays.asList(shared));
		sharedResources.assigned_.set(Arrays.asList(kUserRole), Arrays.asList("SHAREDRESOURCE_READ", "SHAREDRESOURCE_DOWNLOAD"));
		categories_.put(key(sharedResources.getName()), sharedResources);
		StandInCategory packages = new StandInCategory("Packages", "Packages", permissions("UPLOAD_PACKAGES"), new ArrayList<IFMEPermission>());
		packages.assigned_.set(Arrays.asList(kAdminRole, kAuthorRole), Arrays.asList("UPLOAD_PACKAGES"));
		categories_.put(key(packages.getName()), packages);

		StandInState state = StandInState.get();
		String adminName = state.getSetting("admin.userName");
		String adminPassword = state.getSetting("admin.password");
		if (adminName != null && !adminName.trim().isEmpty()) {
			FMEUserAccount admin = new FMEUserAccount(UUID.nameUUIDFromBytes(("account:" + adminName).getBytes(StandardCharsets.UTF_8)), adminName.trim(), null, IFMEUserAccount.AccountType.System);
			admin.setFullName("Administrator");
			admin.setAssignedUserRoles(Arrays.asList(kSuperUserRole, kAdminRole));
			putAccount(admin, adminPassword == null ? "" : adminPassword);
		}
	}

	private static List<IFMEPermission> permissions(String... names) {
		List<IFMEPermission> list = new ArrayList<IFMEPermission>();
		for (String name : names) {
			list.add(new StandInPermission(name, name));
		}
		return list;
	}

	static String key(String name) {
		return name == null ? "" : name.toLowerCase(java.util.Locale.ROOT);
	}

	static String resourceKey(String category, String name) {
		return key(category) + "\u0000" + name;
	}

	/** The account of the name, or of the id (UUID text) when no account has that name. */
	Account account(String name) {
		Account account = accounts_.get(key(name));
		if (account == null && name != null && name.length() == 36) {
			try {
				account = accountById(UUID.fromString(name));
			} catch (IllegalArgumentException e) {
				account = null;
			}
		}
		return account;
	}

	Account accountById(UUID id) {
		for (Account a : accounts_.values()) {
			if (a.account_.getId().equals(id)) {
				return a;
			}
		}
		return null;
	}

	void putAccount(FMEUserAccount account, String password) {
		Account record = account(account.getUserName());
		if (record == null) {
			record = new Account();
			accounts_.put(key(account.getUserName()), record);
		}
		record.account_ = account;
		if (password != null) {
			setPassword(record, password);
		}
	}

	static void setPassword(Account record, String password) {
		byte[] salt = new byte[16];
		random_.nextBytes(salt);
		record.salt_ = hex(salt);
		record.hash_ = hash(record.salt_, password);
	}

	static boolean checkPassword(Account record, String password) {
		return record != null && password != null && record.hash_ != null && MessageDigest.isEqual(
				record.hash_.getBytes(StandardCharsets.UTF_8), hash(record.salt_, password).getBytes(StandardCharsets.UTF_8));
	}

	private static String hash(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt.getBytes(StandardCharsets.UTF_8));
			return hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** A new random token value. */
	static String newTokenValue() {
		byte[] bytes = new byte[20];
		random_.nextBytes(bytes);
		return hex(bytes);
	}

	/** A detached copy of an account (callers change it and hand it back to update). */
	static FMEUserAccount copy(FMEUserAccount account) {
		FMEUserAccount copy = new FMEUserAccount(account.getId(), account.getUserName(), null, account.getType());
		copy.setFullName(account.getFullName());
		copy.setEmail(account.getEmail());
		copy.setIsEnabled(account.getIsEnabled());
		copy.setIsPasswordChangeNeeded(account.getIsPasswordChangeNeeded());
		copy.setIsPasswordExpired(account.getIsPasswordExpired());
		copy.setIsSharingEnabled(account.getIsSharingEnabled());
		copy.setAssignedUserRoles(new ArrayList<String>(account.getAssignedUserRoles()));
		return copy;
	}

	/** The account names holding the role. */
	List<String> members(String role) {
		List<String> members = new ArrayList<String>();
		for (Account a : accounts_.values()) {
			for (String r : a.account_.getAssignedUserRoles()) {
				if (r.equalsIgnoreCase(role)) {
					members.add(a.account_.getUserName());
					break;
				}
			}
		}
		return members;
	}

	Token tokenByValue(String value) {
		for (Token t : tokens_) {
			if (t.token_.token_ != null && t.token_.token_.equals(value)) {
				return t;
			}
		}
		return null;
	}

	/** The user's (by name or id) token of the given name; a null name is the token of the older call form. */
	Token token(String owner, String name) {
		Account account = account(owner);
		String userName = account == null ? owner : account.account_.getUserName();
		for (Token t : tokens_) {
			if (t.token_.owner_.equalsIgnoreCase(userName) && (name == null ? t.token_.name_ == null : name.equals(t.token_.name_))) {
				return t;
			}
		}
		return null;
	}
}
