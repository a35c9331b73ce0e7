/*
 * Wraps server node info records as Node beans for marshaling as "nodes", with "node" children.
 * The registrar given to create is kept in a final field and passed to every Node that form
 * builds, so all beans from one list share the same registrar.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.collections;

import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.INodeRegistrar;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.Node;

import java.util.Collection;
import java.util.List;

@Marshal(name = "nodes")
@Wrapped(child = "node", dialect = SyntaxDialect.CollectionWrapped)
public class NodeList extends FilteredCollection<Node, IFMEServerNodeInfo>
{
  private final INodeRegistrar registrar;

  protected NodeList(Collection<IFMEServerNodeInfo> orig, INodeRegistrar cbRegistrar)
  {
    super(orig);
    registrar = cbRegistrar;
  }

  public static NodeList create(List<IFMEServerNodeInfo> list, INodeRegistrar cbRegistrar)
  {
    // A null list gives a null result, while a null registrar is stored as is and reaches each
    // Node.
    return list == null ? null : new NodeList(list, cbRegistrar);
  }

  @Override
  protected Node form(IFMEServerNodeInfo object)
  {
    return Node.create(object, registrar);
  }
}
