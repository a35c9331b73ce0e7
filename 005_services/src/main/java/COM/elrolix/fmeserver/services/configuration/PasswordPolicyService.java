/*
 * Checks a candidate password for an account against the stored password policy and rejects it
 * with a message describing that policy. ensureAccountPasswordLegal loads the policy from
 * ConfigurationDao on every call and skips all checks when the policy is disabled. Otherwise the
 * individual checks run in order (length, lowercase, uppercase, special character or number,
 * username) and stop at the first failure. The rejection text is built from the policy, not from
 * the check that failed.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.configuration.daos.ConfigurationDao;
import COM.elrolix.fmeserver.dataaccess.configuration.models.PasswordPolicyJdbc;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class PasswordPolicyService {

    private final ConfigurationDao configurationDao;

    public PasswordPolicyService(ConfigurationDao configurationDao) {
        this.configurationDao = configurationDao;
    }

    public void ensureAccountPasswordLegal(String username, String password) throws FMEServerException {
        PasswordPolicyJdbc passwordPolicyJdbc = configurationDao.getPasswordPolicy();
        // A disabled policy accepts any password, including one that would fail every rule.
        if (passwordPolicyJdbc.enabled &&
            !arePasswordRulesSatisfied(passwordPolicyJdbc, username, password)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                         getPolicyMessage(passwordPolicyJdbc));
        }
    }

    private boolean isLegalLength(PasswordPolicyJdbc passwordPolicy,
                                  String password) {
        // length counts UTF-16 chars. For example, minLength 8 accepts "abcdefgh" and rejects
        // "abcdefg".
        return password.length() >= passwordPolicy.minLength;
    }

    private boolean satisfiesUppercaseRequirement(PasswordPolicyJdbc passwordPolicy,
                                                  String password) {
        if (passwordPolicy.uppercaseRequired) {
            // matches must cover the whole string, hence the leading and trailing .* patterns.
            // Only ASCII A-Z count, so an accented capital such as É does not satisfy this rule.
            return password.matches(".*[A-Z].*");
        } else {
            return true;
        }
    }

    private boolean satisfiesLowercaseRequirement(PasswordPolicyJdbc passwordPolicy,
                                                  String password) {
        if (passwordPolicy.lowercaseRequired) {
            // The same whole-string matching applies here, limited to ASCII a-z.
            return password.matches(".*[a-z].*");
        } else {
            return true;
        }
    }

    private boolean satisfiesSpecialCharacterOrNumberRequirement(PasswordPolicyJdbc passwordPolicy,
                                                                 String password) {
        if (passwordPolicy.specialCharacterOrNumberRequired) {
            // A digit alone is enough, and \d matches only ASCII digits by default. Otherwise one
            // of the listed ASCII punctuation characters must appear. Space is not in the set, so
            // "Pass word" fails this rule.
            return password.matches(".*\\d.*") ||
                   password.matches(".*[~!@#$%^&*_\\-+=`|(){}\\[\\]:;\"'<>,.?/\\\\].*");
        } else {
            return true;
        }
    }

    private boolean satisfiesUsernameRequirement(PasswordPolicyJdbc passwordPolicy,
                                                 String username,
                                                 String password) {
        if (passwordPolicy.canContainUsername) {
            return true;
        } else {
            // The comparison ignores case: username "Bob" rejects "xxBOBxx". A null username
            // throws NullPointerException when this rule is active.
            return !password.toUpperCase().contains(username.toUpperCase());
        }
    }

    private boolean arePasswordRulesSatisfied(PasswordPolicyJdbc passwordPolicy,
                                              String username,
                                              String password) {
        // A missing password is not checked against the policy
        if (password == null) {
            return true;
        }

        // && stops at the first failed check, so the order affects only which checks run, never
        // the overall result.
        return isLegalLength(passwordPolicy, password) &&
                satisfiesLowercaseRequirement(passwordPolicy, password) &&
                satisfiesUppercaseRequirement(passwordPolicy, password) &&
                satisfiesSpecialCharacterOrNumberRequirement(passwordPolicy, password) &&
                satisfiesUsernameRequirement(passwordPolicy, username, password);
    }

    private String getPolicyMessage(PasswordPolicyJdbc passwordPolicy) {
        // The message names every active rule regardless of which one failed. For example,
        // minLength 8 with uppercase required and the username allowed gives "Password must follow
        // these rules: Have a minimum of 8 characters. Have an uppercase character."
        StringBuilder messageBuilder = new StringBuilder("Password must follow these rules: ");
        messageBuilder.append("Have a minimum of ");
        messageBuilder.append(passwordPolicy.minLength);
        messageBuilder.append(" characters. ");

        if (passwordPolicy.uppercaseRequired) {
            messageBuilder.append("Have an uppercase character. ");
        }

        if (passwordPolicy.lowercaseRequired) {
            messageBuilder.append("Have a lowercase character. ");
        }

        if (passwordPolicy.specialCharacterOrNumberRequired) {
            messageBuilder.append("Have a special character or number. ");
        }

        if (!passwordPolicy.canContainUsername) {
            messageBuilder.append("Cannot contain your username. ");
        }

        // trim drops the space left after the last sentence.
        return messageBuilder.toString().trim();
    }
}
