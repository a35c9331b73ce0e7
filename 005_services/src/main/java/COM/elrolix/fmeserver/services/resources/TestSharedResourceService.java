/*
 * Tests connection details through FileSystemManager. It can test either a brand-new resource
 * exactly as supplied, or a stored resource with a partial override laid over it. Both paths end
 * in one helper that passes name, type and properties to the file system manager's test and
 * returns its status; nothing here writes to the DAO.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.services.common.beans.FileSystemManager;
import COM.elrolix.fmeserver.services.common.models.TestStatus;
import COM.elrolix.utility.MessageLogger;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class TestSharedResourceService {

    private final SharedResourceService sharedResourceService_;
    private final FileSystemManager fileSystemManager_;
    private final MessageLogger logger_;

    public TestSharedResourceService(SharedResourceService sharedResourceService,
                                     FileSystemManager fileSystemManager,
                                     MessageLogger logger) {
        sharedResourceService_ = sharedResourceService;
        fileSystemManager_ = fileSystemManager;
        logger_ = logger;
    }

    /**
     * Test new connection details.
     */
    public TestStatus testSharedResource(UpdateSharedResource resource) throws FMEServerException {
        // New details have no stored name yet, so an empty string is passed as the name.
        return testSharedResourceHelper("", resource.type, resource.properties);
    }

    /**
     * Test a modified version of an existing <tt>SharedResource</tt>.
     */
    public TestStatus testSharedResourceOverride(UpdateSharedResource override) throws FMEServerException {
        // Uses the decrypted copy so stored secrets reach the test as plaintext; a missing name
        // fails with NOT_FOUND before any test runs.
        SharedResource original = sharedResourceService_.getSharedResourceWithDecryptedSecrets(override.name);
        UpdateSharedResource merged = SharedResourceUtils.mergeInputResourceIntoOriginal(override, original);
        // Unlike an update, the merged properties are not re-encrypted before being handed on.
        return testSharedResourceHelper(merged.name, merged.type, merged.properties);
    }

    private TestStatus testSharedResourceHelper(String name, ResourceType type, Map<String, String> properties) throws FMEServerException {
        return fileSystemManager_.test(name, type, properties);
    }
}
