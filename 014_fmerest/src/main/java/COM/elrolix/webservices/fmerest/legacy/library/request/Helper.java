/*
 * Per-request helper that adds a replaceable service response to the base request helper. init
 * builds the response for the default format and gives its serializer the shared root
 * serialization properties. A handler can swap in another response, and the servlet reads it back
 * after routing, so the swapped response is the one sent.
 */
package COM.elrolix.webservices.fmerest.legacy.library.request;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestRequestHelper;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Helper extends RestRequestHelper {

  private IServiceResponse sresp;

  public Helper(WebServiceResourceHelper reshelp, ServletContext sctx, HttpServletRequest request, HttpServletResponse response, boolean bParseFiles) {
    super(reshelp, sctx, request, response, bParseFiles);
  }

  void init(String sDefaultResponseFormat, SerializationProps propsRoot) throws ServiceResponseException {
    // Must run before getServiceResponse; until then the response is null.
    sresp = createServiceResponse(sDefaultResponseFormat);
    sresp.getSerializer().setSerializationProps(propsRoot);
  }

  void changeServiceResponse(IServiceResponse newServiceResponse) {
    this.sresp = newServiceResponse;
  }

  IServiceResponse getServiceResponse() {
    return sresp;
  }

}
