/*
 * Manages user accounts: it lists and fetches accounts, creates, updates, disables and deletes
 * them, and changes their passwords, email and role assignments. Each operation reads or writes
 * through the account DAO and the assigned-roles DAO, and calls the role, token, LDAP, password
 * and application-resource services. Every account owns a default user role whose ID equals the
 * account ID. That role is created with the account, kept in the assigned-role table, hidden from
 * returned role maps and deleted with the account. Checks on input, roles and the caller run
 * before the writes they guard, and checks against the caller use the authenticated user's
 * identity.
 */
package COM.elrolix.fmeserver.services.accounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.dataaccess.accounts.UserAccountAssignedRolesDao;
import COM.elrolix.fmeserver.dataaccess.accounts.UserAccountDao;
import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountJdbc;
import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountSummaryJdbc;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.configuration.models.PasswordExpirationJdbc;
import COM.elrolix.fmeserver.security.FMEUserPasswordEncryption;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.fmeserver.services.common.utils.ValidationUtils;
import COM.elrolix.fmeserver.services.configuration.PasswordExpirationService;
import COM.elrolix.fmeserver.services.configuration.PasswordPolicyService;
import COM.elrolix.fmeserver.services.ldap.LDAPAccountInfo;
import COM.elrolix.fmeserver.services.ldap.LDAPService;
import COM.elrolix.fmeserver.services.roles.NewRole;
import COM.elrolix.fmeserver.services.roles.UserRoleService;
import COM.elrolix.fmeserver.services.security.AppResourceSecurity;
import COM.elrolix.fmeserver.services.security.AppResourceSecurityService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.fmeserver.services.tokens.TokenService;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.login.LoginException;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * A Spring service built only from injected collaborators; it keeps no per-request state of its
 * own and reads the caller from the injected authenticated user on each check.
 */
@Service
@TransactionalWithCheckedExceptions
public class AccountService {

    private final UserAccountDao accountDao;
    private final UserAccountAssignedRolesDao accountAssignedRolesDao;
    private final UserRoleService userRoleService;
    private final TokenService tokenService;
    private final LDAPService ldapService;
    private final PasswordExpirationService passwordExpirationService;
    private final PasswordPolicyService passwordPolicyService;
    private final AppResourceSecurityService appResourceSecurityService;
    private final MessageLogger logger;
    private final AuthenticatedUser authenticatedUser;
    private final AuthenticationManager authenticationManager;

    public AccountService(UserAccountDao accountDao,
                          UserAccountAssignedRolesDao accountAssignedRolesDao,
                          UserRoleService userRoleService,
                          TokenService tokenService,
                          LDAPService ldapService,
                          PasswordExpirationService passwordExpirationService,
                          PasswordPolicyService passwordPolicyService,
                          AppResourceSecurityService appResourceSecurityService,
                          MessageLogger logger,
                          AuthenticatedUser authenticatedUser, AuthenticationManager authenticationManager ) {
        this.accountDao = accountDao;
        this.accountAssignedRolesDao = accountAssignedRolesDao;
        this.userRoleService = userRoleService;
        this.tokenService = tokenService;
        this.ldapService = ldapService;
        this.passwordExpirationService = passwordExpirationService;
        this.passwordPolicyService = passwordPolicyService;
        this.appResourceSecurityService = appResourceSecurityService;
        this.logger = logger;
        this.authenticatedUser = authenticatedUser;
        this.authenticationManager = authenticationManager;
    }

    /**
     * Returns account summaries one page at a time; a limit of zero returns an empty list without
     * querying, and unlike getAccounts no role or password-expiry lookups are made per row.
     */
    public List<Account> getAccountsSummaries(long limit, long offset, String serverName) {
        if (limit == 0) {
            return Collections.emptyList();
        }

        List<AccountSummaryJdbc> accountsSummaryJdbc =
                this.accountDao.listSummary(limit, offset, serverName);
        List<Account> accounts = new ArrayList<>();
        for (AccountSummaryJdbc accountSummaryJdbc : accountsSummaryJdbc) {
            accounts.add(Account.summaryToService(accountSummaryJdbc));
        }
        return accounts;
    }

    /**
     * Returns full accounts for one page; the expiration policy is read once and reused for every
     * row, while assigned roles are fetched with one DAO call per account, so a page of 50
     * accounts makes 50 role queries.
     */
    public List<Account> getAccounts(long limit, long offset, String serverName) {
        if (limit == 0) {
            return Collections.emptyList();
        }

        List<AccountJdbc> accountsJdbc = accountDao.list(limit, offset, serverName);
        List<Account> accounts = new ArrayList<>();
        PasswordExpirationJdbc passwordExpirationJdbc = passwordExpirationService.getPasswordExpiration();
        for (AccountJdbc accountJdbc: accountsJdbc) {
            boolean isPasswordExpired = isSystemPasswordExpired(accountJdbc, passwordExpirationJdbc);
            Account account = Account.toService(accountJdbc, isPasswordExpired);
            account.roles = getAccountAssignedRoles(accountJdbc.id);
            accounts.add(account);
        }
        return accounts;
    }

    /**
     * Loads one account or throws NOT_FOUND, then fills in its expiry flag and its assigned roles,
     * without the default user role.
     */
    public Account getAccount(UUID id) throws FMEServerException {
        AccountJdbc accountJdbc = getAccountEnsureExists(id);
        PasswordExpirationJdbc passwordExpirationJdbc = passwordExpirationService.getPasswordExpiration();
        boolean isPasswordExpired = isSystemPasswordExpired(accountJdbc, passwordExpirationJdbc);

        Account account = Account.toService(accountJdbc, isPasswordExpired);
        account.roles = getAccountAssignedRoles(id);

        return account;
    }

    /**
     * Same as getAccount but also attaches the LDAP info linked to the account's user name;
     * ldapInfo is null when the LDAP service reports NOT_FOUND.
     */
    public DetailedAccount getDetailedAccountWithLDAPInfo(UUID id) throws FMEServerException {
        AccountJdbc accountJdbc = getAccountEnsureExists(id);
        LDAPAccountInfo ldapInfo = getAccountWithLinkedLDAPInfo(accountJdbc.userName);
        PasswordExpirationJdbc passwordExpirationJdbc = passwordExpirationService.getPasswordExpiration();
        boolean isPasswordExpired = isSystemPasswordExpired(accountJdbc, passwordExpirationJdbc);

        DetailedAccount account = DetailedAccount.toService(accountJdbc, isPasswordExpired, ldapInfo);
        account.roles = getAccountAssignedRoles(id);

        return account;
    }

    public boolean isSharingEnabled(UUID id) throws FMEServerException {
        AccountJdbc accountJdbc = getAccountEnsureExists(id);

        return accountJdbc.sharingEnabled;
    }

    /**
     * Only SYSTEM accounts can be reported as expired; an LDAP account gives false without
     * consulting the expiration service, whatever its modified date.
     */
    private boolean isSystemPasswordExpired(AccountJdbc accountJdbc, PasswordExpirationJdbc passwordExpirationJdbc) {
        return accountJdbc.type == AccountJdbc.Type.SYSTEM &&
                passwordExpirationService.isPasswordExpired(accountJdbc.passwordModifiedDate, passwordExpirationJdbc);
    }

    /**
     * Turns a NOT_FOUND runtime exception from the LDAP service into a null result; any other
     * exception type is rethrown unchanged.
     */
    private LDAPAccountInfo getAccountWithLinkedLDAPInfo(String accountName) {
        LDAPAccountInfo ldapInfo = null;
        try {
            ldapInfo = ldapService.getLinkedLDAPAccountInfo(accountName);
        } catch (FMEServerRuntimeException e) {
            if (e.getExceptionType() != FMEServerException.FMEServerExceptionType.NOT_FOUND) {
                throw e;
            }
        }
        return ldapInfo;
    }

    /**
     * The argument is treated as a server ID when it parses as a UUID and as a name otherwise, and
     * only one of the two DAO arguments is set.
     */
    public long getNumAccounts(String serverName) {
        if (ValidationUtils.isLegalUUID(serverName)) {
            return accountDao.getTotalCount(null, UUID.fromString(serverName));
        } else {
            return accountDao.getTotalCount(serverName, null);
        }
    }

    /**
     * All checks run before the account row is written: case-insensitive name conflict, non-empty
     * password, password policy, and existence of the requested roles. The default user role must
     * be created before assignRoles links it. A null roles set skips the role check but is still
     * passed to assignRoles. Returns the newly generated account ID.
     */
    public UUID create(NewAccount account) throws FMEServerException {
        ensureAccountNotExistCaseInsensitive(account.name);
        ensurePasswordNotEmpty(account.password);
        passwordPolicyService.ensureAccountPasswordLegal(account.name, account.password);
        if (account.roles != null) {
            ensureRolesExist(account.roles);
        }

        AccountJdbc accountJdbc = account.toJdbc();
        this.accountDao.create(accountJdbc);
        createDefaultUserRole(accountJdbc.id, accountJdbc.userName);
        assignRoles(accountJdbc.id, account.roles);
        return accountJdbc.id;
    }

    /**
     * Uses a case-insensitive match, so creating alice fails with CONFLICT when Alice already
     * exists.
     */
    private void ensureAccountNotExistCaseInsensitive(String username) throws FMEServerException {
        if (accountDao.existsCaseInsensitive(username)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT,
                logger.getMessage(403211));
        }
    }


    /**
     * StringUtils.isEmpty treats both null and the empty string as empty, so either is rejected
     * with UNPROCESSABLE_REQUEST.
     */
    private void ensurePasswordNotEmpty(String password) throws FMEServerException {
        if (StringUtils.isEmpty(password)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404224));
        }
    }

    /**
     * Links the default user role first, whose ID is the account ID, then the requested roles.
     * replaceRoles depends on this, because it deletes every assignment, including the default
     * one, before calling here.
     */
    private void assignRoles(UUID accountID, Set<UUID> roleIDs) {
        accountAssignedRolesDao.assignRoleToAccount(accountID, accountID);
        accountAssignedRolesDao.assignRolesToAccount(accountID, roleIDs);
    }

    /**
     * Replaces all editable fields of an account with those in the request. Disabling is refused
     * for the caller's own account. Enabling is refused when another enabled account has the same
     * name in a different case. Requiring a password change is refused for the caller or for a
     * non-SYSTEM account. A null password keeps the stored hash; otherwise the new password must
     * be non-empty, pass the policy and belong to a SYSTEM account.
     */
    public void replaceAccount(UUID accountID, UpdateAccount updateAccount) throws FMEServerException {
        AccountJdbc accountJdbc = mergeUpdateAccountWithOriginalAccount(accountID, updateAccount);

        if (!accountJdbc.enabled) {
            ensureNotModifyingSelf(accountID);
        }

        if (accountJdbc.enabled && anotherEnabledAccountExistsCaseInsensitive(accountJdbc.userName) ) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404213, accountJdbc.userName));
        }

        if (accountJdbc.passwordChangeNeeded) {
            ensurePasswordChangeNeededAllowed(accountID, accountJdbc);
        }

        // Ensure the requested roles exist before updating the account or creating its user role.
        if (updateAccount.roles != null) {
            ensureRolesExist(updateAccount.roles);
        }

        // A null hash from the merge means no new password was given, so this update leaves the
        // stored password columns alone.
        if (accountJdbc.password == null) {
            accountDao.updateNoPasswordByID(accountJdbc);
        } else {
            ensurePasswordNotEmpty(updateAccount.password);
            passwordPolicyService.ensureAccountPasswordLegal(accountJdbc.userName, updateAccount.password);
            ensureChangingPasswordForSystemAccount(accountJdbc);
            accountDao.updateByID(accountJdbc);
        }

        // Disabling also disables the account's tokens, after the account row has been updated.
        if (!accountJdbc.enabled) {
            tokenService.disableTokenByAccountID(accountID);
        }

        // Recreates the default user role if it no longer exists, so that replaceRoles can link it
        // again.
        if (!userRoleService.userRoleExists(accountID)) {
            createDefaultUserRole(accountID, accountJdbc.userName);
        }

        // Drops every current assignment and assigns the default role plus the roles from the
        // request.
        replaceRoles(accountID, updateAccount.roles);
    }

    /**
     * Keeps id, userName and type from the stored record and takes every other field from the
     * request. Version stays as stored unless a new password was given, which sets it to 2. Hash,
     * salt and the modified date stay null unless a new password was given.
     */
    private AccountJdbc mergeUpdateAccountWithOriginalAccount(UUID accountID, UpdateAccount updateAccount) throws FMEServerException {
        AccountJdbc originalAccountJdbc = getAccountEnsureExists(accountID);

        // If we have a new password, generate a new salt and use V2 hash.
        String salt = null;
        String hash = null;

        // This flag alone decides version, hash, salt and modified date; an empty password still
        // counts as changed here and is rejected later by replaceAccount.
        boolean passwordChanged = updateAccount.password != null;
        if (passwordChanged) {
            // The salt is generated as raw bytes for hashing and stored Base64-encoded.
            byte[] saltBytes = FMEUserPasswordEncryption.generateSalt();
            salt = Base64.getEncoder().encodeToString(saltBytes);
            hash = FMEUserPasswordEncryption.encodePasswordV2(updateAccount.password, saltBytes);
        }
        return new AccountJdbc(originalAccountJdbc.id, originalAccountJdbc.userName,
                updateAccount.fullName, hash, salt, passwordChanged ? 2 : originalAccountJdbc.version, updateAccount.email,
                updateAccount.enabled, updateAccount.sharingEnabled,
                passwordChanged ? new Date() : null, updateAccount.passwordChangeNeeded,
                originalAccountJdbc.type);
    }

    /**
     * The self check runs before the account lookup, so a caller disabling its own ID is refused
     * before existence is checked. Enabling checks for a case-variant enabled account, and
     * disabling disables the account's tokens after the new state is stored.
     */
    public void updateAccountEnabled(UUID accountID, boolean enable) throws FMEServerException {
        if (!enable) {
            ensureNotModifyingSelf(accountID);
        }

        AccountJdbc accountJdbc = getAccountEnsureExists(accountID);

        if (enable && anotherEnabledAccountExistsCaseInsensitive(accountJdbc.userName)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404213, accountJdbc.userName));
        }

        accountDao.updateEnabledState(accountID, enable);
        if (!enable) {
            tokenService.disableTokenByAccountID(accountID);
        }
    }

    /**
     * The permission checks run for both true and false, so even clearing the flag is refused for
     * the caller's own account or for a non-SYSTEM account.
     */
    public void updateAccountPasswordChangeNeeded(UUID accountID, boolean passwordChangeNeeded) throws FMEServerException {
        AccountJdbc accountJdbc = getAccountEnsureExists(accountID);
        ensurePasswordChangeNeededAllowed(accountID, accountJdbc);
        accountDao.updatePasswordChangeNeeded(accountID, passwordChangeNeeded);
    }

    /**
     * Refuses the caller's own account first, then any account whose type is not SYSTEM.
     */
    private void ensurePasswordChangeNeededAllowed(UUID accountID, AccountJdbc accountJdbc) throws FMEServerException {
        IFMEIdentity identity = authenticatedUser.getIdentity();
        if (accountID.equals(identity.getId())) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404230, identity.getUserName()));
        }
        if (accountJdbc.type != AccountJdbc.Type.SYSTEM) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404227,
                            accountJdbc.userName));
        }
    }

    /**
     * Requires the account's current password: authentication runs against the stored user name,
     * and a failed login becomes UNPROCESSABLE_REQUEST before the email is written.
     */
    public void updateAccountEmail(UUID accountID, String currentPassword, String email) throws FMEServerException {
        AccountJdbc accountJdbc = getAccountEnsureExists(accountID);
        ensureCurrentPasswordValid(accountJdbc, currentPassword);
        accountDao.updateEmail(accountID, email);
    }

    /**
     * Checks run in order: the account exists, the account is SYSTEM, the current password
     * authenticates, and the new password passes the policy. Only then is a fresh salt made and
     * the V2 hash stored with version 2 and the current time.
     */
    public void updateAccountPassword(UUID accountID, String currentPassword, String newPassword) throws FMEServerException {
        AccountJdbc accountJdbc = getAccountEnsureExists(accountID);
        ensureChangingPasswordForSystemAccount(accountJdbc);
        ensureCurrentPasswordValid(accountJdbc, currentPassword);

        passwordPolicyService.ensureAccountPasswordLegal(accountJdbc.userName, newPassword);

        byte[] salt = FMEUserPasswordEncryption.generateSalt();
        String hash = FMEUserPasswordEncryption.encodePasswordV2(newPassword, salt);
        accountDao.updatePassword(accountID, hash, Base64.getEncoder().encodeToString(salt),
                2, new Date());
    }

    /**
     * Only LoginException is converted, and the authentication manager's message is replaced by a
     * fixed one.
     */
    private void ensureCurrentPasswordValid(AccountJdbc accountJdbc, String currentPassword) throws FMEServerException {
        try {
            authenticationManager.authenticate(accountJdbc.userName, currentPassword);
        } catch (LoginException e) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404232));
        }
    }

    /**
     * Turns an empty Optional from the DAO into a NOT_FOUND exception; most public methods call
     * this first.
     */
    private AccountJdbc getAccountEnsureExists(UUID accountID) throws FMEServerException {
        return this.accountDao.get(accountID).orElseThrow(
                () -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(403214)));
    }

    // An account's default user role shares the account's ID.
    public UUID getAccountRoleID(UUID accountID) {
        return accountID;
    }

    private Map<UUID, String> getAccountAssignedRoles(UUID accountID) {
        Map<UUID, String> roles = accountAssignedRolesDao.getAssignedRoles(accountID);
        // Leave the account's auto-assigned default role out of the result
        roles.remove(accountID);
        return roles;
    }

    public Map<UUID, String> getRolesAssignedToAccount(UUID accountID) throws FMEServerException {
        // Obtain account metadata to ensure account exists
        getAccountEnsureExists(accountID);
        return getAccountAssignedRoles(accountID);
    }

    /**
     * Adds roles without removing existing ones. Every ID is checked before any is assigned, so
     * one unknown role leaves the account unchanged, and IDs already in the account's role map are
     * skipped.
     */
    public void assignAccountRoles(UUID accountID, Set<UUID> roleIDs) throws FMEServerException {
        Account account = getAccount(accountID);
        ensureRolesExist(roleIDs);
        for (UUID roleID: roleIDs) {
            if (account.roles.containsKey(roleID)) {
                // Skip any roles that have already been assigned to this account
                continue;
            }
            accountAssignedRolesDao.assignRoleToAccount(accountID, roleID);
        }
    }

    /**
     * Throws NOT_FOUND on the first role ID that has no role; an empty collection passes.
     */
    private void ensureRolesExist(Collection<UUID> roleIDs) throws FMEServerException {
        for (UUID roleID: roleIDs) {
            if (!userRoleService.userRoleExists(roleID)) {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(403217));
            }
        }
    }

    /**
     * Unlike assignAccountRoles, this drops every current assignment before adding the given
     * roles; the default user role is re-added by assignRoles.
     */
    public void replaceAccountRoles(UUID accountID, Set<UUID> roleIDs) throws FMEServerException {
        // Obtain account metadata to ensure account exists
        getAccountEnsureExists(accountID);
        ensureRolesExist(roleIDs);
        replaceRoles(accountID, roleIDs);
    }

    private void replaceRoles(UUID accountID, Set<UUID> roleIDs) {
        accountAssignedRolesDao.deleteAssignedRolesByAccountID(accountID);
        assignRoles(accountID, roleIDs);
    }

    /**
     * The account's role map excludes the default user role, so asking to remove it, or any
     * unassigned role, throws NOT_FOUND.
     */
    public void deleteAccountRole(UUID accountID, UUID roleID) throws FMEServerException{
        // Obtain account metadata to ensure account exists
        Account account = getAccount(accountID);
        if (!account.roles.containsKey(roleID)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(403217));
        }
        accountAssignedRolesDao.deleteAssignedRoleByAccountID(accountID, roleID);
    }

    /**
     * The DAO returns the name of an enabled account that matches case-insensitively, and only a
     * name that differs from the given one counts. Example: for alice, a returned Alice gives
     * true, while a returned alice gives false.
     */
    private boolean anotherEnabledAccountExistsCaseInsensitive(String username) {
        Optional<String> optionalEnabledUser = accountDao.getEnabledAccountNameCaseInsensitive(username);
        return optionalEnabledUser.filter(s -> !s.equals(username)).isPresent();
    }

    /**
     * Password changes are only allowed for SYSTEM accounts; any other type is refused with
     * UNPROCESSABLE_REQUEST.
     */
    private void ensureChangingPasswordForSystemAccount(AccountJdbc accountJdbc) throws FMEServerException {
        if (accountJdbc.type != AccountJdbc.Type.SYSTEM) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404200,
                            accountJdbc.userName));
        }
    }

    /**
     * Loads the account and its token role IDs while the account still exists, so an unknown ID
     * gives NOT_FOUND before the self check refuses the caller's own account. Application
     * resources move to newOwnerID, or to the caller when it is null. Then the account row, its
     * user token and all its roles are deleted. Returns the account as it was before deletion.
     */
    public Account deleteAccount(UUID accountID, UUID newOwnerID) throws FMEServerException {
        IFMEIdentity requestingIdentity = this.authenticatedUser.getIdentity();
        Account account = getAccount(accountID);
        Set<UUID> tokenRoles = accountDao.getAccountTokenRoles(accountID).keySet();

        ensureNotModifyingSelf(accountID);

        // Transfer the account's application resources to the given new owner,
        // or to the requesting user by default.
        if (newOwnerID == null) {
            newOwnerID = requestingIdentity.getId();
        }
        transferAppResourcesToNewOwner(accountID, newOwnerID);

        accountDao.delete(accountID);
        tokenService.deleteUserToken(accountID);
        removeAllAccountRoles(accountID, tokenRoles);
        return account;
    }

    private void ensureNotModifyingSelf(UUID accountID) throws FMEServerException {
        IFMEIdentity requestingIdentity = this.authenticatedUser.getIdentity();
        if (accountID.equals(requestingIdentity.getId())) {
            // Cannot modify the requesting account's defining traits via API.
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(404196, requestingIdentity.getUserName()));
        }
    }

    /**
     * Deletes the default user role, whose ID is the account ID, and each token role collected
     * before the account was deleted.
     */
    private void removeAllAccountRoles(UUID accountID, Set<UUID> tokenRoleIDs) throws FMEServerException {
        UUID defaultUserRoleID = getAccountRoleID(accountID);
        this.userRoleService.deleteRole(defaultUserRoleID);

        for (UUID tokenRoleID: tokenRoleIDs) {
            this.userRoleService.deleteRole(tokenRoleID);
        }
    }

    /**
     * For each resource the original owner holds, rewrites its security record with the new owner.
     * It then resolves the resource's numeric ID from category and name, clears its role
     * assignments, and re-adds them from the record read before the update.
     */
    private void transferAppResourcesToNewOwner(UUID originalOwnerID, UUID newOwnerID) throws FMEServerException {
        List<AppResourceSecurity> appResources = appResourceSecurityService.getSecurityPermissions(originalOwnerID);
        for (AppResourceSecurity appResource: appResources) {
            AppResourceSecurity appResourceWithNewOwner = new AppResourceSecurity(appResource.name,
                    appResource.displayName, appResource.clientId, appResource.categoryName, newOwnerID);
            this.appResourceSecurityService.updateSecurityPermissions(appResourceWithNewOwner);

            long appResourceID = appResourceSecurityService.getApplicationResourceIDByName(
                    appResource.categoryName, appResource.name);
            appResourceSecurityService.deleteRolesByAppResourceID(appResourceID);
            appResourceSecurityService.addAppResourceAssignedRoles(appResourceID, appResource);
        }
    }

    /**
     * Creates the role every account owns, with the account ID as role ID and a name such as
     * user:alice for account alice, and with an empty set.
     */
    private void createDefaultUserRole(UUID roleID, String accountName) throws FMEServerException {
        String defaultUserRole = "user:" + accountName;
        userRoleService.addUserRole(roleID, new NewRole(defaultUserRole, false, Collections.emptySet()));
    }
}
