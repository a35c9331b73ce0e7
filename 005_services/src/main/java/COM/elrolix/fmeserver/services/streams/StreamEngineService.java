/*
 * Manages which engines serve a stream by resolving the stream id to its job-router tag and then
 * acting on that tag. Lookups go from the stream row to its tag id, then to the tag row to get its
 * name. Listing and counting pass the tag id to EngineService, while assign and remove use the tag
 * name with the job-router manager through a server session. Every change to engine assignment is
 * followed by a rebalance of all streams.
 */
package COM.elrolix.fmeserver.services.streams;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.streams.daos.StreamDao;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamJdbc;
import COM.elrolix.fmeserver.dataaccess.tags.daos.TagDao;
import COM.elrolix.fmeserver.dataaccess.tags.models.TagJdbc;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.fmeserver.services.engines.Engine;
import COM.elrolix.fmeserver.services.engines.EngineService;
import COM.elrolix.utility.MessageLogger;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class StreamEngineService {
    private final MessageLogger logger_;
    private final StreamDao streamDao_;
    private final EngineService engineService_;
    private final TagDao tagDao_;
    private final FMEServerSessionProvider serviceProvider_;

    public StreamEngineService(MessageLogger logger, FMEServerSessionProvider sessionProvider, TagDao tagDao,
            StreamDao streamDao, EngineService engineService) {
        logger_ = logger;
        serviceProvider_ = sessionProvider;
        tagDao_ = tagDao;
        streamDao_ = streamDao;
        engineService_ = engineService;
    }

    /**
     * limit and offset are passed straight through to EngineService for paging.
     */
    public List<Engine> list(UUID streamId, long limit, long offset) throws FMEServerException {
        long tagId = getStreamTagId(streamId);
        return engineService_.listByTag(tagId, limit, offset);
    }

    public long count(UUID streamId) throws FMEServerException {
        long tagId = getStreamTagId(streamId);
        return engineService_.countByTag(tagId);
    }

    /**
     * The tag name is resolved first, so an unknown stream or tag fails with NOT_FOUND before
     * anything is assigned.
     */
    public void assign(UUID streamId, String engineName) throws FMEServerException {
        assignEngineExclusivelyToTag(getStreamTagName(streamId), engineName);
        triggerRebalance();
    }

    /**
     * The tag is fetched, its association list is edited in memory, and the tag is then written
     * back with updateTag. The rebalance runs only after that write.
     */
    public void remove(UUID streamId, String engineName) throws FMEServerException {
        IFMEJobRouterTag tag = getFMETag(streamId);
        // remove returns false when the engine was not in the list. That becomes a NOT_FOUND
        // error, and both the update and the rebalance are skipped.
        if (!tag.getEngineAssociations().remove(engineName)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kStreamEngineNotAssigned, new Object[]{engineName}));
        }
        updateFMETag(tag);
        triggerRebalance();
    }

    private IFMEJobRouterTag getFMETag(UUID streamId) throws FMEServerException {
        String name = getStreamTagName(streamId);
        return serviceProvider_.send((IFMEServerSession session) -> session.getJobRouterManager().getTag(name));
    }

    private void assignEngineExclusivelyToTag(String tagName, String engine) {
        serviceProvider_.send((IFMEServerSession session) -> session.getJobRouterManager().assignEngineExclusivelyToTag(tagName, engine));
    }

    private void updateFMETag(IFMEJobRouterTag tag) {
        serviceProvider_.send((IFMEServerSession session) -> { session.getJobRouterManager().updateTag(tag); });
    }

    /**
     * Throws NOT_FOUND when no stream row has this id.
     */
    private long getStreamTagId(UUID streamID) throws FMEServerException {
        Optional<StreamJdbc> maybeStream = streamDao_.get(streamID);
        if (!maybeStream.isPresent()) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kStreamDoesNotExist, new Object[0]));
        }
        return maybeStream.get().tagId;
    }

    /**
     * Takes two lookups: the stream's tag id, then the tag row. A stream whose tag row is missing
     * gives a NOT_FOUND naming the stream id.
     */
    private String getStreamTagName(UUID streamId) throws FMEServerException {
        Optional<TagJdbc> maybeTag = tagDao_.get(getStreamTagId(streamId));
        if (!maybeTag.isPresent()) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kStreamTagNotExist, new Object[]{streamId}));
        }
        return maybeTag.get().name;
    }

    /**
     * Rebalances every stream, not only the one whose engines changed.
     */
    private void triggerRebalance() {
        serviceProvider_.send((IFMEServerSession session) -> { session.getStreamManager().rebalanceAllStreams(); });
    }
}
