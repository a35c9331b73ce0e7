/*
 * Carries the password policy as fixed values. These are whether the policy is on, a minimum
 * length, and flags for requiring an uppercase letter, a lowercase letter, and a special character
 * or digit. A last flag says whether a password may contain the username.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

public class PasswordPolicyJdbc {
  public final boolean enabled;
  public final int minLength;
  public final boolean uppercaseRequired;
  public final boolean lowercaseRequired;
  public final boolean specialCharacterOrNumberRequired;
  public final boolean canContainUsername;

  public PasswordPolicyJdbc(
      boolean enabled,
      int minLength,
      boolean uppercaseRequired,
      boolean lowercaseRequired,
      boolean specialCharacterOrNumberRequired,
      boolean canContainUsername) {
    this.enabled = enabled;
    this.minLength = minLength;
    this.uppercaseRequired = uppercaseRequired;
    this.lowercaseRequired = lowercaseRequired;
    this.specialCharacterOrNumberRequired = specialCharacterOrNumberRequired;
    this.canContainUsername = canContainUsername;
  }
}
