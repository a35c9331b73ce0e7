package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Specialization of the {@link BaseResponseNode}, relating to failures of an HTTP resource.
 * It includes the resource name that had the problem and the HTTP status code that was returned.
 */
@Marshal
public class HTTPCentricResponseNode
    extends BaseResponseNode
{
    @ApiModelProperty("The parameter or resource name relevant to the failure")
    public String what;
    @ApiModelProperty("The HTTP status code of the HTTP resource that failed")
    public int status;

    /**
     * @param sMessage The message
     * @param sWhat Target URL for example
     * @param nCode HTTP status code
     */
    public HTTPCentricResponseNode(String sMessage, String sWhat, int nCode)
    {
        super(sMessage);
        what = sWhat;
        // nCode is stored unchecked, so any int, including zero or a negative, is reported as
        // given. It describes the failed HTTP resource, per the field's annotation.
        status = nCode;
    }
}
