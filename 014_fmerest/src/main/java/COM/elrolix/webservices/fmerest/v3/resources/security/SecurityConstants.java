/*
 * Translates between the enums exposed by the REST layer and the matching enums of the server
 * security API, and maps permission types to directive strings. Conversions toward the server are
 * package-private and serve resources in this package. Conversions from server values into REST
 * values are public, so beans in other packages can report types and states. Every switch names
 * each constant of its source enum, so the null default is reached only if an enum gains a
 * constant, and a null argument throws NullPointerException, as any switch on null does.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServerStatus;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;

public class SecurityConstants {
    /**
     * Maps by meaning rather than by spelling, since the names differ: SSL becomes Ssl and
     * StartTLS becomes StartTls.
     */
    static IFMELdapServer.Encryption translateEncryption(Encryption encryption) {
        switch (encryption) {
            case None:
                return IFMELdapServer.Encryption.None;
            case SSL:
                return IFMELdapServer.Encryption.Ssl;
            case StartTLS:
                return IFMELdapServer.Encryption.StartTls;
            default:
                return null;
        }
    }

    /**
     * Reverse of the method above, so the two must change together when either enum changes.
     */
    public static Encryption translateEncryption(IFMELdapServer.Encryption encryption) {
        switch (encryption) {
            case None:
                return Encryption.None;
            case Ssl:
                return Encryption.SSL;
            case StartTls:
                return Encryption.StartTLS;
            default:
                return null;
        }
    }

    /**
     * The same spelling differences as for encryption apply here: SASL maps to Sasl and SSO to
     * Sso.
     */
    static IFMELdapServer.Authentication translateAuthentication(Authentication authentication) {
        switch (authentication) {
            case Basic:
                return IFMELdapServer.Authentication.Basic;
            case SASL:
                return IFMELdapServer.Authentication.Sasl;
            case SSO:
                return IFMELdapServer.Authentication.Sso;
            default:
                return null;
        }
    }

    public static Authentication translateAuthentication(IFMELdapServer.Authentication authentication) {
        switch (authentication) {
            case Basic:
                return Authentication.Basic;
            case Sasl:
                return Authentication.SASL;
            case Sso:
                return Authentication.SSO;
            default:
                return null;
        }
    }

    public static Status translateStatus(IFMELdapServerStatus.Status status) {
        switch (status) {
            case Unavailable:
                return Status.Unavailable;
            case Available:
                return Status.Available;
            default:
                return null;
        }
    }

    public static AccountType translateAccountType(IFMEUserAccount.AccountType type) {
        switch (type) {
            case System:
                return AccountType.System;
            case Ldap:
                return AccountType.Ldap;
            default:
                return null;
        }
    }

    public static RoleType translateRoleType(IFMEUserRole.RoleType type) {
        switch (type) {
            case System:
                return RoleType.System;
            case Ldap:
                return RoleType.Ldap;
            default:
                return null;
        }
    }

    public enum Encryption {None, SSL, StartTLS}

    public enum PermissionType {CATEGORY, RESOURCE}

    public enum Authentication {Basic, SASL, SSO}

    public enum Status {Unavailable, Available}

    public enum AccountType {System, Ldap}

    public enum RoleType {System, Ldap}

    /**
     * Returns the constant's own name, e.g. CATEGORY gives "CATEGORY", which is used as the
     * PERMISSION_TYPE directive value.
     */
    static String translatePermissionType(PermissionType permissionType) {
        switch (permissionType) {
            case CATEGORY:
                return "CATEGORY";
            case RESOURCE:
                return "RESOURCE";
            default:
                return null;
        }
    }
}
