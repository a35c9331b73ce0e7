/*
 * Turns server process configurations into ProcessConfig beans for marshaling under the name
 * "configs", with each entry wrapped as "config". form builds one bean from one IFMEProcessConfig
 * through ProcessConfig.create.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.collections;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessConfig;

import java.util.Collection;

@Marshal(name = "configs")
@Wrapped(child = "config", dialect = SyntaxDialect.CollectionWrapped)
public class ConfigList extends FilteredCollection<ProcessConfig, IFMEProcessConfig>
{
  protected ConfigList(Collection<IFMEProcessConfig> orig)
  {
    super(orig);
  }

  public static ConfigList create(Collection<IFMEProcessConfig> orig)
  {
    // A null source gives a null result rather than an empty list, so callers must handle null.
    return orig == null ? null : new ConfigList(orig);
  }

  @Override
  protected ProcessConfig form(IFMEProcessConfig object)
  {
    return ProcessConfig.create(object);
  }
}
