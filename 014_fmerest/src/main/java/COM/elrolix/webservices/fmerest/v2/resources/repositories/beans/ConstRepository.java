/*
 * Wraps a server repository as a read-only bean that exposes its name and description and turns a
 * named item into the matching detail bean. item looks the item up once to learn its type, then
 * fetches it again through the getter for that type. It hands the repository on with it, because
 * the detail beans keep it for their service lookups.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Workspace;

import java.text.MessageFormat;

/**
 * Read-only access to a repository.
 */
@Marshal()
public class ConstRepository implements IRepositoryModel {
	@Hide
	public final IFMERepository original;

	protected ConstRepository(IFMERepository original) {
		this.original = original;
	}

	/**
	 * Returns null for a null repository instead of a wrapper, so callers must check the result.
	 */
	public static ConstRepository create(IFMERepository original) {
		return null == original ? null : new ConstRepository(original);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return original.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return original.getDescription();
	}

	public IItem item(String name) throws FMEServerException {
		IFMEItem item = original.getItem(name);
		// Each supported type reads the item a second time by the same name; for example, a
		// WORKSPACE item goes through getWorkspace(name) and then Workspace.create.
		switch (item.getType()) {
		case WORKSPACE:
			return Workspace.create(original.getWorkspace(name), original);
		case CUSTOMFORMAT:
			return CustomFormat.create(original.getCustomFormat(name),
					original);
		case CUSTOMTRANSFORM:
			return CustomTransformer.create(
					original.getCustomTransformer(name), original);
		case TEMPLATE:
			return Template.create(original.getTemplate(name), original);
		// Any other type is rejected with an IllegalArgumentException whose message carries the
		// item name and its type.
		default:
			throw new IllegalArgumentException(MessageFormat.format(
					"The type of item named \"{0}\" is {1} and is not supported", name,
					item.getType()));
		}
	}
}
