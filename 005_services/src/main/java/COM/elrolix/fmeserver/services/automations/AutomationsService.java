/*
 * Read-only lookups of automations by id through the DAO. One lookup converts the found record to
 * an Automation and the other reduces it to its name; both call the DAO's getAutomation and differ
 * only in how they report an absent record.
 */
package COM.elrolix.fmeserver.services.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.dataaccess.automations.daos.AutomationsDao;
import COM.elrolix.fmeserver.dataaccess.automations.models.AutomationJdbc;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.utility.MessageLogger;

import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class AutomationsService {

  private final MessageLogger logger_;
  private final AutomationsDao automationsDao_;

  public AutomationsService(MessageLogger logger, AutomationsDao automationsDao) {
    this.logger_ = logger;
    this.automationsDao_ = automationsDao;
  }

  /**
   * An unknown id becomes a checked NOT_FOUND exception whose text the logger looks up by a
   * numeric message code.
   */
  public Automation getAutomation(UUID id) throws FMEServerException {
    final var automationJdbc = automationsDao_
        .getAutomation(id)
        .orElseThrow(
            () ->
                new FMEServerException(
                    FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(410103)));
    return Automation.fromJdbc(automationJdbc);
  }

  /**
   * Unlike getAutomation, a missing automation yields null instead of an exception, so callers
   * must check the result.
   */
  public String getAutomationName(UUID id) {
    final Optional<AutomationJdbc> automation = automationsDao_.getAutomation(id);
    return automation.map(automationJdbc -> automationJdbc.name).orElse(null);
  }
}
