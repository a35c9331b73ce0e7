package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Specialization of the {@link BaseResponseNode}, reporting that some action
 * failed because of the indicated resource, for a given {@link Reason}.
 */
@Marshal
public class ResourceCentricResponseNode
    extends BaseResponseNode
{
    /**
     * Describes the possible reasons for a problem with the {@link #what} field.
     */
    public enum Reason
    {
        /**
         * These constant names are the words reported in the reason field, so renaming one changes
         * the output clients see.
         */
        missing,
        exists,
        invalid,
        general;
    };

    @ApiModelProperty("The parameter or resource name relevant to the failure")
    public String what;
    @ApiModelProperty("The reason why the operation failed")
    public Reason reason;

    public ResourceCentricResponseNode(String sMessage, String sWhat, Reason reason)
    {
        super(sMessage);
        what = sWhat;
        // Neither what nor reason is checked for null.
        this.reason = reason;
    }
}
