/*
 * Carries the password expiration setting, which is whether expiry is on and the number of days
 * until expiration, both fixed at construction.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

public class PasswordExpirationJdbc {

  public final boolean isPasswordExpirationEnabled_;
  public final long daysUntilExpiration_;

  public PasswordExpirationJdbc(boolean isPasswordExpirationEnabled, long daysUntilExpiration) {
    isPasswordExpirationEnabled_ = isPasswordExpirationEnabled;
    daysUntilExpiration_ = daysUntilExpiration;
  }
}
