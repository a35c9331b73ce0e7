/*
 * Reduces an IFMEEncryptionStatus for a key file upload or generate request to a two-value status
 * code plus the source's message.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.EncryptionConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Migrates the {@link IFMEEncryptionStatus} model object.
 */
@Marshal(name = "encryptionRequestStatus")
public class EncryptionRequestStatus
{

    public EncryptionRequestStatus(IFMEEncryptionStatus encryptionStatusInfo)
    {
        // Only isComplete is read: a finished request maps to IDLE and anything else to
        // IN_PROGRESS, so no separate failure code is derived here.
        _status = encryptionStatusInfo.isComplete() ? EncryptionConstants.StatusCode.IDLE : EncryptionConstants.StatusCode.IN_PROGRESS;
        _message = encryptionStatusInfo.getMessage();
    }

    @ApiModelProperty(value = "The status of the encryption key file upload or generate", required = true)
    public EncryptionConstants.StatusCode getStatus()
    {
        return _status;
    }

    @ApiModelProperty(value = "The status message of the encryption key file upload or generate", required = true)
    public String getMessage()
    {
        return _message;
    }

    private final EncryptionConstants.StatusCode _status;
    private final String _message;
}
