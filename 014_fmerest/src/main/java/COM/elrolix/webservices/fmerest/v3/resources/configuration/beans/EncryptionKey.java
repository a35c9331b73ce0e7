/*
 * Copies a key's name and its two usage flags from an IFMEEncryptionKeyInfo into final fields when
 * it is built. EncryptionInfo creates one of these for each key, and each is marshalled as
 * "encryptionKey".
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionKeyInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Migrates the {@link IFMEEncryptionKeyInfo} model object.
 */
@Marshal(name = "encryptionKey")
public class EncryptionKey
{
    /**
     * Constructs a new EncryptionKey instance.
     *
     * @param encryptionKeyInfo the key information
     */
    public EncryptionKey(IFMEEncryptionKeyInfo encryptionKeyInfo)
    {
        _name = encryptionKeyInfo.name();
        // The encryption and decryption flags are stored separately, and nothing here ties them
        // together, so any combination of the two is passed through unchanged.
        _usedForEncryption = encryptionKeyInfo.usedForEncryption();
        _usedForDecryption = encryptionKeyInfo.usedForDecryption();
    }

    @ApiModelProperty(value = "Name of the encryption key", required = true)
    public String getName()
    {
        return _name;
    }

    @ApiModelProperty(value = "If encryption key is used for encryption", required = true)
    public boolean getUsedForEncryption()
    {
        return _usedForEncryption;
    }

    @ApiModelProperty(value = "If encryption key is used for decryption", required = true)
    public boolean getUsedForDecryption()
    {
        return _usedForDecryption;
    }

    /**
     * The flags are primitives that are copied by value, so the bean keeps what the source
     * reported at construction time.
     */
    private final String _name;
    private final boolean _usedForEncryption;
    private final boolean _usedForDecryption;

}
