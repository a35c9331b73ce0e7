/*
 * The base for parameter instances bound to one IParameter. Its package-private constructor keeps
 * subclasses in this package. It supplies only getName, read through from the parameter.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

/**
 * Hidden from marshalling; only the parameter name is exposed here, and subclasses must supply the
 * rest of IInstance.
 */
@Hide
public abstract class AbstractBoundInstance
implements IInstance
{
    /**
     * Public and final. It is set once and shared with whatever reads the parameter's metadata.
     */
    final public IParameter meta;
    
    /**
     * Package-private, so only classes in this package can extend it.
     */
    AbstractBoundInstance(IParameter meta)
    {
        this.meta = meta;
    }
    
    @Override
    @Marshal
    public String getName()
    {
        // The instance has no name of its own; it always reports its parameter's name.
        return meta.getName();
    }
}
