/*
 * A marshalable list of FileUrlParameterInfo, filled by its factory from the server's URL
 * parameter entries.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of FileUrlParameterInfo.
 */
@Marshal(name = "fileUrlParameters")
@Wrapped(child = "fileUrlParameter", dialect = SyntaxDialect.CollectionWrapped)
public class FileUrlParameterInfoList extends ArrayList<FileUrlParameterInfo>
{
  /** factory methods **/
  public static FileUrlParameterInfoList createFileUrlParameterInfoList(
      List<IFMESharedResourceUrlParam> urlParams)
  {
    // One bean per input entry, in input order; an empty input gives an empty list, while a null
    // input makes the for-each loop throw.
    FileUrlParameterInfoList urlParamInfoList = new FileUrlParameterInfoList();
    for (IFMESharedResourceUrlParam urlParam : urlParams)
      urlParamInfoList.add(new FileUrlParameterInfo(urlParam));

    return urlParamInfoList;
  }
}
