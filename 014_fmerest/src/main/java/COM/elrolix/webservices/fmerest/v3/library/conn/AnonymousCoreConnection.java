/*
 * Wraps a server session and forwards a fixed set of calls to six managers taken from it at
 * construction: security, password reset, transformation configuration, health checks, apps and
 * automations. Each method passes straight through, returning the manager's result or letting its
 * FMEServerException propagate. Automation and webhook ids arrive as strings and are turned into
 * UUIDs first. serverAutomationAppExists differs from the other id handling by turning a malformed
 * id into false instead of passing the conversion to CoreConnection.toUuid.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPasswordResetManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.apps.IFMEImageMetadata;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppManager;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMEHealthInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationConfigurationManager;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationHealthCheckManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AnonymousCoreConnection
	extends AbstractConnection
{
	//property: security manager
	private final IFMESecurityManager security_;
	private final IFMEPasswordResetManager passwordResetManager_;
    private final IFMETransformationConfigurationManager transformationConfig_;
    private final IFMETransformationHealthCheckManager healthCheckManager_;
    private final IFMEServerAppManager appManager_;
    private final IFMEAutomationManager automations_;
	
	/**
	 * All managers are fetched here, before any request, so every later call uses the same manager
	 * instances.
	 */
	public AnonymousCoreConnection( final IFMEServerSession session )
	{
		super( session );
		
		security_ = session.getSecurityManager();
		passwordResetManager_ = session.getPasswordResetManager();
        transformationConfig_ = session.getTransformationConfigurationManager();
        healthCheckManager_ = session.getHealthCheckManager();
        appManager_ = session.getServerAppManager();
        automations_ = session.getAutomationManager();
	}
	
	public boolean isSingleSignOnEnabled() throws FMEServerException {
		return security_.isSingleSignOnEnabled();
	}
	
	public boolean isPasswordResetEnabled() throws FMEServerException {
		return passwordResetManager_.isPasswordResetEnabled();
	}
	
	/**
	 * Goes straight to the password reset manager; this class does not consult
	 * isPasswordResetEnabled first.
	 */
	public void emailPasswordReset(String username) throws FMEServerException {
		passwordResetManager_.emailPasswordReset(username);
	}
	
    public List<IFMEEngineManagerNodeInfo> getEngineManagerNodes() throws FMEServerException {
        return transformationConfig_.getEngineManagerNodes();
    }

    public IFMECategory getCategory(String name) throws FMEServerException {
        return security_.getCategory(name);
    }
    
    /**
     * Asks the server's health check manager, whereas Application.getHealthInfo answers through
     * its own HealthCheck objects.
     */
    public IFMEHealthInfo getHealthInfo(IFMEHealthInfo.Type healthCheckType) throws FMEServerException {
        return healthCheckManager_.getHealthInfo(healthCheckType);
    }
    
    public IFMEServerApp getServerAppCaseInsensitiveDecryptToken(String name) throws FMEServerException {
        return appManager_.getServerAppCaseInsensitiveDecryptToken(name);
    }

    public boolean serverAppExists(String name) throws FMEServerException {
        return appManager_.serverAppExists(name);
    }

    /**
     * Returns nothing; the file type, shared resource name and path are forwarded unchanged to the
     * app manager.
     */
    public void getServerAppFile(String name, IFMEServerApp.FileType fileType, String sharedResourceName,
            IFMEPath path) throws FMEServerException {
        appManager_.getServerAppFile(name, fileType, sharedResourceName, path);
    }

    public IFMEServerAppSuite getServerAppSuiteCaseInsensitive(String name) throws FMEServerException {
        return appManager_.getServerAppSuiteCaseInsensitive(name);
    }

    public boolean serverAppSuiteExists(String name) throws FMEServerException {
        return appManager_.serverAppSuiteExists(name);
    }

    public void getServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType, String sharedResourceName,
            IFMEPath path) throws FMEServerException {
        appManager_.getServerAppSuiteFile(name, fileType, sharedResourceName, path);
    }
    
    public void getServerAppSuiteLinkFile(String suiteName, UUID linkID, IFMEServerAppSuiteLink.FileType fileType, String sharedResourceName,
            IFMEPath path) throws FMEServerException {
        appManager_.getServerAppSuiteLinkFile(suiteName, linkID, fileType, sharedResourceName, path);
    }
    
	/**
	 * Both passwords are passed unchanged to the security manager.
	 */
	public void resetPassword(String username, String currentPassword, String newPassword) throws FMEServerException {
		security_.resetPassword(username, currentPassword, newPassword);
	}

    /**
     * The icon size and type of the app; fails with NOT_FOUND when the app has no icon.
     */
    public IFMEImageMetadata getServerAppIconMetadata(String name) throws FMEServerException {
        return appManager_.getServerAppIconMetadata(name);
    }

    public IFMEImageMetadata getServerAppSuiteIconMetadata(String name) throws FMEServerException {
        return appManager_.getServerAppSuiteIconMetadata(name);
    }

    /**
     * The automation app of the name, ignoring case, with its token decrypted.
     */
    public IFMEServerAutomationApp getServerAutomationAppCaseInsensitiveDecryptToken(String name) throws FMEServerException {
        return appManager_.getServerAutomationAppCaseInsensitiveDecryptToken(name);
    }

    /**
     * False for a name that is not an id (/apps/{name}/icon asks with any app name).
     */
    public boolean serverAutomationAppExists(String id) throws FMEServerException {
        // UUID.fromString throws IllegalArgumentException for text not in UUID form, e.g.
        // "my-app", which is reported as false without asking the manager; an FMEServerException
        // from the manager still propagates.
        try {
            return appManager_.serverAutomationAppExists(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void getServerAutomationAppFile(String id, IFMEServerAutomationApp.FileType fileType, String sharedResourceName,
            IFMEPath path) throws FMEServerException {
        // The id conversion is left to CoreConnection.toUuid, so a malformed id is not turned into
        // false here as it is in serverAutomationAppExists.
        appManager_.getServerAutomationAppFile(CoreConnection.toUuid(id), fileType, sharedResourceName, path);
    }

    /**
     * Whether triggering the webhook of the automation needs a signed-in user.
     */
    public boolean webhookRequiresAuth(String automationId, String webhookId) throws FMEServerException {
        // Both ids go through CoreConnection.toUuid before the automation manager is asked.
        return automations_.webhookRequiresAuth(CoreConnection.toUuid(automationId), CoreConnection.toUuid(webhookId));
    }

    public void triggerWebhook(String automationId, String webhookId, Map<String, String> message) throws FMEServerException {
        // The message map is forwarded unchanged to the automation manager.
        automations_.triggerWebhook(CoreConnection.toUuid(automationId), CoreConnection.toUuid(webhookId), message);
    }
}
