/*
 * Lists, adds and removes engine rule property names stored through EngineRulePropsDao. An insert
 * runs two checks in order before writing: a character check, then a lookup for an existing name.
 * A delete relies on the DAO's boolean result to detect a missing name. Each failure becomes an
 * FMEServerException (UNPROCESSABLE_REQUEST, CONFLICT or NOT_FOUND) whose text comes from
 * MessageLogger.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.configuration.daos.EngineRulePropsDao;
import COM.elrolix.utility.MessageLogger;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class EngineRulePropsService {

    private final EngineRulePropsDao engineRulePropsDao;
    private final MessageLogger logger;

    public EngineRulePropsService(
            EngineRulePropsDao engineRulePropsDao, MessageLogger logger) {
        this.engineRulePropsDao = engineRulePropsDao;
        this.logger = logger;
    }

    public List<String> list() {
        return engineRulePropsDao.list();
    }

    public void insert(String name) throws FMEServerException {
        // The character check runs first, so a malformed name is rejected without touching the
        // database. A null name throws NullPointerException from contains before any check passes.
        validateName(name);
        validatePropertyNotExists(name);

        engineRulePropsDao.insert(name);
    }

    public void delete(String name) throws FMEServerException {
        // Existence is not checked first. A false result from the DAO, meaning nothing was
        // removed, is reported as NOT_FOUND.
        boolean deleted = engineRulePropsDao.delete(name);
        if (!deleted) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResEngineRulePropNotFound, new Object[0]));
        }
    }

    private void validateName(String name) throws FMEServerException {
        // Only the space and the two parentheses are rejected. For example, "cpu (fast)" fails
        // while "cpu_fast" passes. The second message argument lists the forbidden characters so
        // the message can name them.
        if (name.contains(" ") || name.contains("(") || name.contains(")")) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResEngineRulePropContainsInvalidCharacter, new Object[]{name, " ()"}));
        }
    }

    private void validatePropertyNotExists(String name) throws FMEServerException {
        boolean exists = engineRulePropsDao.exists(name);
        if (exists) {
            throw new FMEServerException(
                    FMEServerExceptionType.CONFLICT,
                    logger.getMessage(MessageConstants.kResEngineRulePropAlreadyExists, new Object[]{name}));
        }
    }
}
