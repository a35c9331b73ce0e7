/*
 * Reads and changes engine rules stored through EngineRuleDao, mapping rows to EngineRule with
 * EngineRule.toService. Create first enforces a rule-count cap, which is read once at construction
 * from MAX_NUM_RULES. Create and update then both require non-empty rule text and a tag for every
 * named queue. Each successful create, update, delete or enable toggle ends with
 * sessionProvider.sendDistributed telling every session's transformation manager to refresh its
 * FME engines. A failed check or write throws before that refresh.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.configuration.daos.EngineRuleDao;
import COM.elrolix.fmeserver.dataaccess.tags.daos.TagDao;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.utility.MessageLogger;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class EngineRuleService {

    private final EngineRuleDao engineRuleDao;
    private final TagDao tagDao;
    private final MessageLogger logger;
    private final FMEServerSessionProvider sessionProvider;
    /**
     * Not final because the constructor assigns it in both the try and the catch, which a final
     * field would not allow.
     */
    private long maxNumRules;

    public EngineRuleService(
            EngineRuleDao engineRuleDao,
            TagDao tagDao,
            MessageLogger logger,
            FMEServerSessionProvider sessionProvider,
            Environment env) {
        this.engineRuleDao = engineRuleDao;
        this.tagDao = tagDao;
        this.logger = logger;
        this.sessionProvider = sessionProvider;

        // The default of 100 applies when the property is absent. A non-numeric value such as
        // "abc" also falls back to 100 instead of failing bean creation. Only parse failures fall
        // back; the value is not range-checked.
        try {
            this.maxNumRules = Long.parseLong(env.getProperty("MAX_NUM_RULES", "100"));
        } catch (NumberFormatException ex) {
            this.maxNumRules = 100;
        }
    }

    public long getNumEngineRules() {
        return engineRuleDao.size();
    }

    /**
     * limit and skip go straight to the DAO for paging, and rows keep the order the DAO returns.
     */
    public List<EngineRule> getEngineRules(long limit, long skip) {
        return engineRuleDao.list(limit, skip).stream()
                .map(EngineRule::toService)
                .collect(Collectors.toList());
    }

    /**
     * Unlike the mutating methods, a missing id raises the unchecked FMEServerRuntimeException
     * with NOT_FOUND.
     */
    public EngineRule getEngineRule(UUID id) {
        return engineRuleDao.get(id)
                .map(EngineRule::toService)
                .orElseThrow(() -> new FMEServerRuntimeException(
                        FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(MessageConstants.kResEngineRuleNotFound, new Object[0])));
    }

    public UUID createEngineRule(UpdateEngineRule engineRule) throws FMEServerException {
        // With the default cap of 100 and 100 stored rules, 100 >= 100 rejects the create. This
        // path therefore never inserts a rule once the count has reached the cap.
        if (getNumEngineRules() >= maxNumRules) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResMaxNumRulesExceeded, new Object[]{maxNumRules}));
        }

        // Only an empty string is rejected, and the rule text is not parsed here. A null rule
        // throws NullPointerException from isEmpty.
        if (engineRule.rule.isEmpty()) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResRuleSyntaxInvalid, new Object[0]));
        }

        // Each queue name must resolve to a tag id, but the id is discarded, so this is only an
        // existence check. The first unknown name aborts with NOT_FOUND before anything is
        // written. An empty queue list passes.
        for (String queue : engineRule.queues) {
            tagDao.getId(queue)
                    .orElseThrow(() -> new FMEServerRuntimeException(
                            FMEServerExceptionType.NOT_FOUND,
                            logger.getMessage(MessageConstants.kResQueueNotFound, new Object[0])));
        }

        // The id is generated here, not by the database, and is returned to the caller after the
        // insert and the refresh.
        final UUID id = UUID.randomUUID();
        engineRuleDao.insert(engineRule.fromService(id));

        sessionProvider.sendDistributed(
                session -> session.getTransformationManager().refreshFMEEngines(null));

        return id;
    }

    /**
     * There is no cap check, because an update rewrites an existing row instead of adding one.
     */
    public void updateEngineRule(UUID id, UpdateEngineRule engineRule) throws FMEServerException {
        if (engineRule.rule.isEmpty()) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResRuleSyntaxInvalid, new Object[0]));
        }

        for (String queue : engineRule.queues) {
            tagDao.getId(queue)
                    .orElseThrow(() -> new FMEServerRuntimeException(
                            FMEServerExceptionType.NOT_FOUND,
                            logger.getMessage(MessageConstants.kResQueueNotFound, new Object[0])));
        }

        // The row is built with the caller's id. A false result means no row matched, which is
        // discovered only after the validation above has passed.
        boolean updated = engineRuleDao.update(engineRule.fromService(id));
        if (!updated) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResEngineRuleNotFound, new Object[0]));
        }

        sessionProvider.sendDistributed(
                session -> session.getTransformationManager().refreshFMEEngines(null));
    }

    public void deleteEngineRule(UUID id) throws FMEServerException {
        boolean deleted = engineRuleDao.delete(id);
        if (!deleted) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResEngineRuleNotFound, new Object[0]));
        }

        sessionProvider.sendDistributed(
                session -> session.getTransformationManager().refreshFMEEngines(null));
    }

    /**
     * Enabling or disabling a rule triggers the same engine refresh as any other change.
     */
    public void updateIsEnabled(UUID id, boolean isEnabled) throws FMEServerException {
        boolean updated = engineRuleDao.update(id, isEnabled);
        if (!updated) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResEngineRuleNotFound, new Object[0]));
        }

        sessionProvider.sendDistributed(
                session -> session.getTransformationManager().refreshFMEEngines(null));
    }
}
