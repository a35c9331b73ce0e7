/*
 * Wraps server node info for output: IFMEServerNodeInfo objects become Node beans, marshaled as
 * "nodes" with each element named "node". The registrar given to create is stored once and passed
 * to every Node.create call made from form, so all nodes built from one list share the same
 * registrar.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.collections;

import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.INodeRegistrar;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.Node;

import java.util.Collection;
import java.util.List;

@Marshal(name="nodes")
@Wrapped(child="node", dialect=SyntaxDialect.CollectionWrapped)
public class NodeList extends FilteredCollection<Node, IFMEServerNodeInfo> {

    private final INodeRegistrar registrar;
    
    protected NodeList(Collection<IFMEServerNodeInfo> orig, INodeRegistrar cbRegistrar) {
        super(orig);
        this.registrar = cbRegistrar;
    }

    public static NodeList create(List<IFMEServerNodeInfo> list, INodeRegistrar cbRegistrar) {
    	// A null list gives null. The registrar is not checked here and is passed on as is, even
    	// when null.
    	return list==null ? null : new NodeList(list, cbRegistrar);
    }

    @Override
    protected Node form(final IFMEServerNodeInfo object) {
        return Node.create(object, this.registrar);
    }

}
