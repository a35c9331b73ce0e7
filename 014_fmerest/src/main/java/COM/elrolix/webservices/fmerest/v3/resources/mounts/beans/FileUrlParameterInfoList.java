/*
 * Marshalled list of FileUrlParameterInfo, with each element wrapped under the name
 * fileUrlParameter.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.ArrayList;
import java.util.List;

@Marshal(name = "fileUrlParameters")
@Wrapped(child = "fileUrlParameter", dialect = SyntaxDialect.CollectionWrapped)
public class FileUrlParameterInfoList extends ArrayList<FileUrlParameterInfo>
{
	public static FileUrlParameterInfoList createFileUrlParameterInfoList(List<IFMESharedResourceUrlParam> urlParams)
	{
		FileUrlParameterInfoList urlParamInfoList = new FileUrlParameterInfoList();
		// One wrapper per server entry, in input order; an empty list gives an empty result, and a
		// null list throws NullPointerException in the loop.
		for (IFMESharedResourceUrlParam urlParam : urlParams)
			urlParamInfoList.add(new FileUrlParameterInfo(urlParam));
		return urlParamInfoList;
	}
}
