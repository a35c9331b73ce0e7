/*
 * Presents a collection of server engines as an "engines" list whose elements are Engine beans.
 * The filtered-collection base class produces each element through form from the matching source
 * engine.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * The engines, each shown as an {@link Engine}.
 */
@Marshal(name = "engines")
@Wrapped(child = "engine", dialect = SyntaxDialect.CollectionWrapped)
public class EnginesList extends FilteredCollection<Engine, IFMEEngine>
{
    protected EnginesList(Collection<IFMEEngine> original)
    {
        super(original);
    }

    /**
     * A null collection gives null.
     */
    public static EnginesList create(Collection<IFMEEngine> original)
    {
        return original == null ? null : new EnginesList(original);
    }

    /**
     * Converts one engine; a null engine in the source becomes a null element, because
     * Engine.create maps null to null.
     */
    @Override
    protected Engine form(IFMEEngine object)
    {
        return Engine.create(object);
    }
}
