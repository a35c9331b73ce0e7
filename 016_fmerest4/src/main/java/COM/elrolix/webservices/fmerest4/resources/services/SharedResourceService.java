/*
 * Manages shared resource definitions: it reads them through SharedResourceDao, writes them
 * through SharedResourceManager and tests them through FileSystemManager. Listings clear passwords
 * before returning. The package-private lookup used for file operations decrypts encrypted
 * property values in place. Updates and tests merge a partial input resource into the stored one
 * before validating it. Whether the network resource type is offered is read from configuration
 * once, at construction.
 */
package COM.elrolix.webservices.fmerest4.resources.services;

import static COM.elrolix.fmeserver.encryption.FMEEncryptionUtils.isEncrypted;
import static COM.elrolix.webservices.fmerest4.resources.utils.ResourcesValidationUtils.ensureModificationAllowed;
import static COM.elrolix.webservices.fmerest4.resources.utils.ResourcesValidationUtils.ensureValidResource;
import static COM.elrolix.webservices.fmerest4.resources.utils.SharedResourceUtils.fromSharedResource;
import static COM.elrolix.webservices.fmerest4.resources.utils.SharedResourceUtils.fromSimpleProperties;
import static COM.elrolix.webservices.fmerest4.resources.utils.SharedResourceUtils.toSharedResource;
import static COM.elrolix.webservices.fmerest4.resources.utils.SharedResourceUtils.toSimpleProperties;

import COM.elrolix.fmeserver.SharedResourceManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager.LazyLoad;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeys;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.beans.FileSystemManager;
import COM.elrolix.webservices.fmerest4.common.beans.WebApplicationConfig;
import COM.elrolix.webservices.fmerest4.common.beans.WebApplicationConfig.ConfigParameter;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;
import COM.elrolix.webservices.fmerest4.common.models.TestStatus;
import COM.elrolix.webservices.fmerest4.data.sharedresources.SharedResourceDao;
import COM.elrolix.webservices.fmerest4.data.sharedresources.SharedResourceJdbc;
import COM.elrolix.webservices.fmerest4.resources.models.ResourceType;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SharedResourceService {
	
    private final SharedResourceDao sharedResourceDao_;
    private final SharedResourceManager sharedResourceManager_;
    private final FileSystemManager fileSystemManager_;
    private final MessageLogger logger_; 
    private final EncryptionKeyManager encryptionKeyManager_;
    /**
     * Boolean.parseBoolean yields false for null or for anything other than "true" in any letter
     * case, so the network type stays enabled unless the property says exactly that.
     */
    private final boolean isNetworkTypeDisabled_;

    //@formatter:off
    public SharedResourceService(
            SharedResourceDao sharedResourceDao,
            SharedResourceManager sharedResourceManager,
            FileSystemManager fileSystemManager,
            MessageLogger logger,
            EncryptionKeyManager encryptionKeyManager,
            WebApplicationConfig config) {
    //@formatter:on    	
    	
        sharedResourceDao_ = sharedResourceDao;
        sharedResourceManager_ = sharedResourceManager;
        fileSystemManager_ = fileSystemManager;
    	logger_ = logger;
        encryptionKeyManager_ = encryptionKeyManager;
        isNetworkTypeDisabled_ = Boolean.parseBoolean(config.getProperty(ConfigParameter.NetworkResourceTypeDisabled));
    }

    /**
     * An owner with text selects the owner-filtered query; otherwise the identity-scoped listing
     * is used. Every converted resource has its passwords cleared before it is added to the
     * result.
     */
    public List<SharedResource> getSharedResources(IFMEIdentity identity, String owner, long limit, long offset) {

        List<SharedResourceJdbc> resourcesJdbc;
        if (StringUtils.hasText(owner)) {
            resourcesJdbc = sharedResourceDao_.listByOwner(identity, owner, limit, offset);
        } else {
            resourcesJdbc = sharedResourceDao_.list(identity, limit, offset);
        }

        List<SharedResource> resources = new ArrayList<>();
        for (SharedResourceJdbc resourcejdbc : resourcesJdbc) {
            SharedResource resource = toSharedResource(resourcejdbc);
            resource.clearPasswords(); //hide secrets
            resources.add(resource);
        }

        return resources;
    }

    /**
     * Uses the same owner-or-identity branch as getSharedResources, so counts match the listing
     * they page through.
     */
    public long getNumSharedResources(IFMEIdentity identity, String owner) {
        if (StringUtils.hasText(owner)) {
            return sharedResourceDao_.totalCountByOwner(owner);
        }
        return sharedResourceDao_.totalCount(identity);
    }

    /**
     * Passwords are not cleared here. Property values come back as stored, whether or not they are
     * encrypted.
     */
    public SharedResource getSharedResource(IFMEIdentity identity, String name) throws FMEServerException {
        return toSharedResource(sharedResourceDao_.get(name, identity));
    }

    /**
     * Package-private and looked up without an identity. The returned object holds plaintext
     * secret values, so it is meant for server-side file operations rather than API responses.
     */
    SharedResource getSharedResourceWithDecryptedSecrets(String name) throws FMEServerException{
    	SharedResource sharedResource = toSharedResource(sharedResourceDao_.get(name));
    	decryptSharedResourceSecrets(sharedResource);
    	return sharedResource;
    }

    private void decryptSharedResourceSecrets(SharedResource sharedResource) throws FMEServerException{

        // Decrypt
        LazyLoad<FMEEncryptionKeys> encryptionKeys = encryptionKeyManager_.lazyLoadEncryptionKeys();
        for (SimpleProperty property : sharedResource.properties) {
            if (isEncrypted(property.value)) {
                // The property object is changed in place, so the caller's SharedResource now
                // holds the decrypted value.
                property.value = encryptionKeys.get().aesDecrypt(property.value);
            }
        }
    }

    public void createSharedResource(SharedResource connection, IFMEIdentity identity)
            throws FMEServerException {
        ensureValidResource(connection, logger_);
        ensureModificationAllowed(connection, logger_);

        // Every created resource is marked updatable, whatever the input said.
        connection.isUpdatable = true;

        sharedResourceManager_.addSharedResource(identity.getID(), 
        		fromSharedResource(connection, identity.getID()));
    }

    public void updateSharedResource(IFMEIdentity identity, String name, SharedResource override)
            throws FMEServerException {

        SharedResource original = getSharedResource(identity, name);
        // Checking the stored resource before the merge stops changes to a resource that is
        // already locked. The second check after the merge covers a merged result, for example one
        // with a new type, that would itself be disallowed.
        ensureModificationAllowed(original, logger_);
        mergeInputResourceIntoOriginal(override, original);
        ensureValidResource(original, logger_);
        ensureModificationAllowed(original, logger_);
        sharedResourceManager_.updateSharedResource(fromSharedResource(original));
    }

    public void deleteSharedResource(String name) throws FMEServerException {
    	// Removal goes straight to the manager with no identity or modification check in this
    	// method.
    	sharedResourceManager_.removeSharedResource(name);
    }

    public TestStatus testSharedResource(SharedResource resource) throws FMEServerException {
        ensureValidResource(resource, logger_);
        // Secrets are decrypted into the passed object so that FileSystemManager tests with
        // plaintext credentials.
        decryptSharedResourceSecrets(resource);
        return fileSystemManager_.test(resource);
    }

    /**
     * The merged resource is tested but never saved, so a trial edit leaves the stored definition
     * unchanged.
     */
    public TestStatus testSharedResource(IFMEIdentity identity, String name, SharedResource override)
            throws FMEServerException {
        SharedResource original = getSharedResource(identity, name);
        mergeInputResourceIntoOriginal(override, original);
        return testSharedResource(original);
    }

    /**
     * FILE and AWS_S3 are always included; NETWORK is added only when configuration has not
     * disabled it. A new list is built on every call.
     */
    public List<ResourceType> getEnabledTypes(){
        List<ResourceType> enabledTypes = new ArrayList<>();
        enabledTypes.add(ResourceType.FILE);
        enabledTypes.add(ResourceType.AWS_S3);
        if(!isNetworkTypeDisabled_){
            enabledTypes.add(ResourceType.NETWORK);
        }
        return enabledTypes;
    }
    
    private static void mergeInputResourceIntoOriginal(SharedResource inputResource, SharedResource origResource) {

        // This must be computed before the type is overwritten below, because afterwards the two
        // types would always compare equal.
        boolean resourceTypeChanged = inputResource.type != null && inputResource.type != origResource.type;

        if (inputResource.type != null) {
            origResource.type = inputResource.type;
        }
        if (StringUtils.hasText(inputResource.name)) {
            origResource.name = inputResource.name;
        }
        if (StringUtils.hasText(inputResource.displayName)) {
            origResource.displayName = inputResource.displayName;
        }
        if (StringUtils.hasText(inputResource.description)) {
            origResource.description = inputResource.description;
        }

        // Unlike the text fields, isMigratable is copied from the input unconditionally.
        origResource.isMigratable = inputResource.isMigratable;

        // A type change replaces the property list wholesale. Otherwise properties merge by key,
        // with input values winning: stored {a:1, b:2} plus input {b:3} gives {a:1, b:3}, but with
        // a new type the same input gives just {b:3}.
        if (resourceTypeChanged) {
            origResource.properties = inputResource.properties;
        } else {
            Map<String, String> properties = fromSimpleProperties(origResource.properties);
            properties.putAll(fromSimpleProperties(inputResource.properties));
            origResource.setProperties(toSimpleProperties(properties));
        }
    }


}
