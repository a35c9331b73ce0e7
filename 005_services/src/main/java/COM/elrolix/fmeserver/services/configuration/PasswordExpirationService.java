/*
 * Decides whether a password has expired under the stored expiration settings.
 * getPasswordExpiration reads those settings from ConfigurationDao. Callers pass them back to
 * isPasswordExpired together with the date the password was last changed, and the day arithmetic
 * is left to AuthenticationManager.isPasswordExpired.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.configuration.daos.ConfigurationDao;
import COM.elrolix.fmeserver.dataaccess.configuration.models.PasswordExpirationJdbc;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class PasswordExpirationService {

    private final ConfigurationDao configurationDao;

    public PasswordExpirationService(ConfigurationDao configurationDao) {
        this.configurationDao = configurationDao;
    }

    public boolean isPasswordExpired(Date passwordModifiedDate, PasswordExpirationJdbc passwordExpirationJdbc) {
        boolean isPasswordExpirationEnabled = passwordExpirationJdbc.isPasswordExpirationEnabled_;
        long daysUntilExpiration = passwordExpirationJdbc.daysUntilExpiration_;
        // When expiration is disabled, && short-circuits, so the date is never examined and even a
        // null date gives false.
        return isPasswordExpirationEnabled && AuthenticationManager.isPasswordExpired(passwordModifiedDate, daysUntilExpiration);
    }

    public PasswordExpirationJdbc getPasswordExpiration() {
        return configurationDao.getPasswordExpiration();
    }

}
