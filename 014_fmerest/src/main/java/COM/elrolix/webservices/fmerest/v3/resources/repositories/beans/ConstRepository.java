/*
 * Wraps an IFMERepository as a read-only model. Name, description, owner and sharable flag are
 * read from the wrapped repository on every call, so nothing is copied at construction. item()
 * resolves a named item into the matching IItem bean. Instances come from create, which maps a
 * null repository to null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

/**
 * Constant representation of an existing repository.
 *
 */
@Marshal
public class ConstRepository implements IRepositoryModel
{

    @Hide
    public final IFMERepository original;

    @Override
    public String getName()
    {
        return original.getName();
    }

    @Override
    public String getDescription()
    {
        return original.getDescription();
    }

    @ApiModelProperty(value = "Owner of the repository", required = true)
    public String getOwner()
    {
        return original.getOwner();
    }

    @ApiModelProperty(value = "Whether the repository is sharable or not", required = true)
    public boolean getSharable()
    {
        return original.isShareable();
    }

    protected ConstRepository(IFMERepository original)
    {
        this.original = original;
    }

    /**
     * Asks the repository for the item's type first, then fetches the typed object under the same
     * name. The repository is passed along so the bean can later look up its services. Any type
     * outside the four handled cases raises IllegalArgumentException, with a message naming the
     * item and its type.
     */
    public IItem item(String name) throws FMEServerException
    {
        IFMEItem item = original.getItem(name);
        switch (item.getType())
        {
        case WORKSPACE:
            return Workspace.create(original.getWorkspace(name), original);
        case CUSTOMFORMAT:
            return CustomFormat.create(original.getCustomFormat(name), original);
        case CUSTOMTRANSFORM:
            return CustomTransformer.create(original.getCustomTransformer(name), original);
        case TEMPLATE:
            return Template.create(original.getTemplate(name), original);
        default:
            throw new IllegalArgumentException(MessageFormat.format("The type of item named \"{0}\" is {1} and is not supported", name, item.getType()));
        }
    }

    public static ConstRepository create(IFMERepository original)
    {
        return original == null ? null : new ConstRepository(original);
    }
}
