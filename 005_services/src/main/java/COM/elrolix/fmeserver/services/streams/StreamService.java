/*
 * Coordinates the stream lifecycle (create, read, list, update and delete), each call running
 * inside a transaction. Creating a stream validates the workspace's published parameters, creates
 * a dedicated queue used as the stream's tag, stores the row, grants security permissions to the
 * creator and records the workspace dependency. Updates merge the supplied fields onto the stored
 * row, which marks it STALE, then refresh permissions and dependencies, and rebalance streams when
 * the request changed or the enabled flag flipped. Deletion only flags the row and rebalances.
 * Reads can attach engine names looked up by tag id.
 */
package COM.elrolix.fmeserver.services.streams;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.accounts.UserAccountDao;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.utils.TimeUtils;
import COM.elrolix.fmeserver.dataaccess.streams.daos.StreamDao;
import COM.elrolix.fmeserver.dataaccess.streams.daos.StreamDependencyDao;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamDependencyJdbc;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamJdbc;
import COM.elrolix.fmeserver.database.FMEServerDBUtils;
import COM.elrolix.fmeserver.services.common.PublishedParametersValidationService;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.fmeserver.services.engines.EngineService;
import COM.elrolix.fmeserver.services.items.ItemService;
import COM.elrolix.fmeserver.services.queues.NewQueue;
import COM.elrolix.fmeserver.services.queues.QueueService;
import COM.elrolix.fmeserver.services.repositories.RepositoryService;
import COM.elrolix.fmeserver.services.security.AppResourceSecurity;
import COM.elrolix.fmeserver.services.security.AppResourceSecurityService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class StreamService {
    private final StreamDao streamDao_;
    private final StreamDependencyDao streamDependencyDao_;
    private final QueueService queueService_;
    private final MessageLogger logger_;
    private final AppResourceSecurityService appResourceSecurityService_;
    private final PublishedParametersValidationService publishedParametersValidationService_;
    private final RepositoryService repositoryService_;
    private final ItemService itemService_;
    private final UserAccountDao userAccountDao_;
    private final AuthenticatedUser authenticatedUser_;
    private final FMEServerSessionProvider sessionProvider_;
    private final EngineService engineService_;

    public StreamService(StreamDao streamDao, StreamDependencyDao streamDependencyDao, QueueService queueService,
            MessageLogger logger, AppResourceSecurityService appResourceSecurityService,
            PublishedParametersValidationService publishedParametersValidationService,
            RepositoryService repositoryService, ItemService itemService, UserAccountDao userAccountDao,
            AuthenticatedUser authenticatedUser, FMEServerSessionProvider sessionProvider,
            EngineService engineService) {
        streamDao_ = streamDao;
        streamDependencyDao_ = streamDependencyDao;
        queueService_ = queueService;
        logger_ = logger;
        appResourceSecurityService_ = appResourceSecurityService;
        publishedParametersValidationService_ = publishedParametersValidationService;
        repositoryService_ = repositoryService;
        itemService_ = itemService;
        userAccountDao_ = userAccountDao;
        authenticatedUser_ = authenticatedUser;
        sessionProvider_ = sessionProvider;
        engineService_ = engineService;
    }

    /**
     * The engine lookup takes a list of tag ids and returns a map keyed by tag id. A tag with no
     * engines may be absent from the map, so getOrDefault gives an empty list and a count of 0.
     */
    public Stream getStream(UUID id, boolean includeEngineInfo) throws FMEServerException {
        StreamJdbc streamJdbc = getStreamJdbc(id);
        Stream stream = Stream.fromJdbc(streamJdbc);
        if (includeEngineInfo) {
            Map<Long, List<String>> engineList = engineService_.listNamesByTags(Collections.singletonList(streamJdbc.tagId));
            List<String> engines = engineList.getOrDefault(streamJdbc.tagId, Collections.emptyList());
            stream.engines = new StreamEngineInfo(engines.size(), engines);
        }

        return stream;
    }

    /**
     * Returns null rather than throwing when the id is unknown.
     */
    public String getStreamName(UUID id) {
        return streamDao_.get(id).map(streamJdbc -> streamJdbc.name).orElse(null);
    }

    public List<Stream> getStreams(long limit, long offset) throws FMEServerException {
        return getStreams(limit, offset, false);
    }

    /**
     * Lists only the streams returned for the authenticated user name, paged by limit and offset.
     */
    public List<Stream> getStreams(long limit, long offset, boolean includeEngineInfo) throws FMEServerException {
        List<Stream> streams = new ArrayList<>();
        List<StreamJdbc> streamsList = streamDao_.list(authenticatedUser_.getName(), limit, offset);

        Map<Long, List<String>> streamEngines = null;
        // Engine names for all listed tags are fetched in one call rather than one call per
        // stream. The map stays null otherwise and is read only under the same flag.
        if (includeEngineInfo) {
            List<Long> tagIds = streamsList.stream().map((StreamJdbc s) -> s.tagId).collect(Collectors.toList());
            streamEngines = engineService_.listNamesByTags(tagIds);
        }

        for (StreamJdbc jdbcStream : streamsList) {
            Stream stream = Stream.fromJdbc(jdbcStream);
            if (includeEngineInfo) {
                List<String> engines = streamEngines.get(jdbcStream.tagId);
                // A tag with no map entry is reported as a count of 0 with an empty list.
                if (engines == null) {
                    stream.engines = new StreamEngineInfo(0, new ArrayList<>());
                } else {
                    stream.engines = new StreamEngineInfo(engines.size(), engines);
                }
            }
            streams.add(stream);
        }
        return streams;
    }

    /**
     * Each stream tag gets a random UUID string as its name, so two streams with the same display
     * name still get distinct queues. The description is a message built from the stream name.
     */
    private NewQueue buildStreamTag(NewStream stream) {
        return new NewQueue(UUID.randomUUID().toString(),
                logger_.getMessage(MessageConstants.kStreamTagDescription, new Object[]{stream.name}),
                5);
    }

    /**
     * Order matters here. The repository and workspace are resolved and the parameters validated
     * before any queue or row is created, so invalid input fails before anything is stored.
     */
    public Stream createStream(NewStream newStreamRequest) throws FMEServerException {
        IFMEIdentity identity = authenticatedUser_.getIdentity();

        Long repositoryId = repositoryService_.getRepositoryId(newStreamRequest.request.repository);
        Long workspaceId = itemService_.getItemId(repositoryId, newStreamRequest.request.workspace);

        verifyTransformationRequest(newStreamRequest.request, workspaceId);

        // The queue is created before the row because its database id, read back by name on the
        // next line, must go into the stream row.
        NewQueue streamTag = queueService_.createStreamQueue(buildStreamTag(newStreamRequest));
        long tagId = queueService_.getQueueIdByName(streamTag.name);

        StreamJdbc stream = newStreamRequest.toJdbc(newStreamRequest, identity.getId(), identity.getUserName(), tagId, streamTag.name);

        streamDao_.create(stream);
        // Permissions are granted to the creating identity's id, with the new stream's UUID as the
        // resource id.
        appResourceSecurityService_.addSecurityPermissions(appResourceSecurity(stream, identity.getId()));
        updateDependenciesForStream(stream.uuid, workspaceId);
        // Builds the returned view from the row just stored, so its state is STALE and engines is
        // null.
        return Stream.fromJdbc(stream);
    }

    /**
     * Counts only the streams returned for the authenticated user name.
     */
    public long getNumStreams() {
        return streamDao_.size(authenticatedUser_.getName());
    }

    public void updateStream(UUID id, UpdateStream updateRequest) throws FMEServerException {
        // An update with all four fields null returns without reading or touching the row.
        if (updateRequest.isNull())
            return;

        Long workspaceId = null;
        boolean jobRequestIsUpdated = updateRequest.request != null;
        // The new request is resolved and validated before the stored row is read. A bad
        // repository, workspace or parameter name therefore fails before any write.
        if (jobRequestIsUpdated) {
            Long repositoryId = repositoryService_.getRepositoryId(updateRequest.request.repository);
            workspaceId = itemService_.getItemId(repositoryId, updateRequest.request.workspace);
            verifyTransformationRequest(updateRequest.request, workspaceId);
        }

        StreamJdbc existing = getStreamJdbc(id);

        // A change that only sets enabled keeps the previous updated timestamp, and any other
        // field change stamps the current time. For example, {enabled=false} alone keeps
        // existing.updated, while {enabled=false, name="x"} sets the current time.
        Timestamp updatedAt = isUpdateStateOnly(updateRequest) ? existing.updated : TimeUtils.currentTimestamp();
        StreamJdbc updated = updateRequest.updatedJdbc(existing, updatedAt);

        // An update count other than 1 means the row was not written and is reported as NOT_FOUND.
        long rowsAffected = streamDao_.update(updated);
        if (rowsAffected != 1) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kStreamDoesNotExist, new Object[0]));
        }

        // Permissions are rewritten with the owner's account id, looked up by the stored owner
        // name, because the stream name that feeds them may have changed.
        UUID owner = userAccountDao_.getId(updated.owner);
        appResourceSecurityService_.updateSecurityPermissions(appResourceSecurity(updated, owner));
        // Dependencies are rebuilt only when a new request was given, using the workspace id
        // resolved above.
        if (jobRequestIsUpdated) {
            updateDependenciesForStream(id, workspaceId);
        }

        // A rebalance happens when the enabled flag actually changes or the serialized request
        // differs from the stored one. Sending enabled=true to an already enabled stream with no
        // new request triggers nothing.
        boolean toggled = updateRequest.enabled != null && updateRequest.enabled != existing.isEnabled;
        boolean stale = isStale(updateRequest, existing);
        if (stale || toggled) {
            triggerRebalance();
        }
    }

    /**
     * True only when enabled is the single field supplied.
     */
    private static boolean isUpdateStateOnly(UpdateStream updateStreamRequest) {
        return updateStreamRequest.enabled != null
               && updateStreamRequest.name == null && updateStreamRequest.description == null
               && updateStreamRequest.request == null;
    }

    /**
     * Compares serialized XML strings rather than request objects; a null request is never stale.
     */
    private static boolean isStale(UpdateStream updateStreamRequest, StreamJdbc existingStreamJdbc) {
        return updateStreamRequest.request != null && !updateStreamRequest.request.serializeToXml().equals(existingStreamJdbc.request);
    }

    /**
     * The row is flagged through updateStreamToDeleting rather than removed here, and then all
     * streams are rebalanced. An update count other than 1 gives NOT_FOUND and no rebalance.
     */
    public void deleteStream(UUID id) throws FMEServerException {
        if (streamDao_.updateStreamToDeleting(id) != 1) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kStreamDoesNotExist, new Object[0]));
        }
        triggerRebalance();
    }

    /**
     * The stream UUID string goes in both the first and third positions, alongside the stream
     * name, the "Streams" literal and the owner id.
     */
    private AppResourceSecurity appResourceSecurity(StreamJdbc stream, UUID owner) {
        return new AppResourceSecurity(stream.uuid.toString(), stream.name, stream.uuid.toString(), "Streams", owner);
    }

    /**
     * Shared lookup that turns a missing row into NOT_FOUND.
     */
    private StreamJdbc getStreamJdbc(UUID id) throws FMEServerException {
        Optional<StreamJdbc> maybeStream = streamDao_.get(id);
        if (!maybeStream.isPresent()) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kStreamDoesNotExist, new Object[0]));
        }
        return maybeStream.get();
    }

    /**
     * Only parameter names are checked against the workspace, and an empty map skips the check
     * entirely.
     */
    private void verifyTransformationRequest(StreamTransformationRequest request, Long workspaceId) throws FMEServerException {
        if (!request.publishedParameters.keySet().isEmpty()) {
            publishedParametersValidationService_.validate(workspaceId, request.publishedParameters.keySet());
        }
    }

    /**
     * Replaces all dependencies. Every existing dependency for the stream is deleted first, then a
     * single WORKSPACE dependency is added when the workspace id passes isValidId. Otherwise the
     * stream is left with no dependencies.
     */
    private void updateDependenciesForStream(UUID id, Long workspaceId) {
        streamDependencyDao_.delete(id);
        if (FMEServerDBUtils.isValidId(workspaceId)) {
            streamDependencyDao_.create(toStreamDependencyJdbc(id, "WORKSPACE", String.valueOf(workspaceId)));
        }
    }

    /**
     * Rebalances all streams through a server session, not only the one changed.
     */
    private void triggerRebalance() {
        sessionProvider_.send((IFMEServerSession session) -> { session.getStreamManager().rebalanceAllStreams(); });
    }

    private StreamDependencyJdbc toStreamDependencyJdbc(UUID id, String dependencyType, String dependencyId) {
        return new StreamDependencyJdbc(id, dependencyType, dependencyId);
    }
}
