package COM.elrolix.fmeserver.services.accounts;

import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountJdbc;

public enum AccountType {
    SYSTEM,
    LDAP;

    // Convert the data access account type to the service layer AccountType enum.
    public static AccountType toService(AccountJdbc.Type type) {
        // Any other value raises IllegalArgumentException naming it; a null type throws
        // NullPointerException from the switch.
        switch(type) {
            case SYSTEM:
                return SYSTEM;
            case LDAP:
                return LDAP;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
