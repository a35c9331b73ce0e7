/*
 * ResourceTypeInfoList is a plain list of ResourceTypeInfo, marshaled as "resourceTypeProperties"
 * with each element wrapped as "resourceTypeProperty".
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.ArrayList;

@Marshal(name = "resourceTypeProperties")
@Wrapped(child = "resourceTypeProperty", dialect = SyntaxDialect.CollectionWrapped)
public class ResourceTypeInfoList extends ArrayList<ResourceTypeInfo>
{
}
