/*
 * Manages shared resources for the signed-in user through SharedResourceDao. Reads (listing,
 * counting and fetching) return copies with secret values blanked; create, update and delete write
 * to the DAO. Values under SECRET_ACCESS_KEY are encrypted on every write and are decrypted only
 * by the package-private getter that updates and connection tests use. Create and delete also add
 * or remove the resource's permission entry under "SharedResources", and a write of a NETWORK
 * resource restarts the engines through the session provider. Whether the NETWORK type may be used
 * comes from configuration, read once at construction.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.sharedresources.daos.SharedResourceDao;
import COM.elrolix.fmeserver.dataaccess.sharedresources.models.SharedResourceJdbc;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeys;
import COM.elrolix.fmeserver.encryption.FMEEncryptionUtils;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.fmeserver.services.common.utils.ValidationUtils;
import COM.elrolix.fmeserver.services.security.AppResourceSecurity;
import COM.elrolix.fmeserver.services.security.AppResourceSecurityService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
@TransactionalWithCheckedExceptions
public class SharedResourceService {

    private final SharedResourceDao sharedResourceDao_;
    private final MessageLogger logger_;
    private final EncryptionKeyManager encryptionKeyManager_;
    /**
     * Read once in the constructor, so a configuration change takes effect only when the service
     * is built again; it gates getEnabledTypes and every create or update.
     */
    private final boolean isNetworkTypeDisabled_;
    private final AppResourceSecurityService appResourceSecurityService_;
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorizationService_;
    private final FMEServerSessionProvider sessionProvider_;

    public SharedResourceService(SharedResourceDao sharedResourceDao,
                                 MessageLogger logger,
                                 EncryptionKeyManager encryptionKeyManager,
                                 ApplicationConfig config,
                                 AppResourceSecurityService appResourceSecurityService,
                                 AuthenticatedUser authenticatedUser,
                                 AuthorizationService authorizationService,
                                 FMEServerSessionProvider sessionProvider) {
        sharedResourceDao_ = sharedResourceDao;
        logger_ = logger;
        encryptionKeyManager_ = encryptionKeyManager;
        // Boolean.parseBoolean yields false for a missing value or anything other than "true" in
        // any case, so NETWORK stays enabled unless the setting is explicitly true.
        isNetworkTypeDisabled_ = Boolean.parseBoolean(config.getProperty(ApplicationConfig.ConfigParameter.NetworkResourceTypeDisabled));
        appResourceSecurityService_ = appResourceSecurityService;
        authenticatedUser_ = authenticatedUser;
        authorizationService_ = authorizationService;
        sessionProvider_ = sessionProvider;
    }

    /**
     * Pages through the resources visible to the caller, or through one owner's resources when
     * owner has text; each result is marked shareable for this caller and has its secret access
     * key blanked.
     */
    public List<SharedResource> getSharedResources(String owner, long limit, long offset) {
        IFMEIdentity identity = authenticatedUser_.getIdentity();
        // A zero limit returns an empty list without querying the DAO.
        if (limit == 0)
            return Collections.emptyList();
        List<SharedResourceJdbc> resourcesJdbc;
        if (StringUtils.hasText(owner))
            resourcesJdbc = sharedResourceDao_.listByOwner(owner, limit, offset);
        else
            resourcesJdbc = sharedResourceDao_.list(identity, limit, offset);
        // Asked once per call and reused for every row, since it depends only on the caller.
        boolean isPermittedToShare = authorizationService_.isPermittedToShare(identity);
        List<SharedResource> resources = new ArrayList<>();
        for (SharedResourceJdbc resourcejdbc : resourcesJdbc) {
            boolean isShareable = authorizationService_.isShareable(identity, resourcejdbc.owner, isPermittedToShare);
            SharedResource resource = SharedResource.toService(resourcejdbc, isShareable);
            // Secrets never leave this method: a stored SECRET_ACCESS_KEY comes back as an empty
            // string.
            clearPasswords(resource);
            resources.add(resource);
        }
        return resources;
    }

    /**
     * Uses the same owner-or-identity choice as getSharedResources, so the count can be paired
     * with pages fetched with the same owner argument.
     */
    public long getNumSharedResources(String owner) {
        IFMEIdentity identity = authenticatedUser_.getIdentity();
        if (StringUtils.hasText(owner))
            return sharedResourceDao_.totalCountByOwner(owner);
        return sharedResourceDao_.totalCount(identity);
    }

    public SharedResource getSharedResource(String name) throws FMEServerException {
        IFMEIdentity identity = authenticatedUser_.getIdentity();
        // A missing name ends in a NOT_FOUND exception rather than a null result.
        SharedResourceJdbc resourceJdbc = sharedResourceDao_.get(name)
                .orElseThrow(() -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(408616, name)));
        boolean isPermittedToShare = authorizationService_.isPermittedToShare(identity);
        boolean isShareable = authorizationService_.isShareable(identity, resourceJdbc.owner, isPermittedToShare);
        SharedResource resource = SharedResource.toService(resourceJdbc, isShareable);
        clearPasswords(resource);
        return resource;
    }

    /*
     * Returns the shared resource with its encrypted secrets (e.g., aws secret access key) decrypted.
     * Should only be used when secrets need to be accessed.
     */
    // package private
    SharedResource getSharedResourceWithDecryptedSecrets(String name) throws FMEServerException {
        SharedResourceJdbc sharedResourceJdbc = sharedResourceDao_.get(name)
                .orElseThrow(() -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(408616, name)));
        // No caller identity is consulted and shareable is fixed at false; the method is
        // package-private, so this unmasked copy is reachable only from within this package.
        SharedResource sharedResource = SharedResource.toService(sharedResourceJdbc, false);
        decryptSharedResourceSecrets(sharedResource.properties);
        return sharedResource;
    }

    /**
     * Walks every property and replaces each value that FMEEncryptionUtils reports as encrypted
     * with its AES-decrypted text, rewriting the map entries in place. The keys are only asked for
     * once an encrypted value is found.
     */
    private void decryptSharedResourceSecrets(Map<String, String> properties) throws FMEServerException {
        // Decrypt any encrypted properties
        EncryptionKeyManager.LazyLoad<FMEEncryptionKeys> encryptionKeys = encryptionKeyManager_.lazyLoadEncryptionKeys();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            if (FMEEncryptionUtils.isEncrypted(property.getValue()))
                property.setValue(encryptionKeys.get().aesDecrypt(property.getValue()));
        }
    }

    /**
     * Encrypts only the value under the exact key SECRET_ACCESS_KEY, in place, so the caller's own
     * map changes. Callers must pass plaintext, because an already encrypted value would be
     * encrypted again. A failure is logged with the property and resource name and then rethrown,
     * so the later DAO write does not happen.
     */
    private void encryptSharedResourceSecrets(String resourceName, Map<String, String> properties) throws FMEServerException {
        EncryptionKeyManager.LazyLoad<FMEEncryptionKeys> encryptionKeys = encryptionKeyManager_.lazyLoadEncryptionKeys();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            try {
                if (property.getKey().equals("SECRET_ACCESS_KEY")) {
                    property.setValue(encryptionKeys.get().aesEncrypt(property.getValue()));
                }
            } catch (FMEServerException e) {
                logger_.warn(408623, property.getKey(), resourceName, e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Validates properties, type and name, rejects a disabled type, and refuses a name already in
     * use with CONFLICT, all before anything is written. The row is stored as not migratable and
     * updatable, then a permission entry naming the authenticated user as owner is added.
     */
    public void createSharedResource(UpdateSharedResource connection) throws FMEServerException {
        UUID owner = authenticatedUser_.getId();
        ResourcesValidationUtils.ensureValidResource(connection.properties, logger_);
        ResourcesValidationUtils.ensureCreateResourceAllowedForType(connection.type, connection.properties, logger_);
        ValidationUtils.ensureValidName(connection.name, logger_);
        ensureResourceTypeEnabled(connection.type);
        if (sharedResourceDao_.exists(connection.name))
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, logger_.getMessage(408628, connection.name));
        // Mutates connection.properties, so after this call the caller's map holds the encrypted
        // key.
        encryptSharedResourceSecrets(connection.name, connection.properties);
        sharedResourceDao_.insert(connection.fromService(false, true));
        appResourceSecurityService_.addSecurityPermissions(new AppResourceSecurity(connection.name, connection.name, connection.name, "SharedResources", owner));
        // Restart FME Engines if the resource was a network resource.
        if (connection.type == ResourceType.NETWORK) {
            // Sent only for NETWORK, after the insert; FILE and AWS_S3 writes leave the engines
            // running.
            sessionProvider_.send((IFMEServerSession session) -> session.getTransformationManager().restartFMEEngines(null));
        }
    }

    /**
     * Loads the stored resource with secrets decrypted, refuses it if it is not updatable, then
     * merges the override over it. Decrypting first means that untouched secrets sit in the merged
     * map as plaintext, so the single encryption pass below encrypts every SECRET_ACCESS_KEY
     * exactly once. Example: the stored key is the encrypted value E and the override omits it;
     * the merge keeps E's plaintext, which is encrypted afresh rather than E being encrypted a
     * second time.
     */
    public void updateSharedResource(UpdateSharedResource override) throws FMEServerException {
        SharedResource original = getSharedResourceWithDecryptedSecrets(override.name);
        ensureResourceUpdatable(original.name, original.updatable);

        UpdateSharedResource merged = SharedResourceUtils.mergeInputResourceIntoOriginal(override, original);
        // Checked on the merged type, so an update that omits the type still fails when the stored
        // type is NETWORK and that type is disabled.
        ensureResourceTypeEnabled(merged.type);
        encryptSharedResourceSecrets(merged.name, merged.properties);

        // The row is updated by numeric id, looked up by name; a row missing at this point gives
        // NOT_FOUND.
        long resourceId = sharedResourceDao_.getId(merged.name)
                .orElseThrow(() -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(408616, merged.name)));
        sharedResourceDao_.update(resourceId, merged.fromService(false, true));

        // Restart FME Engines if the resource was a network resource.
        if (merged.type == ResourceType.NETWORK) {
            sessionProvider_.send((IFMEServerSession session) -> session.getTransformationManager().restartFMEEngines(null));
        }
    }

    /**
     * Existence and updatability are checked first, so a missing name gives NOT_FOUND and a
     * non-updatable one gives UNPROCESSABLE_REQUEST with nothing removed. The row is deleted
     * before its permission entry.
     */
    public void deleteSharedResource(String name) throws FMEServerException {
        ensureResourceExistsAndUpdatable(name);
        sharedResourceDao_.delete(name);
        appResourceSecurityService_.removeSecurityPermissions("SharedResources", name);
    }

    /**
     * FILE and AWS_S3 are always listed; NETWORK is added only when configuration has not disabled
     * it.
     */
    public List<ResourceType> getEnabledTypes() {
        List<ResourceType> enabledTypes = new ArrayList<>();
        enabledTypes.add(ResourceType.FILE);
        enabledTypes.add(ResourceType.AWS_S3);
        // Check if network type is disabled in config.
        if (!isNetworkTypeDisabled_) {
            enabledTypes.add(ResourceType.NETWORK);
        }
        return enabledTypes;
    }

    /**
     * Only NETWORK can be rejected here; every other type passes.
     */
    private void ensureResourceTypeEnabled(ResourceType type) throws FMEServerException {
        if (isNetworkTypeDisabled_ && type == ResourceType.NETWORK) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(408635, type.toString()));
        }
    }

    private void ensureResourceExistsAndUpdatable(String name) throws FMEServerException {
        SharedResourceJdbc resource = sharedResourceDao_.get(name)
                .orElseThrow(() -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(408616, name)));
        ensureResourceUpdatable(name, resource.isUpdatable);
    }

    private void ensureResourceUpdatable(String name, boolean isUpdatable) throws FMEServerException {
        if (!isUpdatable)
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(408633, name));
    }

    /**
     * Blanks SECRET_ACCESS_KEY values, matched case-insensitively, in place on the resource's map,
     * and leaves every other property as it is.
     */
    private void clearPasswords(SharedResource resource) {
        resource.properties.entrySet().stream()
                .filter(property -> property.getKey().equalsIgnoreCase("SECRET_ACCESS_KEY"))
                .forEach(property -> property.setValue(""));
    }
}
