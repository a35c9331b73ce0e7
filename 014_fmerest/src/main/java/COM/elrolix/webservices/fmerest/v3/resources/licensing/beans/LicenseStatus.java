/*
 * Immutable snapshot of an IFMELicenseStatus, marshaled as licenseStatus. create passes the source
 * to the private constructor, which copies the licensed flag, expiry date, engine limit, expired
 * flag and serial number once. The annotated getters then expose those copies unchanged.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.fmeserver.api.licensing.IFMELicenseStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The status of the license file
 */
@Marshal(name = "licenseStatus")
public class LicenseStatus {

    @ApiModelProperty(
        value = "If FME Server is currently licensed",
        required = true)
    public boolean getIsLicensed() {
        return isLicensed_;
    }

    @ApiModelProperty(
        value = "Expiry date of the license",
        required = true)
    public String getExpiryDate() {
        return expiryDate_;
    }

    @ApiModelProperty(
        value = "Maximum number of engines allowed with the current license",
        required = true)
    public long getMaximumEngines() {
        return maxEngines_;
    }

    @ApiModelProperty(
        value = "If the license has expired",
        required = true)
    public boolean getIsLicenseExpired() {
        return isLicenseExpired_;
    }

    @ApiModelProperty(
        value="Serial number of the current license",
        required = true)
    public String getSerialNumber() {
        return serialNumber_;
    }



    /**
     * Unlike the other bean factories here, create has no null check. A null status reaches the
     * constructor and fails with a NullPointerException on the first call to isLicensed, so
     * callers must supply a status.
     */
    public static LicenseStatus create(IFMELicenseStatus status) {
        return new LicenseStatus(status);
    }



    /**
     * The licensed and expired flags come from two separate calls on the source. This class keeps
     * whatever pair it is given and does not reconcile them.
     */
    private LicenseStatus(IFMELicenseStatus status) {
        isLicensed_ = status.isLicensed();
        expiryDate_ = status.getExpiryDate();
        maxEngines_ = status.getMaximumEngines();
        isLicenseExpired_ = status.isLicenseExpired();
        serialNumber_ = status.getSerialNumber();
    }

    private final boolean isLicensed_;
    private final String expiryDate_;
    private final long maxEngines_;
    private final boolean isLicenseExpired_;
    private final String serialNumber_;
}
