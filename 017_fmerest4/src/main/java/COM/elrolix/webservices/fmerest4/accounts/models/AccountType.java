/*
 * Account type exposed by the REST layer, with lower-case constants, converted from the
 * service-layer AccountType.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

public enum AccountType
{
    system,
    ldap; // an Account created from an LDAP

    /**
     * A null type throws NullPointerException from the switch. An unmatched constant throws
     * IllegalArgumentException carrying its name.
     */
    public static AccountType convertType(COM.elrolix.fmeserver.services.accounts.AccountType type)
    {
        switch(type)
        {
            case SYSTEM:
            {
                return system;
            }
            case LDAP:
            {
                return ldap;
            }
            default:
            {
                throw new IllegalArgumentException(String.valueOf(type));
            }
        }
    }
}
