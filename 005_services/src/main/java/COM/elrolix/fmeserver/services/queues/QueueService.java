/*
 * Serves job-routing queues (tags) to callers. Reads go straight to TagDao, while create, update
 * and delete are sent through FMEServerSessionProvider to the session's job router manager. Single
 * lookup, update and delete first call getQueueEnsureExistsAndNotStreamQueue, so a stream queue is
 * reported as not found exactly like a missing one. Creation has no such check and can make either
 * type.
 */
package COM.elrolix.fmeserver.services.queues;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.FMEJobRouterTag;
import COM.elrolix.fmeserver.api.FMEJobRouterTagType;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.fmeserver.dataaccess.tags.daos.TagDao;
import COM.elrolix.fmeserver.dataaccess.tags.models.TagJdbc;
import COM.elrolix.fmeserver.dataaccess.tags.models.TagTypeJdbc;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.utility.MessageLogger;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class QueueService {

    private final MessageLogger logger_;
    private final TagDao tagDao_;
    private final FMEServerSessionProvider sessionProvider_;

    public QueueService(TagDao tagDao, MessageLogger logger, FMEServerSessionProvider sessionProvider) {
        tagDao_ = tagDao;
        logger_ = logger;
        sessionProvider_ = sessionProvider;
    }

    /**
     * A limit of 0 returns an empty list without querying the DAO. Any other limit, including a
     * negative one, is passed to listStandardTags unchanged.
     */
    public List<Queue> getStandardQueues(long limit, long offset) {
        if (limit == 0) {
            return Collections.emptyList();
        }

        return tagDao_.listStandardTags(limit, offset).stream()
                .map(Queue::toService)
                .collect(Collectors.toList());
    }

    public long getNumStandardQueues() {
        return tagDao_.getTotalCountStandardTags();
    }

    /**
     * Stream queues are refused with NOT_FOUND, so only standard queues can be fetched by name.
     */
    public Queue getQueue(String name) throws FMEServerException {
        return Queue.toService(getQueueEnsureExistsAndNotStreamQueue(name));
    }

    public NewQueue createStreamQueue(NewQueue queue) {
        return createQueue(queue, FMEJobRouterTagType.STREAM);
    }

    public void createStandardQueue(NewQueue queue) {
        createQueue(queue, FMEJobRouterTagType.STANDARD);
    }

    /**
     * The tag is built from the request's name, description and priority plus the given type. The
     * request object itself is returned, so the caller gets back only what it sent, not anything
     * read from the server.
     */
    private NewQueue createQueue(NewQueue queue, FMEJobRouterTagType type) {
        IFMEJobRouterTag newTag = new FMEJobRouterTag(queue.name, queue.description, queue.priority, type);
        sessionProvider_.send(session -> {
            session.getJobRouterManager().createTag(newTag);
        });

        return queue;
    }

    /**
     * The existence check runs before anything is sent, so a missing or stream queue fails with
     * NOT_FOUND and no update reaches the server.
     */
    public void updateStandardQueue(String name, UpdateQueue queue) throws FMEServerException {
        // Make sure the queue exists and is not a stream queue
        getQueueEnsureExistsAndNotStreamQueue(name);

        // The tag is rebuilt from the name argument and always typed STANDARD, with description
        // and priority taken from the request.
        IFMEJobRouterTag updateTag = new FMEJobRouterTag(name, queue.description, queue.priority, FMEJobRouterTagType.STANDARD);
        sessionProvider_.send(session -> {
            session.getJobRouterManager().updateTag(updateTag, false);
        });
    }

    public void deleteQueue(String name) throws FMEServerException {
        // Make sure the queue exists and is not a stream queue
        getQueueEnsureExistsAndNotStreamQueue(name);

        // Reached only if the check above passed, so stream queues cannot be removed through this
        // method.
        sessionProvider_.send((IFMEServerSession session) -> session.getJobRouterManager().removeTag(name, false, false));
    }

    /**
     * Unlike the other lookups, a missing name throws an FMEServerException built from message
     * 409207 with no NOT_FOUND type, and stream tags are not excluded.
     */
    public long getQueueIdByName(String name) throws FMEServerException {
        Optional<Long> id = tagDao_.getId(name);

        if (!id.isPresent()) {
            throw new FMEServerException(logger_.getMessage(409207, name));
        }

        return id.get();
    }

    /**
     * A missing row and a STREAM row throw the same NOT_FOUND exception with message 409203, so
     * callers cannot tell the two cases apart.
     */
    private TagJdbc getQueueEnsureExistsAndNotStreamQueue(String name) throws FMEServerException {

        TagJdbc queue = tagDao_.get(name)
                .orElseThrow(() -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(409203, name)));
        if (queue.type == TagTypeJdbc.STREAM) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(409203, name));
        }
        return queue;
    }
}
