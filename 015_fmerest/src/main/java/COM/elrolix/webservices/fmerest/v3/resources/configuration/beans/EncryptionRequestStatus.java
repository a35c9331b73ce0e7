/*
 * Read-only status built once from an IFMEEncryptionStatus, turning its completion flag into a
 * status code and keeping its message; the two getters are the only way to read it and are
 * annotated for the API description.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.EncryptionConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

//Model objects
@Marshal(name = "encryptionRequestStatus")
public class EncryptionRequestStatus {
  private final EncryptionConstants.StatusCode    status_;
  private final String        message_;

  public EncryptionRequestStatus(IFMEEncryptionStatus status) {
    // Only a complete status maps to SUCCESS; any status that is not complete reports
    // UNINITIALIZED, whatever its message says.
    status_ = status.isComplete() ? EncryptionConstants.StatusCode.SUCCESS : EncryptionConstants.StatusCode.UNINITIALIZED;
    message_ = status.getMessage();
  }


  @ApiModelProperty(value = "The status of the encryption key file upload or generate", required = true)
  public EncryptionConstants.StatusCode getStatus() {
    return status_;
  }

  @ApiModelProperty(value = "The status message of the encryption key file upload or generate", required = true)
  public String getMessage() {
    return message_;
  }

}
