/*
 * Manages directory tenants through DirectoriesDao, turning lookups that find nothing into
 * NOT_FOUND errors and broken rules into UNPROCESSABLE_REQUEST errors. Adds and updates both pass
 * through validateTenantType, which ties the primary flag to the presence of client credentials
 * and refuses a second primary tenant. Deletion first asks the account and role services how many
 * accounts and roles use the tenant id, and refuses while either count is above zero.
 */
package COM.elrolix.fmeserver.services.directories;

import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.NOT_FOUND;
import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST;

import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.directories.daos.DirectoriesDao;
import COM.elrolix.fmeserver.dataaccess.directories.models.AzureADTenantJdbc;
import COM.elrolix.fmeserver.services.accounts.AccountService;
import COM.elrolix.fmeserver.services.roles.UserRoleService;
import COM.elrolix.utility.MessageLogger;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
@TransactionalWithCheckedExceptions
public class DirectoriesService
{
	private final MessageLogger logger_;
	private final DirectoriesDao directoriesDao_;
	private final AccountService accountService_;
	private final UserRoleService userRoleService_;

	public DirectoriesService(MessageLogger logger, DirectoriesDao directoriesDao, AccountService accountService,
							  UserRoleService userRoleService)
	{
		logger_ = logger;
		directoriesDao_ = directoriesDao;
		accountService_ = accountService;
		userRoleService_ = userRoleService;
	}

	public AzureADTenant getDirectory(UUID id)
	{
		AzureADTenantJdbc tenantJdbc = directoriesDao_.getAzureADTenant(id)
				.orElseThrow(() -> new FMEServerRuntimeException(NOT_FOUND,
						logger_.getMessage(MessageConstants.kResDirectoryDoesNotExist, id)));

		return AzureADTenant.fromJdbc(tenantJdbc);
	}

	/**
	 * Limit and offset go to the DAO unchanged, and each returned row is converted to an
	 * AzureADTenant.
	 */
	public List<AzureADTenant> listDirectories(long limit, long offset)
	{
		return AzureADTenant.fromJdbc(directoriesDao_.listDirectories(limit, offset));
	}

	public long getCount()
	{
		return directoriesDao_.getCount();
	}

	/**
	 * Validation runs before the insert, so a duplicate tenant id or a bad credential combination
	 * throws and nothing is written.
	 */
	public void addDirectory(AzureADTenant directory)
	{
		validateNewAzureADTenant(directory);
		directoriesDao_.addAzureADTenant(directory.toJdbc());
	}

	/**
	 * Fields left null in the update keep their stored values, and tenantId and lastSync always
	 * come from the stored row.
	 */
	public void updateDirectory(UUID id, UpdateAzureADTenant updateTenant)
	{
		AzureADTenantJdbc original = directoriesDao_.getAzureADTenant(id)
				.orElseThrow(() -> new FMEServerRuntimeException(NOT_FOUND,
						logger_.getMessage(MessageConstants.kResDirectoryDoesNotExist, id)));

		String name = (updateTenant.name == null) ? original.name : updateTenant.name;
		boolean isPrimaryTenant;
		UUID clientId;
		String clientSecret;

		// Because isPrimaryTenant is a primitive, an update cannot leave it unchanged. False
		// always demotes the tenant and clears both credentials, since validateTenantType rejects
		// a non-primary tenant holding either one. For example, an update with isPrimaryTenant
		// false and a new clientId still stores a null clientId.
		if (!updateTenant.isPrimaryTenant)
		{
			isPrimaryTenant = false;
			clientId = null;
			clientSecret = null;
		}
		else
		{
			isPrimaryTenant = true;
			// Missing credentials fall back to the stored ones. A tenant that was not primary has
			// none stored, so promoting it needs both supplied, or validation fails.
			clientId = (updateTenant.clientId == null) ? original.clientId : updateTenant.clientId;
			clientSecret = (updateTenant.clientSecret == null) ? original.clientSecret : updateTenant.clientSecret;
		}

		AzureADTenant updatedDirectory = new AzureADTenant(original.tenantId, name, isPrimaryTenant, clientId,
				clientSecret, original.lastSync);
		// Validation runs on the merged result, so the primary check compares tenant ids and lets
		// the current primary update itself.
		validateTenantType(updatedDirectory);

		directoriesDao_.updateAzureADTenant(updatedDirectory.toJdbc());
	}

	public void deleteDirectory(UUID id)
	{
		// Both counts are looked up with the tenant id in string form.
		long numAccounts = accountService_.getNumAccounts(id.toString());
		long numRoles = userRoleService_.getNumRoles(id.toString());

		// Accounts are checked before roles, so when both exist only the account count is
		// reported.
		if (numAccounts > 0)
			throw new FMEServerRuntimeException(UNPROCESSABLE_REQUEST,
					logger_.getMessage(MessageConstants.kResDirectoryCannotDeleteWithUsers, id, numAccounts));
		else if (numRoles > 0)
			throw new FMEServerRuntimeException(UNPROCESSABLE_REQUEST,
					logger_.getMessage(MessageConstants.kResDirectoryCannotDeleteWithRoles, id, numRoles));

		directoriesDao_.deleteAzureADTenant(id);
	}

	/**
	 * Rejects a tenant id that is already stored, then applies the same type rules that updates
	 * use.
	 */
	private void validateNewAzureADTenant(AzureADTenant tenant)
	{
		// TODO Detect when a tenant as already been added by its domain name.
		if (directoriesDao_.getAzureADTenant(tenant.tenantId).isPresent())
		{
			throw new FMEServerRuntimeException(UNPROCESSABLE_REQUEST,
					logger_.getMessage(MessageConstants.kResDirectoryTenantIDExists, tenant.tenantId));
		}

		validateTenantType(tenant);
	}

	/**
	 * Check there as not already a primary tenant different than the given tenant.
	 */
	private void validateTenantType(AzureADTenant tenant)
	{
		// A primary tenant needs a clientId and a non-empty secret, and a non-primary one must
		// have neither. An empty-string secret on a non-primary tenant is not null, so it is still
		// rejected.
		if (tenant.isPrimaryTenant && (tenant.clientId == null || StringUtils.isEmpty(tenant.clientSecret)))
			throw new FMEServerRuntimeException(UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResDirectoryPrimaryTenantMissingFields));
		else if (!tenant.isPrimaryTenant && (tenant.clientId != null || tenant.clientSecret != null))
			throw new FMEServerRuntimeException(UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResDirectoryTenantInvalidFields));

		// The stored primary is fetched only after the field checks pass.
		Optional<AzureADTenantJdbc> primaryTenant = directoriesDao_.getPrimaryTenant();

		// Matching on tenant id lets the existing primary pass during its own update, while any
		// other tenant marked primary is refused.
		if (tenant.isPrimaryTenant && primaryTenant.isPresent() && !primaryTenant.get().tenantId.equals(tenant.tenantId))
			throw new FMEServerRuntimeException(UNPROCESSABLE_REQUEST,
					logger_.getMessage(MessageConstants.kResDirectoryTenantPrimaryTenantExists));
	}
}
