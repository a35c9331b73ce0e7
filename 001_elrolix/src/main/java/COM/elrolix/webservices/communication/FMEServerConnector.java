/*
 * Runs each server operation through call, which takes the connector's lock and runs the operation
 * on the channel checked out for this connector. call then flattens the returned fields into one
 * '\0'-separated reply and turns an FMEServerException into a FAILURE reply. The channel is
 * checked out in the constructor, replaced by sessionInit and given back by disconnect; after
 * disconnect every call replies "Not connected". Helpers turn text arguments into maps and
 * numbers, and turn missing repositories, services and items into NOT_FOUND exceptions so they
 * reach the caller as failures. getJobResult alone bypasses call and returns the server's own
 * response text.
 */
package COM.elrolix.webservices.communication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.IFMEWorkspaceService;
import COM.elrolix.fmeserver.api.IFMEWorkspaceSummary;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;

/**
 * The server's operations in the text form of its protocol, answered through a core session (a
 * channel of the pool, signed in with the connection info and directives given).
 * <p>
 * A reply is a list of fields separated by '\0'. The first field is "SUCCESS" or "FAILURE"; a
 * failure has the server's message as its second field. A yes/no answer is "true" or "false", a
 * list is its number of entries followed by each entry's fields, and dates are
 * "yyyy-MM-dd HH:mm:ss". For example:
 * <pre>
 * SUCCESS\0true
 * SUCCESS\02\0Samples\0Sample workspaces\0Training\0
 * FAILURE\0Repository "x" does not exist
 * </pre>
 * Directives and connection info come as "key[delim]value[delim]..." text.
 */
public class FMEServerConnector {
	private static final String kSuccess = "SUCCESS";
	private static final String kFailure = "FAILURE";
	/**
	 * Also placed in front of the failure message, so on failure the message is always the second
	 * field.
	 */
	private static final String kDelim = "\0";

	/**
	 * One operation on the session; its reply fields after "SUCCESS".
	 */
	private static interface Operation {
		/**
		 * Lets each public method hand its work to call as a lambda; in the returned list a null
		 * entry is written as an empty field and a Date in the yyyy-MM-dd HH:mm:ss form.
		 */
		List<Object> run(IFMEServerSession session) throws FMEServerException;
	}

	/**
	 * The pool the channel comes from and goes back to; sessionInit also takes its replacement
	 * channel from it.
	 */
	private final FMEServerTCPIPChannelPool pool_;
	private final Map<String, String> directives_;
	/**
	 * Null after disconnect; call, getJobResult, disconnect and sessionInit use it only under the
	 * connector's lock.
	 */
	private IFMEServerSession channel_;

	public FMEServerConnector(FMEServerTCPIPChannelPool pool, IFMEServerConnectionInfo info,
			Map<String, String> directives) throws FMEServerException {
		pool_ = pool;
		// Kept so that sessionInit signs the new channel in with the same directives; a null map
		// becomes an empty one.
		directives_ = directives == null ? new HashMap<String, String>() : directives;
		// A failed checkOut throws out of the constructor, so a connector always starts with a
		// channel.
		channel_ = pool_.checkOut(info, directives_);
	}

	/**
	 * Returns the channel to the pool.
	 */
	public synchronized void disconnect() {
		// The pool's checkIn ignores null, so a second disconnect leaves the pool untouched.
		pool_.checkIn(channel_);
		channel_ = null;
	}

	/**
	 * Synchronized so that a connector runs one operation at a time on its single channel. Only
	 * FMEServerException becomes a FAILURE reply; any other runtime exception from an operation
	 * reaches the caller.
	 */
	private synchronized String call(Operation op) {
		if (channel_ == null) {
			return kFailure + kDelim + "Not connected";
		}
		try {
			// An empty field list gives just "SUCCESS".
			StringBuilder sb = new StringBuilder(kSuccess);
			for (Object field : op.run(channel_)) {
				// Example: fields(2, "a", null) becomes SUCCESS\02\0a\0, with an empty last field
				// where the null was.
				sb.append(kDelim).append(field == null ? "" : field instanceof Date ? date((Date) field) : field.toString());
			}
			return sb.toString();
		} catch (FMEServerException e) {
			// A null message gives an empty second field instead of the text "null".
			return kFailure + kDelim + (e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage());
		}
	}

	private static String date(Date date) {
		// Makes a new formatter on each call because SimpleDateFormat is not thread-safe; it uses
		// the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * Builds a growable ArrayList rather than a fixed-size view, because the list methods append
	 * their entries after the count.
	 */
	private static List<Object> fields(Object... values) {
		List<Object> list = new ArrayList<Object>();
		for (Object value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * "key[delim]value[delim]..." as a map; null or empty text gives an empty map.
	 */
	private static Map<String, String> pairs(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			// The -1 limit keeps trailing empty parts, so "a[delim]" maps a to the empty string.
			String[] parts = text.split("\\[delim\\]", -1);
			// Reads the parts two at a time: an odd last part is dropped and a repeated key keeps
			// its last value. For example, "a[delim]1[delim]b" gives {a=1}.
			for (int c = 0; c + 1 < parts.length; c += 2) {
				map.put(parts[c], parts[c + 1]);
			}
		}
		return map;
	}

	/**
	 * Turns a missing repository into a NOT_FOUND failure, so the methods that use this check the
	 * repository before asking it anything.
	 */
	private static IFMERepository repository(IFMEServerSession session, String name) throws FMEServerException {
		IFMERepository repo = session.getRepositoryManager().getRepository(name);
		if (repo == null) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
					"Repository \"" + name + "\" does not exist");
		}
		return repo;
	}

	private static IFMEService service(IFMEServerSession session, String name) throws FMEServerException {
		IFMEService service = session.getRepositoryManager().getService(name);
		if (service == null) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
					"Service \"" + name + "\" does not exist");
		}
		return service;
	}

	/**
	 * Does the same for any object looked up by name; for example, what = Workspace "x" gives the
	 * message Workspace "x" does not exist.
	 */
	private static <T> T found(T object, String what) throws FMEServerException {
		if (object == null) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, what + " does not exist");
		}
		return object;
	}

	// ---- repositories

	public String repositoryExists(final String repositoryName) {
		// Replies true or false from the repository manager and does not fail when the repository
		// is missing.
		return call(session -> fields(session.getRepositoryManager().repositoryExists(repositoryName)));
	}

	public String addRepository(final String repositoryName, final String description) {
		return call(session -> {
			session.getRepositoryManager().addRepository(repositoryName, description);
			// Replies with the name as it was passed in.
			return fields(repositoryName);
		});
	}

	public String removeRepository(final String repositoryName) {
		return call(session -> fields(session.getRepositoryManager().removeRepository(repositoryName)));
	}

	/**
	 * name, description
	 */
	public String getRepository(final String repositoryName) {
		return call(session -> {
			IFMERepository repo = repository(session, repositoryName);
			return fields(repo.getName(), repo.getDescription());
		});
	}

	/**
	 * (name, description) per repository
	 */
	public String getRepositories(final String directives) {
		return call(session -> {
			List<IFMERepository> repos = session.getRepositoryManager().getRepositories(pairs(directives));
			// The count comes first, then two fields per repository, so two repositories give 1 +
			// 4 fields.
			List<Object> list = fields(repos.size());
			for (IFMERepository repo : repos) {
				list.add(repo.getName());
				list.add(repo.getDescription());
			}
			return list;
		});
	}

	// ---- items

	public String itemExists(final String repositoryName, final String itemName) {
		// A missing repository fails here instead of answering false, unlike repositoryExists.
		return call(session -> fields(repository(session, repositoryName).itemExists(itemName)));
	}

	public String removeItem(final String repositoryName, final String itemName) {
		return call(session -> fields(repository(session, repositoryName).removeItem(itemName)));
	}

	/**
	 * name, title, description, category, lastSaveDate, lastSaveBuild, buildNumber, fileSize,
	 * isEnabled
	 */
	public String getWorkspace(final String repositoryName, final String workspaceName) {
		return call(session -> {
			// A missing workspace fails with its name in the message instead of replying with
			// empty fields.
			IFMEWorkspace ws = found(repository(session, repositoryName).getWorkspace(workspaceName),
					"Workspace \"" + workspaceName + "\"");
			return fields(ws.getName(), ws.getTitle(), ws.getDescription(), ws.getCategory(), ws.getLastSaveDate(),
					ws.getLastSaveBuild(), ws.getBuildNumber(), ws.getFileSize(), ws.getIsEnabled());
		});
	}

	/**
	 * name per workspace
	 */
	public String getWorkspaces(final String repositoryName, final String directives) {
		return call(session -> {
			// The same listing as getWorkspaceSummaries, cut down to names.
			List<IFMEWorkspaceSummary> summaries = repository(session, repositoryName).getWorkspaceSummaries(pairs(directives));
			List<Object> list = fields(summaries.size());
			for (IFMEWorkspaceSummary summary : summaries) {
				list.add(summary.getName());
			}
			return list;
		});
	}

	/**
	 * (name, title, description, isEnabled) per workspace
	 */
	public String getWorkspaceSummaries(final String repositoryName, final String directives) {
		return call(session -> {
			List<IFMEWorkspaceSummary> summaries = repository(session, repositoryName).getWorkspaceSummaries(pairs(directives));
			List<Object> list = fields(summaries.size());
			for (IFMEWorkspaceSummary summary : summaries) {
				list.add(summary.getName());
				list.add(summary.getTitle());
				list.add(summary.getDescription());
				// The flag is written through toString, so a null flag gives an empty field.
				list.add(summary.getIsEnabled());
			}
			return list;
		});
	}

	/**
	 * name, title, description, category, lastSaveDate, lastSaveBuild, buildNumber, fileSize
	 */
	public String getCustomFormat(final String repositoryName, final String formatName) {
		return call(session -> {
			IFMECustomFormat item = found(repository(session, repositoryName).getCustomFormat(formatName),
					"Custom format \"" + formatName + "\"");
			return fields(item.getName(), item.getTitle(), item.getDescription(), item.getCategory(),
					item.getLastSaveDate(), item.getLastSaveBuild(), item.getBuildNumber(), item.getFileSize());
		});
	}

	/**
	 * (name, title, description) per custom format
	 */
	public String getCustomFormats(final String repositoryName, final String directives) {
		return call(session -> {
			List<IFMECustomFormat> items = repository(session, repositoryName).getCustomFormats(pairs(directives));
			List<Object> list = fields(items.size());
			for (IFMECustomFormat item : items) {
				list.add(item.getName());
				list.add(item.getTitle());
				list.add(item.getDescription());
			}
			return list;
		});
	}

	/**
	 * name, title, description, category, lastSaveDate, lastSaveBuild, buildNumber, fileSize
	 */
	public String getCustomTransformer(final String repositoryName, final String transformerName) {
		return call(session -> {
			IFMECustomTransformer item = found(repository(session, repositoryName).getCustomTransformer(transformerName),
					"Custom transformer \"" + transformerName + "\"");
			return fields(item.getName(), item.getTitle(), item.getDescription(), item.getCategory(),
					item.getLastSaveDate(), item.getLastSaveBuild(), item.getBuildNumber(), item.getFileSize());
		});
	}

	/**
	 * (name, title, description) per custom transformer
	 */
	public String getCustomTransformers(final String repositoryName, final String directives) {
		return call(session -> {
			List<IFMECustomTransformer> items = repository(session, repositoryName).getCustomTransformers(pairs(directives));
			List<Object> list = fields(items.size());
			for (IFMECustomTransformer item : items) {
				list.add(item.getName());
				list.add(item.getTitle());
				list.add(item.getDescription());
			}
			return list;
		});
	}

	/**
	 * name, title, description, category, lastSaveDate, lastSaveBuild, buildNumber, fileSize
	 */
	public String getTemplate(final String repositoryName, final String templateName) {
		return call(session -> {
			IFMETemplate item = found(repository(session, repositoryName).getTemplate(templateName),
					"Template \"" + templateName + "\"");
			return fields(item.getName(), item.getTitle(), item.getDescription(), item.getCategory(),
					item.getLastSaveDate(), item.getLastSaveBuild(), item.getBuildNumber(), item.getFileSize());
		});
	}

	/**
	 * (name, title, description) per template
	 */
	public String getTemplates(final String repositoryName, final String directives) {
		return call(session -> {
			List<IFMETemplate> items = repository(session, repositoryName).getTemplates(pairs(directives));
			List<Object> list = fields(items.size());
			for (IFMETemplate item : items) {
				list.add(item.getName());
				list.add(item.getTitle());
				list.add(item.getDescription());
			}
			return list;
		});
	}

	/**
	 * (repository, name, type) per item of every repository; with enableFilter "true", disabled
	 * workspaces are left out
	 */
	public String getGlobalAllItems(final String enableFilter) {
		return call(session -> {
			// Any text other than "true" (ignoring case), including null, keeps disabled
			// workspaces in the list.
			boolean bEnabledOnly = Boolean.parseBoolean(enableFilter);
			// One empty map serves every listing below, so no directives are passed to the server.
			Map<String, String> none = new HashMap<String, String>();
			List<Object> entries = new ArrayList<Object>();
			int nCount = 0;
			// The count is known only after filtering, so the entries are collected first and the
			// count is put in front at the end.
			for (IFMERepository repo : session.getRepositoryManager().getRepositories(none)) {
				// Made per repository, so a disabled workspace hides only the item of that name in
				// its own repository.
				Set<String> disabled = new HashSet<String>();
				if (bEnabledOnly) {
					for (IFMEWorkspaceSummary summary : repo.getWorkspaceSummaries(none)) {
						// A flag counts as enabled only when it is Boolean.TRUE or prints as
						// "true"; a null or false flag marks the workspace as disabled.
						if (!Boolean.TRUE.equals(summary.getIsEnabled()) && !"true".equals(String.valueOf(summary.getIsEnabled()))) {
							disabled.add(summary.getName());
						}
					}
				}
				for (IFMEItemSummary item : repo.getItemSummaries(none)) {
					// Only workspaces are skipped; a custom format or template that shares a
					// disabled workspace's name still appears.
					if (item.getType() == IFMEItem.ItemType.WORKSPACE && disabled.contains(item.getName())) {
						continue;
					}
					entries.add(repo.getName());
					entries.add(item.getName());
					entries.add(item.getType());
					nCount++;
				}
			}
			// Example: two repositories with 3 and 1 items left give the count 4 followed by 12
			// fields.
			List<Object> list = fields(nCount);
			list.addAll(entries);
			return list;
		});
	}

	// ---- workspace registrations

	public String registerWorkspaceService(final String repositoryName, final String workspaceName, final String serviceName) {
		return call(session -> {
			repository(session, repositoryName).registerWorkspaceService(workspaceName, serviceName);
			// Replies with both names as they were passed in.
			return fields(workspaceName, serviceName);
		});
	}

	public String deregisterWorkspaceService(final String repositoryName, final String workspaceName, final String serviceName) {
		return call(session -> fields(repository(session, repositoryName).deregisterWorkspaceService(workspaceName, serviceName)));
	}

	public String workspaceServceExists(final String repositoryName, final String workspaceName, final String serviceName) {
		return call(session -> fields(repository(session, repositoryName).workspaceServiceExists(workspaceName, serviceName)));
	}

	/**
	 * (workspace, service) per registration
	 */
	public String getWorkspaceServices(final String repositoryName, final String directives) {
		return call(session -> {
			List<IFMEWorkspaceService> regs = repository(session, repositoryName).getWorkspaceServices(pairs(directives));
			List<Object> list = fields(regs.size());
			for (IFMEWorkspaceService reg : regs) {
				// A registration without a workspace summary or a service gets an empty field in
				// that place, which keeps two fields per entry.
				list.add(reg.getWorkspaceSummary() == null ? null : reg.getWorkspaceSummary().getName());
				list.add(reg.getService() == null ? null : reg.getService().getName());
			}
			return list;
		});
	}

	// ---- resources

	/**
	 * name, description, fileSize
	 */
	public String getResourceView(final String repositoryName, final String itemName, final String resourceName) {
		return call(session -> {
			// A missing resource fails with the resource's name in the message.
			IFMEResource res = found(repository(session, repositoryName).getResource(itemName, resourceName),
					"Resource \"" + resourceName + "\"");
			return fields(res.getName(), res.getDescription(), res.getFileSize());
		});
	}

	/**
	 * (name, description, fileSize) per resource
	 */
	public String getResourcesView(final String repositoryName, final String itemName, final String directives) {
		return call(session -> {
			// The resources come as a Collection, whose size still gives the count that precedes
			// the entries.
			Collection<IFMEResource> resources = repository(session, repositoryName).getResources(itemName, pairs(directives));
			List<Object> list = fields(resources.size());
			for (IFMEResource res : resources) {
				list.add(res.getName());
				list.add(res.getDescription());
				list.add(res.getFileSize());
			}
			return list;
		});
	}

	public String removeResource(final String repositoryName, final String itemName, final String resourceName) {
		return call(session -> fields(repository(session, repositoryName).removeResource(itemName, resourceName)));
	}

	public String resourceExists(final String repositoryName, final String itemName, final String resourceName) {
		return call(session -> fields(repository(session, repositoryName).resourceExists(itemName, resourceName)));
	}

	// ---- services

	public String serviceExists(final String serviceName) {
		return call(session -> fields(session.getRepositoryManager().serviceExists(serviceName)));
	}

	/**
	 * name, displayName, description, urlPattern, isEnabled, and whether workspaces, custom
	 * formats, custom transformers and templates may be registered
	 */
	public String getService(final String serviceName) {
		return call(session -> {
			IFMEService svc = service(session, serviceName);
			// The four registration flags follow in the order workspace, custom format, custom
			// transformer, template, the same order as the parameters of addService.
			return fields(svc.getName(), svc.getDisplayName(), svc.getDescription(), svc.getURLPattern(), svc.getIsEnabled(),
					svc.getIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE),
					svc.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT),
					svc.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM),
					svc.getIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE));
		});
	}

	/**
	 * (name, displayName, description, urlPattern, isEnabled) per service
	 */
	public String getServices(final String directives) {
		return call(session -> {
			List<IFMEService> services = session.getRepositoryManager().getServices(pairs(directives));
			List<Object> list = fields(services.size());
			for (IFMEService svc : services) {
				list.add(svc.getName());
				list.add(svc.getDisplayName());
				list.add(svc.getDescription());
				list.add(svc.getURLPattern());
				list.add(svc.getIsEnabled());
			}
			return list;
		});
	}

	public String addService(final String serviceName, final String displayName, final String description,
			final String urlPattern, final String isEnabled, final String isWorkspaceRegAllowed,
			final String isCustomFormatRegAllowed, final String isCustomTransformerRegAllowed,
			final String isTemplateRegAllowed) {
		return call(session -> {
			// The service object comes from the session and is filled in before it is passed to
			// addService.
			IFMEService svc = session.createService();
			svc.setName(serviceName);
			describe(svc, displayName, description, urlPattern, isEnabled, isWorkspaceRegAllowed,
					isCustomFormatRegAllowed, isCustomTransformerRegAllowed, isTemplateRegAllowed);
			session.getRepositoryManager().addService(svc);
			return fields(serviceName);
		});
	}

	public String updateService(final String serviceName, final String displayName, final String description,
			final String urlPattern, final String isEnabled, final String isWorkspaceRegAllowed,
			final String isCustomFormatRegAllowed, final String isCustomTransformerRegAllowed,
			final String isTemplateRegAllowed) {
		return call(session -> {
			// Fails with NOT_FOUND before anything is set when the service is missing; describe
			// overwrites every field, so callers must pass all of them, not just the ones that
			// change.
			IFMEService svc = service(session, serviceName);
			describe(svc, displayName, description, urlPattern, isEnabled, isWorkspaceRegAllowed,
					isCustomFormatRegAllowed, isCustomTransformerRegAllowed, isTemplateRegAllowed);
			session.getRepositoryManager().updateService(svc);
			return fields(serviceName);
		});
	}

	/**
	 * Shared by add and update so both set the same fields the same way; each flag is true only
	 * for "true" ignoring case, so null or "yes" gives false.
	 */
	private static void describe(IFMEService svc, String displayName, String description, String urlPattern,
			String isEnabled, String isWorkspaceRegAllowed, String isCustomFormatRegAllowed,
			String isCustomTransformerRegAllowed, String isTemplateRegAllowed) {
		svc.setDisplayName(displayName);
		svc.setDescription(description);
		svc.setURLPattern(urlPattern);
		svc.setIsEnabled(Boolean.parseBoolean(isEnabled));
		svc.setIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE, Boolean.parseBoolean(isWorkspaceRegAllowed));
		svc.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT, Boolean.parseBoolean(isCustomFormatRegAllowed));
		svc.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM, Boolean.parseBoolean(isCustomTransformerRegAllowed));
		svc.setIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE, Boolean.parseBoolean(isTemplateRegAllowed));
	}

	public String removeService(final String serviceName) {
		return call(session -> fields(session.getRepositoryManager().removeService(serviceName)));
	}

	public String registerItem(final String serviceName, final String repositoryName, final String itemName) {
		return call(session -> {
			service(session, serviceName).registerItem(repositoryName, itemName);
			// Replies with the item name as it was passed in.
			return fields(itemName);
		});
	}

	public String deregisterItem(final String serviceName, final String repositoryName, final String itemName) {
		return call(session -> {
			service(session, serviceName).deregisterItem(repositoryName, itemName);
			return fields(itemName);
		});
	}

	public String isItemRegistered(final String serviceName, final String repositoryName, final String itemName) {
		return call(session -> {
			// Lists every item registered with the service and compares names in memory; a null
			// repository or item name always answers false.
			for (IFMEItem item : service(session, serviceName).getRegisteredItems(new HashMap<String, String>())) {
				if (repositoryName != null && repositoryName.equals(item.getRepositoryName()) && itemName != null
						&& itemName.equals(item.getName())) {
					return fields(true);
				}
			}
			return fields(false);
		});
	}

	/**
	 * (repository, name) per item of the type (an ItemType name) registered with the service
	 */
	public String getRegisteredItems(final String serviceName, final String itemType) {
		return call(session -> {
			Map<String, String> filter = new HashMap<String, String>();
			// A null or empty type leaves the filter empty, which lists items of every type.
			if (itemType != null && !itemType.isEmpty()) {
				filter.put("ITEM_TYPE", itemType);
			}
			List<IFMEItem> items = service(session, serviceName).getRegisteredItems(filter);
			List<Object> list = fields(items.size());
			for (IFMEItem item : items) {
				list.add(item.getRepositoryName());
				list.add(item.getName());
			}
			return list;
		});
	}

	// ---- jobs

	/**
	 * The finished job's response text, as the server wrote it (what transacting the job
	 * answers).
	 */
	public synchronized String getJobResult(final String jobID) {
		// Same lock and not-connected reply as call, but done by hand because the success reply is
		// the server's response text itself, with no "SUCCESS" field in front.
		if (channel_ == null) {
			return kFailure + kDelim + "Not connected";
		}
		try {
			IFMETransformationResult result = channel_.createTransformationResult();
			// A job ID that is not a number, null included, throws NumberFormatException here
			// before the server is asked.
			if (!channel_.getTransformationManager().getJobResult(Long.parseLong(jobID), result)) {
				return kFailure + kDelim + "No result for job " + jobID;
			}
			return result.getFMEServerResponse();
		} catch (FMEServerException e) {
			return kFailure + kDelim + e.getLocalizedMessage();
		} catch (NumberFormatException e) {
			return kFailure + kDelim + "Not a job ID: " + jobID;
		}
	}

	public String abortJob(final String jobID) {
		return call(session -> {
			// jobID turns a bad ID into an FMEServerException, so call replies FAILURE instead of
			// throwing.
			session.getTransformationManager().abortJob(jobID(jobID));
			return fields(jobID);
		});
	}

	public String logFileExists(final String jobID) {
		return call(session -> fields(session.getTransformationManager().logFileExists(jobID(jobID))));
	}

	/**
	 * Turns text that is not a long, null included, into an UNPROCESSABLE_REQUEST failure that
	 * call can report.
	 */
	private static long jobID(String jobID) throws FMEServerException {
		try {
			return Long.parseLong(jobID);
		} catch (NumberFormatException e) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, "Not a job ID: " + jobID);
		}
	}

	// ---- session

	public String sessionGetProperty(final String propName) {
		return call(session -> fields(session.getProperty(propName)));
	}

	/**
	 * Signs the connector in anew: the connection info holds host, port and either user and
	 * password or, for the credential type "token", token. Replies with the user signed in.
	 */
	public String sessionInit(final String connectionInfo, final String credentialType) {
		// The whole sign-in runs under the connector's lock, so no operation uses channel_ while
		// it is being replaced.
		synchronized (this) {
			Map<String, String> info = pairs(connectionInfo);
			try {
				int nPort;
				try {
					// A missing port parses null, which also throws NumberFormatException and
					// gives "Not a port: null".
					nPort = Integer.parseInt(info.get("port"));
				} catch (NumberFormatException e) {
					throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
							"Not a port: " + info.get("port"));
				}
				// This session only builds the connection info; it is never checked into the pool.
				IFMEServerSession maker = FMEServer.createServerSession();
				IFMEServerConnectionInfo ci;
				// The credential type is compared ignoring case; any other value, null included,
				// signs in with user and password.
				if ("token".equalsIgnoreCase(credentialType)) {
					ci = maker.createServerConnectionInfo(info.get("host"), nPort, info.get("token"), new HashMap<String, String>());
				} else {
					ci = maker.createServerConnectionInfo(info.get("host"), nPort, info.get("user"), info.get("password"));
				}
				IFMEServerSession channel = pool_.checkOut(ci, directives_);
				// The old channel goes back only once the new one is in hand, so a failed sign-in
				// leaves the connector on its old channel. After disconnect channel_ is null,
				// which checkIn ignores, so this also reconnects a disconnected connector.
				pool_.checkIn(channel_);
				channel_ = channel;
			} catch (FMEServerException e) {
				return kFailure + kDelim + e.getLocalizedMessage();
			}
		}
		// Runs as its own call after the lock is released; a session without an identity replies
		// with an empty field.
		return call(session -> fields(session.getIdentity() == null ? null : session.getIdentity().getUserName()));
	}

	// ---- user tokens

	public String userTokenExists(final String userName) {
		return call(session -> fields(session.getSecurityManager().userTokenExists(userName)));
	}

	/**
	 * token, expirationDate, clientAddress, lastTokenDate
	 */
	public String getUserToken(final String userName) {
		return call(session -> {
			// A user without a token fails with the user's name in the message.
			IFMEUserToken token = found(session.getSecurityManager().getUserToken(userName), "The token of \"" + userName + "\"");
			return fields(token.getToken(), token.getExpirationDate(), token.getClientAddress(), token.getLastTokenDate());
		});
	}

	/**
	 * @param expirationTimeout seconds
	 */
	public String addUserToken(final String userName, final String token, final String clientAddress,
			final String expirationTimeout) {
		return call(session -> {
			IFMESecurityManager manager = session.getSecurityManager();
			// timeout parses the seconds first, so a bad number fails before any token is created
			// or added.
			IFMEUserToken userToken = manager.createUserToken(token, clientAddress, timeout(expirationTimeout));
			return fields(manager.addUserToken(userName, userToken));
		});
	}

	/**
	 * @param expirationTimeout seconds
	 */
	public String updateUserToken(final String userName, final String token, final String clientAddress,
			final String expirationTimeout) {
		return call(session -> {
			IFMESecurityManager manager = session.getSecurityManager();
			manager.updateUserToken(userName, manager.createUserToken(token, clientAddress, timeout(expirationTimeout)));
			// Replies with the token text as it was passed in.
			return fields(token);
		});
	}

	/**
	 * Like jobID, turns bad or null text into an UNPROCESSABLE_REQUEST failure that call reports.
	 */
	private static long timeout(String expirationTimeout) throws FMEServerException {
		try {
			return Long.parseLong(expirationTimeout);
		} catch (NumberFormatException e) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
					"Not a number of seconds: " + expirationTimeout);
		}
	}

	public String removeUserToken(final String userName) {
		return call(session -> fields(session.getSecurityManager().removeUserToken(userName)));
	}

	public String hasUserTokenExpired(final String userName) {
		return call(session -> fields(session.getSecurityManager().hasUserTokenExpired(userName)));
	}
}
