package COM.elrolix.fmeserver.dataaccess.configuration.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.configuration.models.PasswordExpirationJdbc;
import COM.elrolix.fmeserver.dataaccess.configuration.models.PasswordPolicyJdbc;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

/**
 * Each public method runs in a transaction that also rolls back on FMEServerException, not only on
 * unchecked exceptions.
 */
@Repository
@TransactionalWithCheckedExceptions
public class ConfigurationDao extends SafeJdbcDaoSupport {

    /**
     * @param dataSource    the datasource to use
     * @param sqlStatements the sql statements to use
     */
    public ConfigurationDao(DataSource dataSource,
                            SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    /**
     * Retrieves the {@link PasswordExpirationJdbc} object.
     *
     * @see PasswordExpirationJdbc
     */
    public PasswordExpirationJdbc getPasswordExpiration() {
        // parseBoolean yields true only for "true" in any case; any other stored value, or null,
        // means disabled.
        boolean isPasswordExpirationEnabled = Boolean.parseBoolean(queryForConfigProperty("PASSWORD_EXPIRATION_ENABLED"));
        // parseLong throws NumberFormatException on a non-numeric or null value, so a bad stored
        // setting fails the whole call.
        long daysUntilExpiration = Long.parseLong(queryForConfigProperty("DAYS_UNTIL_PASSWORD_EXPIRATION"));
        return new PasswordExpirationJdbc(isPasswordExpirationEnabled, daysUntilExpiration);
    }

    //region Password Policy
    /**
     * These property names represent the configuration settings for the password policy.
     */
    public enum PasswordPolicyProperties {
        PASSWORD_RESTRICTION_ENABLED,
        PASSWORD_RULE_MIN_LENGTH,
        PASSWORD_RULE_UPPERCASE,
        PASSWORD_RULE_LOWERCASE,
        PASSWORD_RULE_SPECIAL_CHARACTER_OR_NUMBER,
        PASSWORD_RULE_CAN_CONTAIN_USERNAME
    }

    /**
     * Retrieves the current password policy settings from the FMEServer configuration database.
     * <b>Parameters:</b>
     * <br>
     * min_length: Number, the minimum number of characters required.<br>
     * uppercase: Boolean, if true, password must contain at least 1 uppercase character.<br>
     * lowercase: Boolean, if true, password must contain at least 1 lowercase character.<br>
     * special_or_number: Boolean If true, password must contain at least 1 non-alphanumeric or numeric character.<br>
     * can_contain_username: Boolean, if false, the password cannot contain the current username.<br>
     *
     * @return The password policy settings.
     */
    public PasswordPolicyJdbc getPasswordPolicy() {
        // Unlike the rule flags below, this match is case-sensitive: a stored "yes" leaves the
        // policy disabled.
        boolean isEnabled = queryForConfigProperty(PasswordPolicyProperties.PASSWORD_RESTRICTION_ENABLED.toString()).equals("YES");
        // A non-numeric stored length throws NumberFormatException instead of falling back to a
        // default.
        int minimumLength = Integer.parseInt(queryForConfigProperty(PasswordPolicyProperties.PASSWORD_RULE_MIN_LENGTH.toString()));
        // Any value other than "YES", ignoring case, means the rule is off. Null throws
        // NullPointerException.
        boolean uppercaseRequired = queryForConfigProperty(PasswordPolicyProperties.PASSWORD_RULE_UPPERCASE.toString()).equalsIgnoreCase("YES");
        boolean lowercaseRequired = queryForConfigProperty(PasswordPolicyProperties.PASSWORD_RULE_LOWERCASE.toString()).equalsIgnoreCase("YES");
        boolean specialCharacterOrNumberRequired = queryForConfigProperty(PasswordPolicyProperties.PASSWORD_RULE_SPECIAL_CHARACTER_OR_NUMBER.toString()).equalsIgnoreCase("YES");
        boolean canContainUsername = queryForConfigProperty(PasswordPolicyProperties.PASSWORD_RULE_CAN_CONTAIN_USERNAME.toString()).equalsIgnoreCase("YES");
        return new PasswordPolicyJdbc(isEnabled, minimumLength, uppercaseRequired, lowercaseRequired, specialCharacterOrNumberRequired, canContainUsername);
    }
    //endregion
}
