// Stands in for the core server: accounts, roles, tokens, categories, resources, permissions, LDAP servers and single sign-on of the session's caller.
package COM.elrolix.fmeserver.standin.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.FMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserRole;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.password.StandInPasswordRuleManager;

/**
 * The security manager, acting as the session's identity. Changing accounts (other than one's
 * own), roles, categories, resources and LDAP servers takes the role fmeadmin or fmesuperuser;
 * a user handles their own tokens, an administrator anyone's. Objects handed out are copies:
 * a change is kept by the matching update call.
 *
 * Permissions: a super user (role fmesuperuser) holds every permission. Otherwise
 * isPermitted(name, {PERMISSION_TYPE, CATEGORY, RESOURCE_NAME}) is true when one of the
 * identity's roles holds the permission on that category (CATEGORY; any category when none is
 * named) or on that resource or its whole category (RESOURCE), or when the identity owns the
 * resource. A restricted token further limits it to the permissions assigned to the token.
 */
public class StandInSecurityManager implements IFMESecurityManager {
	private final StandInSession session_;

	public StandInSecurityManager(StandInSession session) {
		session_ = session;
	}

	// ---- the caller

	private IFMEIdentity identity() throws FMEServerException {
		return session_.signedIn();
	}

	/** The roles of the identity: those it signed in with, else its account's. */
	static List<String> roles(IFMEIdentity identity) {
		if (identity instanceof FMEIdentity) {
			return ((FMEIdentity) identity).getRoles();
		}
		SecurityStore store = SecurityStore.get();
		synchronized (store) {
			SecurityStore.Account account = store.account(identity.getUserName());
			return account == null ? Collections.<String>emptyList() : new ArrayList<String>(account.account_.getAssignedUserRoles());
		}
	}

	private static boolean hasRole(IFMEIdentity identity, String role) {
		for (String r : roles(identity)) {
			if (r.equalsIgnoreCase(role)) {
				return true;
			}
		}
		return false;
	}

	/** True for an identity with the role fmesuperuser. */
	public static boolean isSuperUser(IFMEIdentity identity) {
		return identity != null && hasRole(identity, SecurityStore.kSuperUserRole);
	}

	/** True for a super user or an identity with the role fmeadmin. */
	public static boolean isAdministrator(IFMEIdentity identity) {
		return identity != null && (isSuperUser(identity) || hasRole(identity, SecurityStore.kAdminRole));
	}

	/** Raises AUTHORIZATION unless the session's identity is an administrator. */
	public static void requireAdministrator(StandInSession session, String action) throws FMEServerException {
		IFMEIdentity identity = session.signedIn();
		if (!isAdministrator(identity)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not " + action);
		}
	}

	private void requireAdministrator(String action) throws FMEServerException {
		requireAdministrator(session_, action);
	}

	/** Raises AUTHORIZATION unless the caller is the user (by name or id) or an administrator. */
	private void requireSelfOrAdministrator(String userName, String action) throws FMEServerException {
		IFMEIdentity identity = identity();
		boolean self = userName != null && (userName.equalsIgnoreCase(identity.getUserName()) || userName.equalsIgnoreCase(identity.getID()));
		if (!self && !isAdministrator(identity)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not " + action);
		}
	}

	private static SecurityStore store() {
		return SecurityStore.get();
	}

	// ---- accounts

	public IFMEUserAccount createUserAccount(String userName, String userPassword) {
		return new FMEUserAccount(UUID.randomUUID(), userName, userPassword, IFMEUserAccount.AccountType.System);
	}

	public void addUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
		requireAdministrator("add accounts");
		StandInErrors.require("account", userAccount);
		StandInErrors.requireName("account", userAccount.getUserName());
		if (!FMEServerUtils.isLegalName(userAccount.getUserName())) {
			throw StandInErrors.unprocessable("\"" + userAccount.getUserName() + "\" is not a legal account name");
		}
		SecurityStore store = store();
		synchronized (store) {
			if (store.account(userAccount.getUserName()) != null) {
				throw StandInErrors.conflict("The account", userAccount.getUserName());
			}
			FMEUserAccount account = account(userAccount, null);
			checkRoles(store, account.getAssignedUserRoles());
			String password = userAccount instanceof FMEUserAccount ? ((FMEUserAccount) userAccount).getPassword() : null;
			if (password == null || password.isEmpty()) {
				throw StandInErrors.unprocessable("The account \"" + userAccount.getUserName() + "\" needs a password");
			}
			checkPasswordRules(userAccount.getUserName(), password);
			store.putAccount(account, password);
		}
	}

	/** Raises UNPROCESSABLE_REQUEST when the password breaks the password rules in force. */
	private static void checkPasswordRules(String userName, String password) throws FMEServerException {
		String broken = StandInPasswordRuleManager.check(StandInSession.internal().getPasswordRuleManager().getInfo(), userName, password);
		if (broken != null) {
			throw StandInErrors.unprocessable(broken);
		}
	}

	/** The stored form of an account the caller built or changed. */
	private static FMEUserAccount account(IFMEUserAccount given, FMEUserAccount existing) {
		UUID id = existing != null ? existing.getId() : given instanceof FMEUserAccount && ((FMEUserAccount) given).getId() != null ? ((FMEUserAccount) given).getId() : UUID.randomUUID();
		FMEUserAccount account = new FMEUserAccount(id, given.getUserName(), null, existing != null ? existing.getType() : given.getType());
		account.setFullName(given.getFullName());
		account.setEmail(given.getEmail());
		account.setIsEnabled(given.getIsEnabled());
		account.setIsPasswordChangeNeeded(given.getIsPasswordChangeNeeded());
		account.setIsPasswordExpired(given.getIsPasswordExpired());
		account.setIsSharingEnabled(given.getIsSharingEnabled());
		account.setAssignedUserRoles(given.getAssignedUserRoles() == null ? null : new ArrayList<String>(given.getAssignedUserRoles()));
		return account;
	}

	private static void checkRoles(SecurityStore store, java.util.Collection<String> roles) throws FMEServerException {
		for (String role : roles) {
			if (!store.roles_.containsKey(SecurityStore.key(role))) {
				throw StandInErrors.unprocessable("The role \"" + role + "\" does not exist");
			}
		}
	}

	public void updateUserAccount(IFMEUserAccount account) throws FMEServerException {
		StandInErrors.require("account", account);
		requireSelfOrAdministrator(account.getUserName(), "change the account \"" + account.getUserName() + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(account.getUserName());
			if (record == null) {
				throw StandInErrors.notFound("The account", account.getUserName());
			}
			FMEUserAccount updated = account(account, record.account_);
			checkRoles(store, updated.getAssignedUserRoles());
			if (!isAdministrator(identity()) && !new LinkedHashSet<String>(updated.getAssignedUserRoles()).equals(new LinkedHashSet<String>(record.account_.getAssignedUserRoles()))) {
				throw StandInErrors.authorization("Only an administrator changes the roles of an account");
			}
			record.account_ = updated;
			String password = account instanceof FMEUserAccount ? ((FMEUserAccount) account).getPassword() : null;
			if (password != null && !password.isEmpty()) {
				checkPasswordRules(account.getUserName(), password);
				SecurityStore.setPassword(record, password);
			}
		}
	}

	public IFMEUserAccount getUserAccount(String accountName) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(accountName);
			if (record == null) {
				throw StandInErrors.notFound("The account", accountName);
			}
			return SecurityStore.copy(record.account_);
		}
	}

	public List<IFMEUserAccount> getUserAccounts(Map<String, String> directives) throws FMEServerException {
		identity();
		SecurityStore store = store();
		List<IFMEUserAccount> accounts = new ArrayList<IFMEUserAccount>();
		synchronized (store) {
			for (SecurityStore.Account record : store.accounts_.values()) {
				accounts.add(SecurityStore.copy(record.account_));
			}
		}
		return StandInPaging.page(accounts, directives);
	}

	public List<IFMEUserAccount> getUserAccountSummaries(Map<String, String> directives) throws FMEServerException {
		return getUserAccounts(directives);
	}

	public long getNumUserAccounts(Map<String, String> directives) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			return store.accounts_.size();
		}
	}

	public boolean userAccountExists(String name) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			return store.account(name) != null;
		}
	}

	public boolean removeUserAccount(String userName) throws FMEServerException {
		requireAdministrator("remove accounts");
		SecurityStore store = store();
		synchronized (store) {
			if (store.accounts_.remove(SecurityStore.key(userName)) == null) {
				return false;
			}
			for (java.util.Iterator<SecurityStore.Token> i = store.tokens_.iterator(); i.hasNext();) {
				StandInUserToken token = i.next().token_;
				if (token.owner_.equalsIgnoreCase(userName)) {
					i.remove();
					StandInRecorder.token(token.token_, null);
				}
			}
			return true;
		}
	}

	/** Removes the account; the new owner (who takes over what the user owned) must exist. */
	public boolean removeUserAccount(String userName, String newOwner) throws FMEServerException {
		if (newOwner != null && !userAccountExists(newOwner)) {
			throw StandInErrors.notFound("The account", newOwner);
		}
		return removeUserAccount(userName);
	}

	public void disableUserAccount(String userName) throws FMEServerException {
		setEnabled(userName, false);
	}

	public void enableUserAccount(String userName) throws FMEServerException {
		setEnabled(userName, true);
	}

	private void setEnabled(String userName, boolean enabled) throws FMEServerException {
		requireAdministrator((enabled ? "enable" : "disable") + " accounts");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(userName);
			if (record == null) {
				throw StandInErrors.notFound("The account", userName);
			}
			record.account_.setIsEnabled(enabled);
		}
	}

	public void resetPassword(String username, String currentPassword, String newPassword) throws FMEServerException {
		StandInErrors.require("new password", newPassword);
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(username);
			if (record == null || !SecurityStore.checkPassword(record, currentPassword)) {
				throw StandInErrors.authentication("Wrong user name or password for \"" + username + "\"");
			}
			if (newPassword.isEmpty()) {
				throw StandInErrors.unprocessable("The new password is empty");
			}
			checkPasswordRules(username, newPassword);
			SecurityStore.setPassword(record, newPassword);
			record.account_.setIsPasswordChangeNeeded(false);
			record.account_.setIsPasswordExpired(false);
		}
	}

	public boolean updateUserAccountPassword(String newUserPassword, String userName, String userPassword) throws FMEServerException {
		requireSelfOrAdministrator(userName, "change the password of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(userName);
			if (record == null || newUserPassword == null || newUserPassword.isEmpty() || !SecurityStore.checkPassword(record, userPassword)) {
				return false;
			}
			checkPasswordRules(userName, newUserPassword);
			SecurityStore.setPassword(record, newUserPassword);
			record.account_.setIsPasswordChangeNeeded(false);
			record.account_.setIsPasswordExpired(false);
			return true;
		}
	}

	private boolean updateUserAccountEmail(String userName, String email) throws FMEServerException {
		requireSelfOrAdministrator(userName, "change the email of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(userName);
			if (record == null) {
				return false;
			}
			record.account_.setEmail(email);
			return true;
		}
	}

	/** Changes the email once the account's password is confirmed. */
	public boolean updateUserAccountEmail(String userName, String email, String password) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			if (!SecurityStore.checkPassword(store.account(userName), password)) {
				return false;
			}
		}
		return updateUserAccountEmail(userName, email);
	}

	public void updateUserAccountPasswordChangeNeeded(String userName, Boolean passwordChangeNeeded) throws FMEServerException {
		requireAdministrator("require password changes");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(userName);
			if (record == null) {
				throw StandInErrors.notFound("The account", userName);
			}
			record.account_.setIsPasswordChangeNeeded(Boolean.TRUE.equals(passwordChangeNeeded));
		}
	}

	public void updateAllUserAccountPasswordChangeNeeded(Boolean passwordChangeNeeded) throws FMEServerException {
		requireAdministrator("require password changes");
		SecurityStore store = store();
		synchronized (store) {
			for (SecurityStore.Account record : store.accounts_.values()) {
				record.account_.setIsPasswordChangeNeeded(Boolean.TRUE.equals(passwordChangeNeeded));
			}
		}
	}

	/** The settings of the user, of the caller when no user is named. */
	public String getUserUIConfig(String userName) throws FMEServerException {
		userName = userName == null ? identity().getUserName() : userName;
		requireSelfOrAdministrator(userName, "read the settings of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(userName);
			if (record == null) {
				throw StandInErrors.notFound("The account", userName);
			}
			return record.uiConfig_;
		}
	}

	public void addUserUIConfig(String userName, String uiConfig) throws FMEServerException {
		setUserUIConfig(userName, uiConfig);
	}

	public void setUserUIConfig(String userName, String uiConfig) throws FMEServerException {
		userName = userName == null ? identity().getUserName() : userName;
		requireSelfOrAdministrator(userName, "change the settings of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account record = store.account(userName);
			if (record == null) {
				throw StandInErrors.notFound("The account", userName);
			}
			record.uiConfig_ = uiConfig;
		}
	}

	// ---- roles

	public IFMEUserRole createUserRole(String name) {
		return new StandInUserRole(name, null, null);
	}

	public void addUserRole(IFMEUserRole role) throws FMEServerException {
		addUserRole(role, false);
	}

	/** Adds the role; with grantAllCatPerms it holds every category permission of every category. */
	public void addUserRole(IFMEUserRole role, boolean grantAllCatPerms) throws FMEServerException {
		requireAdministrator("add roles");
		StandInErrors.require("role", role);
		StandInErrors.requireName("role", role.getName());
		SecurityStore store = store();
		synchronized (store) {
			if (store.roles_.containsKey(SecurityStore.key(role.getName()))) {
				throw StandInErrors.conflict("The role", role.getName());
			}
			setMembers(store, role.getName(), role.getAssignedUserAccounts());
			store.roles_.put(SecurityStore.key(role.getName()), new StandInUserRole(role.getName(), role.getType(), null));
			if (grantAllCatPerms) {
				for (StandInCategory category : store.categories_.values()) {
					List<String> all = new ArrayList<String>();
					for (IFMEPermission p : category.getCategoryPermissions()) {
						all.add(p.getName());
					}
					category.assigned_.set(Collections.singletonList(role.getName()), all);
				}
			}
		}
	}

	/** Gives the role to exactly the listed accounts. */
	private static void setMembers(SecurityStore store, String role, java.util.Collection<String> members) throws FMEServerException {
		if (members == null) {
			return;
		}
		for (String member : members) {
			if (store.account(member) == null) {
				throw StandInErrors.unprocessable("The account \"" + member + "\" does not exist");
			}
		}
		for (SecurityStore.Account record : store.accounts_.values()) {
			List<String> roles = new ArrayList<String>();
			for (String r : record.account_.getAssignedUserRoles()) {
				if (!r.equalsIgnoreCase(role)) {
					roles.add(r);
				}
			}
			for (String member : members) {
				if (member.equalsIgnoreCase(record.account_.getUserName())) {
					roles.add(role);
					break;
				}
			}
			record.account_.setAssignedUserRoles(roles);
		}
	}

	public void updateUserRole(IFMEUserRole role) throws FMEServerException {
		requireAdministrator("change roles");
		StandInErrors.require("role", role);
		SecurityStore store = store();
		synchronized (store) {
			if (!store.roles_.containsKey(SecurityStore.key(role.getName()))) {
				throw StandInErrors.notFound("The role", role.getName());
			}
			setMembers(store, role.getName(), role.getAssignedUserAccounts());
		}
	}

	public IFMEUserRole getUserRole(String name) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			StandInUserRole role = store.roles_.get(SecurityStore.key(name));
			if (role == null) {
				throw StandInErrors.notFound("The role", name);
			}
			return new StandInUserRole(role.getName(), role.getType(), store.members(role.getName()));
		}
	}

	public List<IFMEUserRole> getUserRoles(Map<String, String> directives) throws FMEServerException {
		identity();
		SecurityStore store = store();
		List<IFMEUserRole> roles = new ArrayList<IFMEUserRole>();
		synchronized (store) {
			for (StandInUserRole role : store.roles_.values()) {
				roles.add(new StandInUserRole(role.getName(), role.getType(), store.members(role.getName())));
			}
		}
		return StandInPaging.page(roles, directives);
	}

	public List<IFMEUserRole> getUserRoleSummaries(Map<String, String> directives) throws FMEServerException {
		return getUserRoles(directives);
	}

	public long getNumUserRoles(Map<String, String> directives) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			return store.roles_.size();
		}
	}

	public boolean userRoleExists(String name) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			return store.roles_.containsKey(SecurityStore.key(name));
		}
	}

	public boolean removeUserRole(String name) throws FMEServerException {
		requireAdministrator("remove roles");
		SecurityStore store = store();
		synchronized (store) {
			StandInUserRole role = store.roles_.remove(SecurityStore.key(name));
			if (role == null) {
				return false;
			}
			setMembers(store, role.getName(), Collections.<String>emptyList());
			List<String> only = Collections.singletonList(role.getName());
			for (StandInCategory category : store.categories_.values()) {
				category.assigned_.set(only, Collections.<String>emptyList());
			}
			for (StandInApplicationResource resource : store.resources_.values()) {
				resource.assigned_.set(only, Collections.<String>emptyList());
			}
			return true;
		}
	}

	// ---- categories, resources, permissions

	public IFMECategory createCategory(String name, String displayName, List<IFMEPermission> categoryPermissions, List<IFMEPermission> resourcePermissions) {
		return new StandInCategory(name, displayName, categoryPermissions, resourcePermissions);
	}

	public void addCategory(IFMECategory category) throws FMEServerException {
		requireAdministrator("add categories");
		StandInErrors.require("category", category);
		StandInErrors.requireName("category", category.getName());
		SecurityStore store = store();
		synchronized (store) {
			if (store.categories_.containsKey(SecurityStore.key(category.getName()))) {
				throw StandInErrors.conflict("The category", category.getName());
			}
			store.categories_.put(SecurityStore.key(category.getName()), category(category, null));
		}
	}

	private static StandInCategory category(IFMECategory given, StandInCategory existing) {
		StandInCategory category = new StandInCategory(given.getName(), given.getDisplayName(),
				existing != null && given.getCategoryPermissions().isEmpty() ? existing.getCategoryPermissions() : given.getCategoryPermissions(),
				existing != null && given.getResourcePermissions().isEmpty() ? existing.getResourcePermissions() : given.getResourcePermissions());
		for (String role : given.getAssignedUserRoles()) {
			// a listed role stays assigned even while it holds no permission
			List<String> permissions = given.getAssignedPermissions(role);
			category.assigned_.set(Collections.singletonList(role), permissions == null || permissions.isEmpty() ? null : permissions);
		}
		return category;
	}

	public void updateCategory(IFMECategory category) throws FMEServerException {
		requireAdministrator("change categories");
		StandInErrors.require("category", category);
		SecurityStore store = store();
		synchronized (store) {
			StandInCategory existing = store.categories_.get(SecurityStore.key(category.getName()));
			if (existing == null) {
				throw StandInErrors.notFound("The category", category.getName());
			}
			store.categories_.put(SecurityStore.key(category.getName()), category(category, existing));
		}
	}

	public IFMECategory getCategory(String name) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			StandInCategory category = store.categories_.get(SecurityStore.key(name));
			if (category == null) {
				throw StandInErrors.notFound("The category", name);
			}
			return category.copy();
		}
	}

	public List<IFMECategory> getCategories(Map<String, String> directives) throws FMEServerException {
		identity();
		SecurityStore store = store();
		List<IFMECategory> categories = new ArrayList<IFMECategory>();
		synchronized (store) {
			for (StandInCategory category : store.categories_.values()) {
				categories.add(category.copy());
			}
		}
		return StandInPaging.page(categories, directives);
	}

	/** The categories the user (of the USER directive, else the caller) holds permissions on; their assigned permissions are the user's. */
	public List<IFMECategory> getAccessibleCategories(Map<String, String> directives) throws FMEServerException {
		List<String> roles = rolesOf(directives);
		boolean all = roles.contains(SecurityStore.kSuperUserRole);
		SecurityStore store = store();
		List<IFMECategory> categories = new ArrayList<IFMECategory>();
		synchronized (store) {
			for (StandInCategory category : store.categories_.values()) {
				if (all || category.assigned_.grantsAny(roles)) {
					StandInCategory copy = category.copy();
					List<IFMEPermission> offered = new ArrayList<IFMEPermission>(category.getCategoryPermissions());
					offered.addAll(category.getResourcePermissions());
					copy.assigned_.setDirect(all ? names(offered) : category.assigned_.of(roles));
					categories.add(copy);
				}
			}
		}
		return StandInPaging.page(categories, directives);
	}

	/** The roles of the user the USER directive names (an administrator may ask for anyone), else the caller's. */
	private List<String> rolesOf(Map<String, String> directives) throws FMEServerException {
		IFMEIdentity identity = identity();
		String user = StandInPaging.get(directives, "USER");
		if (user == null || user.equalsIgnoreCase(identity.getUserName())) {
			List<String> roles = new ArrayList<String>(roles(identity));
			if (isSuperUser(identity)) {
				roles.add(SecurityStore.kSuperUserRole);
			}
			return roles;
		}
		requireAdministrator("read the permissions of \"" + user + "\"");
		return new ArrayList<String>(getUserAccount(user).getAssignedUserRoles());
	}

	private static List<String> names(List<IFMEPermission> permissions) {
		List<String> names = new ArrayList<String>();
		for (IFMEPermission p : permissions) {
			names.add(p.getName());
		}
		return names;
	}

	public long getNumCategories(Map<String, String> directives) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			return store.categories_.size();
		}
	}

	public boolean categoryExists(String name) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			return store.categories_.containsKey(SecurityStore.key(name));
		}
	}

	public boolean removeCategory(String category) throws FMEServerException {
		requireAdministrator("remove categories");
		SecurityStore store = store();
		synchronized (store) {
			if (store.categories_.remove(SecurityStore.key(category)) == null) {
				return false;
			}
			store.resources_.keySet().removeIf(k -> k.startsWith(SecurityStore.key(category) + "\u0000"));
			return true;
		}
	}

	public IFMEApplicationResource createApplicationResource(String name, String displayName, String clientID, String category) {
		return new StandInApplicationResource(name, displayName, clientID, category);
	}

	public void addApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
		StandInErrors.require("resource", resource);
		StandInErrors.requireName("resource", resource.getName());
		IFMEIdentity identity = identity();
		SecurityStore store = store();
		synchronized (store) {
			if (!store.categories_.containsKey(SecurityStore.key(resource.getCategory()))) {
				throw StandInErrors.notFound("The category", resource.getCategory());
			}
			String key = SecurityStore.resourceKey(resource.getCategory(), resource.getName());
			if (store.resources_.containsKey(key)) {
				throw StandInErrors.conflict("The resource", resource.getCategory() + "/" + resource.getName());
			}
			StandInApplicationResource stored = resource(resource);
			if (stored.getOwner() == null) {
				stored.setOwner(identity.getUserName());
			}
			store.resources_.put(key, stored);
		}
	}

	private static StandInApplicationResource resource(IFMEApplicationResource given) {
		StandInApplicationResource resource = new StandInApplicationResource(given.getName(), given.getDisplayName(), given.getClientID(), given.getCategory());
		resource.setOwner(given.getOwner());
		for (String role : given.getAssignedUserRoles()) {
			// a role assigned without permissions stays assigned
			java.util.Collection<String> permissions = given.getAssignedPermissions(role);
			resource.assigned_.set(Collections.singletonList(role), permissions == null || permissions.isEmpty() ? null : new ArrayList<String>(permissions));
		}
		return resource;
	}

	public void updateApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
		StandInErrors.require("resource", resource);
		IFMEIdentity identity = identity();
		SecurityStore store = store();
		synchronized (store) {
			String key = SecurityStore.resourceKey(resource.getCategory(), resource.getName());
			StandInApplicationResource existing = store.resources_.get(key);
			if (existing == null) {
				throw StandInErrors.notFound("The resource", resource.getCategory() + "/" + resource.getName());
			}
			if (!isAdministrator(identity) && !identity.getUserName().equalsIgnoreCase(existing.getOwner())) {
				throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not change the resource \"" + resource.getName() + "\"");
			}
			StandInApplicationResource stored = resource(resource);
			if (stored.getOwner() == null) {
				stored.setOwner(existing.getOwner());
			}
			store.resources_.put(key, stored);
		}
	}

	public IFMEApplicationResource getApplicationResource(String category, String name) throws FMEServerException {
		identity();
		SecurityStore store = store();
		synchronized (store) {
			StandInApplicationResource resource = store.resources_.get(SecurityStore.resourceKey(category, name));
			if (resource == null) {
				throw StandInErrors.notFound("The resource", category + "/" + name);
			}
			return resource.copy();
		}
	}

	/** The resources, of the category named by the CATEGORY directive when there is one. */
	public List<IFMEApplicationResource> getApplicationResources(Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(resources(StandInPaging.get(directives, "CATEGORY"), null), directives);
	}

	public List<IFMEApplicationResource> getApplicationResources(String category, int limit, int offset) throws FMEServerException {
		return StandInPaging.page(resources(category, null), offset, limit);
	}

	/** The resources the user (of the USER directive, else the caller) may reach; their assigned permissions are the user's. */
	public List<IFMEApplicationResource> getAccessibleApplicationResources(Map<String, String> directives) throws FMEServerException {
		List<String> roles = rolesOf(directives);
		List<IFMEApplicationResource> resources = resources(StandInPaging.get(directives, "CATEGORY"), roles);
		SecurityStore store = store();
		synchronized (store) {
			for (IFMEApplicationResource resource : resources) {
				StandInCategory cat = store.categories_.get(SecurityStore.key(resource.getCategory()));
				// the resource's own grants, and those its category gives all its resources
				List<String> offered = cat == null ? new ArrayList<String>() : names(cat.getResourcePermissions());
				List<String> held = new ArrayList<String>(((StandInApplicationResource) resource).assigned_.of(roles));
				for (String p : offered) {
					if (!held.contains(p) && (roles.contains(SecurityStore.kSuperUserRole) || cat.assigned_.of(roles).contains(p))) {
						held.add(p);
					}
				}
				((StandInApplicationResource) resource).assigned_.setDirect(held);
			}
		}
		return StandInPaging.page(resources, directives);
	}

	/** The resources, those the roles reach when roles are given. */
	private List<IFMEApplicationResource> resources(String category, List<String> accessibleTo) throws FMEServerException {
		IFMEIdentity identity = identity();
		boolean all = accessibleTo == null || accessibleTo.contains(SecurityStore.kSuperUserRole);
		List<String> roles = accessibleTo == null ? roles(identity) : accessibleTo;
		SecurityStore store = store();
		List<IFMEApplicationResource> resources = new ArrayList<IFMEApplicationResource>();
		synchronized (store) {
			for (StandInApplicationResource resource : store.resources_.values()) {
				if (category != null && !category.equalsIgnoreCase(resource.getCategory())) {
					continue;
				}
				StandInCategory cat = store.categories_.get(SecurityStore.key(resource.getCategory()));
				if (all || resource.assigned_.grantsAny(roles) || identity.getUserName().equalsIgnoreCase(resource.getOwner())
						|| (cat != null && cat.assigned_.grantsAny(roles))) {
					resources.add(resource.copy());
				}
			}
		}
		return resources;
	}

	public long getNumApplicationResources(Map<String, String> directives) throws FMEServerException {
		return resources(StandInPaging.get(directives, "CATEGORY"), null).size();
	}

	public long getNumApplicationResources(String category) throws FMEServerException {
		return resources(category, null).size();
	}

	public boolean applicationResourceExists(String category, String name) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			return store.resources_.containsKey(SecurityStore.resourceKey(category, name));
		}
	}

	public boolean removeApplicationResource(String categoryName, String resourceName) throws FMEServerException {
		IFMEIdentity identity = identity();
		SecurityStore store = store();
		synchronized (store) {
			String key = SecurityStore.resourceKey(categoryName, resourceName);
			StandInApplicationResource existing = store.resources_.get(key);
			if (existing == null) {
				return false;
			}
			if (!isAdministrator(identity) && !identity.getUserName().equalsIgnoreCase(existing.getOwner())) {
				throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not remove the resource \"" + resourceName + "\"");
			}
			store.resources_.remove(key);
			return true;
		}
	}

	/** The stand-in records no dependencies between resources: none depend on this one. */
	public List<IFMEApplicationResource> getApplicationResourceDependencies(String category, String name, List<String> permissions) throws FMEServerException {
		getApplicationResource(category, name);
		return new ArrayList<IFMEApplicationResource>();
	}

	/** The stand-in records no dependencies between resources: none depend on this one. */
	public List<IFMEApplicationResource> getApplicationResourceDependenciesUpdated(String category, String name, Map<String, String> permissions) throws FMEServerException {
		getApplicationResource(category, name);
		return new ArrayList<IFMEApplicationResource>();
	}

	/** The permissions the categories offer: category-level (PERMISSION_TYPE CATEGORY) or resource-level (RESOURCE). */
	public List<IFMEPermission> getPermissions(Map<String, String> directives) throws FMEServerException {
		identity();
		String type = StandInPaging.get(directives, "PERMISSION_TYPE");
		Map<String, IFMEPermission> permissions = new java.util.LinkedHashMap<String, IFMEPermission>();
		SecurityStore store = store();
		synchronized (store) {
			for (StandInCategory category : store.categories_.values()) {
				if (type == null || !"RESOURCE".equalsIgnoreCase(type)) {
					for (IFMEPermission p : category.getCategoryPermissions()) {
						permissions.putIfAbsent(p.getName(), p);
					}
				}
				if (type == null || "RESOURCE".equalsIgnoreCase(type)) {
					for (IFMEPermission p : category.getResourcePermissions()) {
						permissions.putIfAbsent(p.getName(), p);
					}
				}
			}
		}
		return new ArrayList<IFMEPermission>(permissions.values());
	}

	public boolean isSuperUser() throws FMEServerException {
		return isSuperUser(identity());
	}

	public boolean isPermitted(String permissionName, Map<String, String> directives) throws FMEServerException {
		return isPermitted(identity(), permissionName, directives);
	}

	/** See the class comment. */
	public static boolean isPermitted(IFMEIdentity identity, String permissionName, Map<String, String> directives) {
		if (isSuperUser(identity)) {
			return true;
		}
		List<String> roles = roles(identity);
		String type = StandInPaging.get(directives, "PERMISSION_TYPE");
		String categoryName = StandInPaging.get(directives, "CATEGORY");
		String resourceName = StandInPaging.get(directives, "RESOURCE_NAME");
		SecurityStore store = SecurityStore.get();
		synchronized (store) {
			boolean granted = false;
			if ("RESOURCE".equalsIgnoreCase(type) && resourceName != null) {
				StandInApplicationResource resource = store.resources_.get(SecurityStore.resourceKey(categoryName, resourceName));
				StandInCategory category = store.categories_.get(SecurityStore.key(categoryName));
				granted = (resource != null && (resource.assigned_.grants(roles, permissionName) || identity.getUserName().equalsIgnoreCase(resource.getOwner())))
						|| (category != null && category.assigned_.grants(roles, permissionName));
			} else {
				for (StandInCategory category : store.categories_.values()) {
					if ((categoryName == null || categoryName.equalsIgnoreCase(category.getName())) && category.assigned_.grants(roles, permissionName)) {
						granted = true;
						break;
					}
				}
			}
			if (granted && identity.getRestrictedToken().isPresent()) {
				SecurityStore.Token token = store.tokenByValue(identity.getRestrictedToken().get());
				if (token != null && token.token_.isRestricted_) {
					granted = tokenGrants(token, permissionName, categoryName, resourceName);
				}
			}
			return granted;
		}
	}

	private static boolean tokenGrants(SecurityStore.Token token, String permission, String category, String resource) {
		if (resource != null) {
			List<String> perms = token.resourcePermissions_.get(SecurityStore.resourceKey(category, resource));
			if (perms != null && perms.contains(permission)) {
				return true;
			}
		}
		for (Map.Entry<String, List<String>> e : token.categoryPermissions_.entrySet()) {
			if ((category == null || e.getKey().equals(SecurityStore.key(category))) && e.getValue().contains(permission)) {
				return true;
			}
		}
		return false;
	}

	// ---- tokens

	public IFMEUserToken createUserToken(String name, String description, String clientAddress, long expirationTimeout, boolean restricted, boolean enabled, FMETokenType tokenType) throws FMEServerException {
		StandInErrors.requireName("token", name);
		StandInUserToken token = new StandInUserToken();
		token.name_ = name;
		token.description_ = description;
		token.clientAddress_ = clientAddress;
		token.setExpirationTimeout(expirationTimeout);
		token.isEnabled_ = enabled;
		token.isRestricted_ = restricted;
		token.tokenType_ = tokenType == null ? FMETokenType.USER : tokenType;
		return token;
	}

	/** A token of the older call form: a value, a client address and a timeout in seconds. */
	public IFMEUserToken createUserToken(String newTokenStr, String clientAddress, long expiration) {
		StandInUserToken token = new StandInUserToken();
		token.token_ = newTokenStr;
		token.clientAddress_ = clientAddress;
		token.setExpirationTimeout(expiration);
		return token;
	}

	/** Stores the token for the user and answers its value (made here when the token has none). */
	public String addUserToken(String userName, IFMEUserToken userToken) throws FMEServerException {
		StandInErrors.require("token", userToken);
		requireSelfOrAdministrator(userName, "add tokens for \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Account account = store.account(userName);
			if (account == null) {
				throw StandInErrors.notFound("The account", userName);
			}
			StandInUserToken token = token(userToken);
			token.owner_ = account.account_.getUserName();
			if (store.token(token.owner_, token.name_) != null) {
				throw StandInErrors.conflict("The token", token.name_ == null ? "of " + userName : token.name_);
			}
			if (token.token_ == null || token.token_.isEmpty()) {
				token.token_ = SecurityStore.newTokenValue();
			} else if (store.tokenByValue(token.token_) != null) {
				throw StandInErrors.conflict("The token value", "(hidden)");
			}
			Date now = new Date();
			token.firstTokenDate_ = now;
			token.lastTokenDate_ = now;
			SecurityStore.Token record = new SecurityStore.Token();
			record.token_ = token;
			store.tokens_.add(record);
			StandInRecorder.token(token.token_, token);
			return token.token_;
		}
	}

	private static StandInUserToken token(IFMEUserToken given) {
		if (given instanceof StandInUserToken) {
			return ((StandInUserToken) given).copy();
		}
		StandInUserToken token = new StandInUserToken();
		token.name_ = given.getName();
		token.token_ = given.getToken();
		token.description_ = given.getDescription();
		token.expirationDate_ = given.getExpirationDate();
		token.isEnabled_ = given.getIsEnabled();
		token.isRestricted_ = given.getIsRestricted();
		token.clientAddress_ = given.getClientAddress();
		token.tokenType_ = given.getTokenType();
		return token;
	}

	/**
	 * Updates a token of the user: a named token keeps its value and takes the description,
	 * expiry, enabled and restricted state given; the token of the older form takes the value,
	 * client address and expiry given (a new value is a renewal).
	 */
	public void updateUserToken(String userID, IFMEUserToken userToken) throws FMEServerException {
		StandInErrors.require("token", userToken);
		requireSelfOrAdministrator(userID, "change tokens of \"" + userID + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Token record = store.token(userID, userToken.getName());
			if (record == null) {
				throw StandInErrors.notFound("The token", userToken.getName() == null ? "of " + userID : userToken.getName());
			}
			StandInUserToken given = token(userToken);
			StandInUserToken stored = record.token_;
			String value = stored.token_;
			stored.expirationDate_ = given.expirationDate_;
			if (given.name_ == null) {
				if (given.token_ != null && !given.token_.equals(stored.token_)) {
					if (store.tokenByValue(given.token_) != null) {
						throw StandInErrors.conflict("The token value", "(hidden)");
					}
					stored.token_ = given.token_;
					stored.lastTokenDate_ = new Date();
				}
				stored.clientAddress_ = given.clientAddress_;
			} else {
				stored.description_ = given.description_;
				stored.isEnabled_ = given.isEnabled_;
				stored.isRestricted_ = given.isRestricted_;
			}
			StandInRecorder.token(value, stored);
		}
	}

	/** The user's token of the older call form, or null when the user has none. */
	public IFMEUserToken getUserToken(String userID) throws FMEServerException {
		requireSelfOrAdministrator(userID, "read tokens of \"" + userID + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Token record = store.token(userID, null);
			return record == null ? null : record.token_.copy();
		}
	}

	public IFMEUserToken getUserToken(String userName, String name) throws FMEServerException {
		requireSelfOrAdministrator(userName, "read tokens of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Token record = store.token(userName, name);
			if (record == null) {
				throw StandInErrors.notFound("The token", name);
			}
			return record.token_.copy();
		}
	}

	/**
	 * The user's tokens (everyone's for a null user, administrators only), filtered by
	 * USERTOKEN_TYPE (USER, SYSTEM, ...) and USERTOKEN_EXPIRED (TRUE/FALSE), sorted by
	 * USERTOKEN_SORT (name, expirationDate or lastTokenDate; a leading '-' reverses) and paged
	 * by USERTOKEN_LIMIT.
	 */
	public List<IFMEUserToken> getUserTokens(String userName, Map<String, String> directives) throws FMEServerException {
		if (userName == null) {
			requireAdministrator("read everyone's tokens");
		} else {
			requireSelfOrAdministrator(userName, "read tokens of \"" + userName + "\"");
		}
		String type = StandInPaging.get(directives, "USERTOKEN_TYPE");
		String expired = StandInPaging.get(directives, "USERTOKEN_EXPIRED");
		long now = System.currentTimeMillis();
		List<IFMEUserToken> tokens = new ArrayList<IFMEUserToken>();
		SecurityStore store = store();
		synchronized (store) {
			for (SecurityStore.Token record : store.tokens_) {
				StandInUserToken t = record.token_;
				if ((userName == null || t.owner_.equalsIgnoreCase(userName)) && (type == null || type.equalsIgnoreCase(t.tokenType_.name()))
						&& (expired == null || Boolean.parseBoolean(expired) == t.hasExpired(now))) {
					tokens.add(t.copy());
				}
			}
		}
		String sort = StandInPaging.get(directives, "USERTOKEN_SORT");
		if (sort != null && !sort.isEmpty()) {
			boolean reverse = sort.startsWith("-");
			String field = reverse ? sort.substring(1) : sort;
			Comparator<IFMEUserToken> order;
			if (field.toLowerCase(java.util.Locale.ROOT).startsWith("expir")) {
				order = Comparator.comparing(IFMEUserToken::getExpirationDate, Comparator.nullsLast(Comparator.<Date>naturalOrder()));
			} else if (field.toLowerCase(java.util.Locale.ROOT).startsWith("last")) {
				order = Comparator.comparing(IFMEUserToken::getLastTokenDate, Comparator.nullsLast(Comparator.<Date>naturalOrder()));
			} else {
				order = Comparator.comparing(t -> t.getName() == null ? "" : t.getName(), String.CASE_INSENSITIVE_ORDER);
			}
			Collections.sort(tokens, reverse ? order.reversed() : order);
		}
		return StandInPaging.page(tokens, StandInPaging.get(directives, "USERTOKEN_LIMIT"));
	}

	public long getNumUserTokens(String userName, Map<String, String> directives) throws FMEServerException {
		Map<String, String> filter = directives == null ? null : new java.util.HashMap<String, String>(directives);
		if (filter != null) {
			filter.remove("USERTOKEN_LIMIT");
		}
		return getUserTokens(userName, filter).size();
	}

	public boolean userTokenExists(String userName) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			return store.token(userName, null) != null;
		}
	}

	public boolean hasUserTokenExpired(String userName) throws FMEServerException {
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Token record = store.token(userName, null);
			if (record == null) {
				throw StandInErrors.notFound("The token", "of " + userName);
			}
			return record.token_.hasExpired(System.currentTimeMillis());
		}
	}

	public boolean removeUserToken(String userName) throws FMEServerException {
		return removeToken(userName, null);
	}

	public boolean removeUserToken(String userName, String name) throws FMEServerException {
		return removeToken(userName, name);
	}

	private boolean removeToken(String userName, String name) throws FMEServerException {
		requireSelfOrAdministrator(userName, "remove tokens of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Token record = store.token(userName, name);
			if (record == null || !store.tokens_.remove(record)) {
				return false;
			}
			StandInRecorder.token(record.token_.token_, null);
			return true;
		}
	}

	public void disableUserToken(String userName, String name) throws FMEServerException {
		setTokenEnabled(tokenRecord(userName, name).token_, false);
	}

	public void enableUserToken(String userName, String name) throws FMEServerException {
		setTokenEnabled(tokenRecord(userName, name).token_, true);
	}

	private static void setTokenEnabled(StandInUserToken token, boolean enabled) {
		token.isEnabled_ = enabled;
		StandInRecorder.token(token.token_, token);
	}

	private SecurityStore.Token tokenRecord(String userName, String name) throws FMEServerException {
		requireSelfOrAdministrator(userName, "change tokens of \"" + userName + "\"");
		SecurityStore store = store();
		synchronized (store) {
			SecurityStore.Token record = store.token(userName, name);
			if (record == null) {
				throw StandInErrors.notFound("The token", name);
			}
			return record;
		}
	}

	/** The categories the token holds permissions on; their assigned permissions are the token's. */
	public List<IFMECategory> getTokenCategories(String userName, String name) throws FMEServerException {
		SecurityStore.Token record = tokenRecord(userName, name);
		SecurityStore store = store();
		List<IFMECategory> categories = new ArrayList<IFMECategory>();
		synchronized (store) {
			for (Map.Entry<String, List<String>> e : record.categoryPermissions_.entrySet()) {
				StandInCategory category = store.categories_.get(e.getKey());
				if (category != null) {
					StandInCategory copy = new StandInCategory(category.getName(), category.getDisplayName(), category.getCategoryPermissions(), category.getResourcePermissions());
					copy.assigned_.setDirect(e.getValue());
					categories.add(copy);
				}
			}
		}
		return categories;
	}

	/** The resources the token holds permissions on; their assigned permissions are the token's. */
	public List<IFMEApplicationResource> getTokenResources(String userName, String name) throws FMEServerException {
		SecurityStore.Token record = tokenRecord(userName, name);
		SecurityStore store = store();
		List<IFMEApplicationResource> resources = new ArrayList<IFMEApplicationResource>();
		synchronized (store) {
			for (Map.Entry<String, List<String>> e : record.resourcePermissions_.entrySet()) {
				StandInApplicationResource resource = store.resources_.get(e.getKey());
				if (resource != null) {
					StandInApplicationResource copy = new StandInApplicationResource(resource.getName(), resource.getDisplayName(), resource.getClientID(), resource.getCategory());
					copy.setOwner(resource.getOwner());
					copy.setAssignedPermissions(e.getValue());
					resources.add(copy);
				}
			}
		}
		return resources;
	}

	public void updateTokenCategoryPermissions(String userName, String name, IFMECategory category) throws FMEServerException {
		StandInErrors.require("category", category);
		SecurityStore.Token record = tokenRecord(userName, name);
		SecurityStore store = store();
		synchronized (store) {
			StandInCategory stored = store.categories_.get(SecurityStore.key(category.getName()));
			if (stored == null) {
				throw StandInErrors.notFound("The category", category.getName());
			}
			List<String> permissions = new ArrayList<String>(category.getAssignedPermissions());
			for (String permission : permissions) {
				if (!stored.offers(permission)) {
					throw StandInErrors.unprocessable("The category \"" + category.getName() + "\" has no permission \"" + permission + "\"");
				}
			}
			record.categoryPermissions_.put(SecurityStore.key(category.getName()), permissions);
		}
	}

	public void updateTokenResourcePermissions(String userName, String name, IFMEApplicationResource resource) throws FMEServerException {
		StandInErrors.require("resource", resource);
		SecurityStore.Token record = tokenRecord(userName, name);
		SecurityStore store = store();
		synchronized (store) {
			String key = SecurityStore.resourceKey(resource.getCategory(), resource.getName());
			if (!store.resources_.containsKey(key)) {
				throw StandInErrors.notFound("The resource", resource.getCategory() + "/" + resource.getName());
			}
			List<String> permissions = resource instanceof StandInApplicationResource ? ((StandInApplicationResource) resource).getAssignedPermissions() : new ArrayList<String>();
			record.resourcePermissions_.put(key, permissions);
		}
	}

	public void removeTokenCategoryPermissions(String userName, String name, String category) throws FMEServerException {
		SecurityStore.Token record = tokenRecord(userName, name);
		synchronized (store()) {
			if (record.categoryPermissions_.remove(SecurityStore.key(category)) == null) {
				throw StandInErrors.notFound("The token's category", category);
			}
		}
	}

	public void removeTokenResourcePermissions(String userName, String name, String category, String resource) throws FMEServerException {
		SecurityStore.Token record = tokenRecord(userName, name);
		synchronized (store()) {
			if (record.resourcePermissions_.remove(SecurityStore.resourceKey(category, resource)) == null) {
				throw StandInErrors.notFound("The token's resource", category + "/" + resource);
			}
		}
	}

	// ---- LDAP servers (stored records) and single sign-on

	public IFMELdapServer createLdapServer(String name, String host, int port, String user, String password) {
		return new StandInLdapServer(name, host, port, user, password);
	}

	public void addLdapServer(IFMELdapServer server) throws FMEServerException {
		requireAdministrator("add LDAP servers");
		StandInErrors.require("LDAP server", server);
		StandInErrors.requireName("LDAP server", server.getName());
		SecurityStore store = store();
		synchronized (store) {
			if (store.ldapServers_.containsKey(SecurityStore.key(server.getName()))) {
				throw StandInErrors.conflict("The LDAP server", server.getName());
			}
			store.ldapServers_.put(SecurityStore.key(server.getName()), ldapServer(server));
		}
	}

	private static StandInLdapServer ldapServer(IFMELdapServer server) throws FMEServerException {
		if (!(server instanceof StandInLdapServer)) {
			throw StandInErrors.unprocessable("The LDAP server must be made by createLdapServer");
		}
		return ((StandInLdapServer) server).copy();
	}

	public void updateLdapServer(IFMELdapServer server) throws FMEServerException {
		requireAdministrator("change LDAP servers");
		StandInErrors.require("LDAP server", server);
		SecurityStore store = store();
		synchronized (store) {
			if (!store.ldapServers_.containsKey(SecurityStore.key(server.getName()))) {
				throw StandInErrors.notFound("The LDAP server", server.getName());
			}
			store.ldapServers_.put(SecurityStore.key(server.getName()), ldapServer(server));
		}
	}

	public IFMELdapServer getLdapServer(String name) throws FMEServerException {
		requireAdministrator("read LDAP servers");
		SecurityStore store = store();
		synchronized (store) {
			StandInLdapServer server = store.ldapServers_.get(SecurityStore.key(name));
			if (server == null) {
				throw StandInErrors.notFound("The LDAP server", name);
			}
			return server.copy();
		}
	}

	public List<IFMELdapServer> getLdapServers() throws FMEServerException {
		requireAdministrator("read LDAP servers");
		SecurityStore store = store();
		List<IFMELdapServer> servers = new ArrayList<IFMELdapServer>();
		synchronized (store) {
			for (StandInLdapServer server : store.ldapServers_.values()) {
				servers.add(server.copy());
			}
		}
		return servers;
	}

	public boolean removeLdapServer(String name) throws FMEServerException {
		requireAdministrator("remove LDAP servers");
		SecurityStore store = store();
		synchronized (store) {
			return store.ldapServers_.remove(SecurityStore.key(name)) != null;
		}
	}

	/** Importing needs the directory, which the stand-in never reaches. */
	public void importUserAccount(String account, String server, String ldapAccount) throws FMEServerException {
		getLdapServer(server).getUserAccount(ldapAccount);
	}

	/** Importing needs the directory, which the stand-in never reaches. */
	public List<String> importUserRole(String role, String server, String ldapRole) throws FMEServerException {
		getLdapServer(server).getUserRole(ldapRole);
		return new ArrayList<String>();
	}

	/** No account is linked to a directory entry: accounts can only be linked by an import. */
	public IFMELdapUserAccount getLinkedUserAccount(String account) throws FMEServerException {
		getUserAccount(account);
		throw StandInErrors.notFound("The LDAP link of the account", account);
	}

	/** No role is linked to a directory entry: roles can only be linked by an import. */
	public IFMELdapUserRole getLinkedUserRole(String role) throws FMEServerException {
		getUserRole(role);
		throw StandInErrors.notFound("The LDAP link of the role", role);
	}

	/** Single sign-on is on: the stand-in issues and accepts its own negotiate data (StandInSignIn). */
	public boolean isSingleSignOnEnabled() {
		return true;
	}
}
