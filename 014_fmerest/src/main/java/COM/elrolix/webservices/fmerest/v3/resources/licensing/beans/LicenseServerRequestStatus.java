package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.fmeserver.api.licensing.IFMELicenseServerRequestStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * License server request status
 */
@Marshal(name = "licenseServerRequestStatus")
public class LicenseServerRequestStatus {

    /** Status code */
    public enum StatusCode {
        /**
         * These names are matched by valueOf in the constructor, so renaming or removing one
         * breaks the mapping from the source status code.
         */
        UNINITIALIZED
        , REQUESTING
        , SUCCESS
        , FAILURE
    }

    @ApiModelProperty(
        value = "The status of the license file installation",
        required = true)
    public StatusCode getStatus() {
        return status_;
    }


    @ApiModelProperty(
        value = "The status message of the license file installation",
        required = true)
    public String getMessage() {
        return message_;
    }


    /**
     * Transforms an IFMELicenseServerRequestStatus into a LicenseServerRequestStatus representation
     *
     * @param   status  Status of the last request for a license file
     * @return  A LicenseServerRequestStatus instance
     */
    public static LicenseServerRequestStatus create(IFMELicenseServerRequestStatus status) {
        return status == null ? null : new LicenseServerRequestStatus(status);
    }


    /**
     * Instantiates a new LicenseServerRequestStatus instance
     *
     * @param   status  Status of the last request for a license file
     */
    private LicenseServerRequestStatus(IFMELicenseServerRequestStatus status) {
        // The code is mapped by its toString text, not by ordinal. Text that names none of the
        // four constants makes valueOf throw IllegalArgumentException, and a null code throws
        // NullPointerException.
        status_ = StatusCode.valueOf(status.getStatusCode().toString());
        message_ = status.getStatusMsg();
    }

    private final StatusCode status_;
    private final String message_;
}
