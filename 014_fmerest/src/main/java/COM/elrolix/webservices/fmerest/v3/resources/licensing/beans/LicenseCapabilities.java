package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.HashMap;
import java.util.Map;

/**
 * License capabilities
 */
@Marshal(name = "licenseCapabilties")
public class LicenseCapabilities extends HashMap<String, String> {
    // No extra fields

    /**
     * Instantiate a new LicenseCapabilities object with the given capabilities
     *
     * @param   capabilities  Key-value pair of license capabilities
     */
    private LicenseCapabilities(Map<String, String> capabilities) {
        // Entries are copied into this map, so later changes to the passed map do not show here.
        // It is an ordinary HashMap and can still be changed afterwards.
        this.putAll(capabilities);
    }

    /**
     * Creates an instance of this class from a key-value pair of capabilities
     *
     * @param   capabilities    Key-value pair of license capabilities
     * @return  A LicenseCapabilities instance with the given set of keys and values
     */
    public static LicenseCapabilities create(Map<String, String> capabilities) {
        // Null in gives null out. An empty map gives an empty instance, not null.
        return capabilities == null ? null : new LicenseCapabilities(capabilities);
    }
}
