/*
 * Defines the enum values the REST layer exposes for LDAP encryption, authentication and status,
 * account and role types, and permission types. It converts between them and the server API's own
 * enums. Conversions from REST values to server values are package-private; those in the other
 * direction are public. Every translation switches on its argument with one case per constant, so
 * passing null throws NullPointerException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServerStatus;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;

public class SecurityConstants {

    /**
     * Constant names here can differ in case from the server API's constants, for example StartTLS
     * here versus StartTls there, so the mapping goes through explicit cases.
     */
    public static enum Encryption {
        None,
        SSL,
        StartTLS
    }
    public static enum Authentication {
        Basic,
        SASL,
        SSO
    }
    public static enum Status {
        Unavailable,
        Pending,
        Available
    }

    static IFMELdapServer.Encryption translateEncryption(Encryption encryption) {
        switch (encryption) {
            case None: return IFMELdapServer.Encryption.None;
            case SSL: return IFMELdapServer.Encryption.Ssl;
            case StartTLS: return IFMELdapServer.Encryption.StartTls;
        }
        // Reached only if a constant has no case above; with every current constant covered, a
        // non-null argument never gets here.
        return null;
    }
    public static Encryption translateEncryption(IFMELdapServer.Encryption encryption) {
        switch (encryption) {
            case None: return Encryption.None;
            case Ssl: return Encryption.SSL;
            case StartTls: return Encryption.StartTLS;
        }
        return null;
    }

    static IFMELdapServer.Authentication translateAuthentication(Authentication authentication) {
        switch (authentication) {
            case Basic: return IFMELdapServer.Authentication.Basic;
            case SASL: return IFMELdapServer.Authentication.Sasl;
            case SSO: return IFMELdapServer.Authentication.Sso;
        }
        return null;
    }
    public static Authentication translateAuthentication(IFMELdapServer.Authentication authentication) {
        switch (authentication) {
            case Basic: return Authentication.Basic;
            case Sasl: return Authentication.SASL;
            case Sso: return Authentication.SSO;
        }
        return null;
    }
    public static Status translateStatus(IFMELdapServerStatus.Status status) {
        switch (status) {
            case Unavailable: return Status.Unavailable;
            case Pending: return Status.Pending;
            case Available: return Status.Available;
        }
        return null;
    }

    /**
     * Account and role types share the names System and Ldap but are separate enums, each with its
     * own translation.
     */
    public static enum AccountType {
        System,
        Ldap
    }
    public static AccountType translateAccountType(IFMEUserAccount.AccountType type) {
        switch(type) {
            case System : return AccountType.System;
            case Ldap : return AccountType.Ldap;
        }
        return null;
    }

    public static enum RoleType {
        System,
        Ldap
    }
    public static RoleType translateRoleType(IFMEUserRole.RoleType type) {
        switch(type) {
            case System : return RoleType.System;
            case Ldap : return RoleType.Ldap;
        }
        return null;
    }


    public static enum PermissionType {
        CATEGORY, RESOURCE
    }
    /**
     * Returns the constant's own name: for example, RESOURCE gives "RESOURCE", which the
     * is-permitted query stores under PERMISSION_TYPE.
     */
    static String translatePermissionType(PermissionType type) {
        switch(type) {
            case CATEGORY: return "CATEGORY";
            case RESOURCE: return "RESOURCE";
        }
        return null;
    }
}
