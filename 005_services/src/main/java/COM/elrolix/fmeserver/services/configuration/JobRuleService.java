/*
 * Reads and changes job rules stored through JobRuleDao. Create and update require non-empty rule
 * text and resolve the queue name to a tag id, which is what gets stored. Before a rule is
 * written, the repository names decoded from its text are stripped from every stored REPOSITORY
 * rule, so the rule being written is left as the one naming them. A stored rule left with no
 * repositories is disabled. Unlike engine rules, no engine refresh is sent after any change.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.QueueControlUtils;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.configuration.daos.JobRuleDao;
import COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleJdbc;
import COM.elrolix.fmeserver.dataaccess.tags.daos.TagDao;
import COM.elrolix.utility.MessageLogger;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class JobRuleService {

    private final JobRuleDao jobRuleDao;
    private final TagDao tagDao;
    private final MessageLogger logger;
    /**
     * Non-final for the same reason as in the engine rule service: the constructor assigns it in
     * both try and catch.
     */
    private long maxNumRules;

    public JobRuleService(
            JobRuleDao jobRuleDao, TagDao tagDao, MessageLogger logger, Environment env) {
        this.jobRuleDao = jobRuleDao;
        this.tagDao = tagDao;
        this.logger = logger;

        // The default is 100 when the property is absent, and any unparsable value also falls back
        // to 100.
        try {
            this.maxNumRules = Long.parseLong(env.getProperty("MAX_NUM_RULES", "100"));
        } catch (NumberFormatException ex) {
            this.maxNumRules = 100;
        }
    }

    public long getNumJobRules() {
        return jobRuleDao.size();
    }

    public List<JobRule> getJobRules(long limit, long skip) {
        return jobRuleDao.list(limit, skip).stream()
                .map(JobRule::toService)
                .collect(Collectors.toList());
    }

    public JobRule getJobRule(UUID id) {
        return jobRuleDao.get(id)
                .map(JobRule::toService)
                .orElseThrow(() -> new FMEServerRuntimeException(
                        FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(MessageConstants.kResJobRuleNotFound, new Object[0])));
    }

    public UUID createJobRule(InsertJobRule jobRule) throws FMEServerException {
        // With the default cap of 100 and 100 stored rules, 100 >= 100 rejects the create before
        // any other check runs.
        if (getNumJobRules() >= maxNumRules) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResMaxNumRulesExceeded, new Object[]{maxNumRules}));
        }

        if (jobRule.rule.isEmpty()) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResRuleSyntaxInvalid, new Object[0]));
        }

        // The resolved tag id is kept and written into the row. An unknown queue name aborts with
        // NOT_FOUND before any stored rule is modified.
        final Long tagId = tagDao.getId(jobRule.queue)
                .orElseThrow(() -> new FMEServerRuntimeException(
                        FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(MessageConstants.kResQueueNotFound, new Object[0])));

        // Stripping must run before the insert, or the new row would be stripped of its own
        // repositories. For example, with stored rule A = [r1, r2] and a new rule naming r2, A
        // becomes [r1] and the new rule keeps r2.
        List<String> repo_list = QueueControlUtils.decodeRepositoryRule(jobRule.rule);
        removeRepositoryFromRepositoryRules(repo_list);

        // The id is generated here and returned once the row is inserted.
        final UUID id = UUID.randomUUID();
        jobRuleDao.insert(jobRule.fromService(id, tagId));
        return id;
    }

    /**
     * There is no cap check, because an update rewrites an existing row instead of adding one.
     */
    public void updateJobRule(UUID id, UpdateJobRule jobRule) throws FMEServerException {
        if (jobRule.rule.isEmpty()) {
            throw new FMEServerException(
                    FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(MessageConstants.kResRuleSyntaxInvalid, new Object[0]));
        }

        final Long tagId = tagDao.getId(jobRule.queue)
                .orElseThrow(() -> new FMEServerRuntimeException(
                        FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(MessageConstants.kResQueueNotFound, new Object[0])));

        // The rule being updated is among the stored rules, so its own row may be stripped or
        // disabled here. The update below then overwrites its expression and enabled flag. A
        // missing id is rejected before the removal, so nothing is written in that case.
        if (!jobRuleDao.get(id).isPresent()) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResJobRuleNotFound, new Object[0]));
        }
        List<String> repo_list = QueueControlUtils.decodeRepositoryRule(jobRule.rule);
        removeRepositoryFromRepositoryRules(repo_list);

        // The tag id, not the queue name, is written, matching createJobRule.
        boolean updated = jobRuleDao.update(
            id, jobRule.name, jobRule.type.fromService(), jobRule.rule, tagId, jobRule.isEnabled);
        if (!updated) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResJobRuleNotFound, new Object[0]));
        }
    }

    public void deleteJobRule(UUID id) throws FMEServerException {
        boolean deleted = jobRuleDao.delete(id);
        if (!deleted) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResJobRuleNotFound, new Object[0]));
        }
    }

    /**
     * Both ids and their new order values go to one DAO call. Its single boolean result cannot
     * tell which id was missing, so either case is reported as NOT_FOUND.
     */
    public void updateOrderId(UUID id1, long orderId1, UUID id2, long orderId2)
            throws FMEServerException {
        boolean updated = jobRuleDao.update(id1, orderId1, id2, orderId2);
        if (!updated) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResJobRuleNotFound, new Object[0]));
        }
    }

    /**
     * Only the enabled flag changes; the rule text and queue are left as stored.
     */
    public void updateIsEnabled(UUID id, boolean isEnabled) throws FMEServerException {
        boolean updated = jobRuleDao.update(id, isEnabled);
        if (!updated) {
            throw new FMEServerException(
                    FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResJobRuleNotFound, new Object[0]));
        }
    }

    /**
     * Remove given repository names from existing repository rules. If after the removal there are
     * no more repository in the existing rules, the existing rules will be disabled.
     *
     * @param repositoryNames repository names to remove
     */
    private void removeRepositoryFromRepositoryRules(List<String> repositoryNames) {
        // A null or empty list returns before any stored rule is read, for example when the new
        // rule's text decodes to no repositories.
        if (CollectionUtils.isEmpty(repositoryNames)) return;

        // Only REPOSITORY rules are scanned, so METRICS rules are never rewritten here.
        List<JobRuleJdbc> rules = jobRuleDao.list(
                COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleType.REPOSITORY);
        for (JobRuleJdbc rule : rules) {
            List<String> repos = QueueControlUtils.decodeRepositoryRule(rule.rule);
            // removeAll returns true only when something was removed, so rules naming none of the
            // given repositories are not rewritten. For example, a stored rule with [r1] that
            // loses r1 becomes [], is re-encoded as empty, and is then disabled if it was enabled.
            if (repos.removeAll(repositoryNames)) {
                jobRuleDao.updateJobRouteRuleExp(rule.id, QueueControlUtils.encodeRepositoryRule(repos));
                // The isEnabled test skips a second write for rules that are already disabled.
                if (rule.isEnabled && repos.size() == 0) jobRuleDao.update(rule.id, false);
            }
        }
    }
}
