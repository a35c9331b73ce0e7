/*
 * A Spring service that reads a stored link through LDAPLinkDao and unpacks its string array into
 * an LDAPAccountInfo or LDAPRoleInfo. A missing link becomes a NOT_FOUND runtime exception.
 */
package COM.elrolix.fmeserver.services.ldap;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.dataaccess.ldap.LDAPLinkDao;
import COM.elrolix.utility.MessageLogger;

import org.springframework.stereotype.Service;

/**
 * Answers which LDAP entry an account or role is linked to, from the stored links. An account or
 * role with no link gives NOT_FOUND.
 */
@Service
public class LDAPService {
    private final LDAPLinkDao dao_;
    private final MessageLogger logger_;

    public LDAPService(LDAPLinkDao ldapLinkDao, MessageLogger logger) {
        dao_ = ldapLinkDao;
        logger_ = logger;
    }

    public LDAPAccountInfo getLinkedLDAPAccountInfo(String accountName) {
        // The account row holds six values by position: authentication ID, distinguished name,
        // name, full name, email, and then the server name at index 5. The constructor takes the
        // server name last, after the account name.
        String[] link = dao_.getAccountLink(accountName).orElseThrow(() -> notFound(accountName));
        return new LDAPAccountInfo(link[0], link[1], link[2], link[3], link[4], accountName, link[5]);
    }

    public LDAPRoleInfo getLinkedLDAPRoleInfo(String roleName) {
        // The role row holds three values: distinguished name, name and server name. The role name
        // comes from the argument.
        String[] link = dao_.getRoleLink(roleName).orElseThrow(() -> notFound(roleName));
        return new LDAPRoleInfo(link[0], link[1], roleName, link[2]);
    }

    /**
     * Built only when a link is absent, as the orElseThrow supplier. The text is the logger's
     * message 417059, filled with the account or role name.
     */
    private FMEServerRuntimeException notFound(String name) {
        return new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                logger_.getMessage(417059, name));
    }
}
