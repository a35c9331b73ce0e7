/*
 * Builds a read-only view of the server's encryption setup for marshalling as "encryptionInfo".
 * The constructor translates the mode once through EncryptionConstants and wraps each supplied key
 * info in an EncryptionKey, keeping the list order. Nothing changes after construction, and
 * getKeys returns the internal list itself rather than a copy.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionKeyInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.EncryptionConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Migrates the {@link IFMEEncryptionInfo} model object.
 */
@Marshal(name = "encryptionInfo")
public class EncryptionInfo
{
    /**
     * Constructs a new EncryptionInfo instance.
     *
     * @param encryptionInfo the mode information
     * @param keyInfos the keys information
     */
    public EncryptionInfo(
        IFMEEncryptionInfo encryptionInfo,
        List<IFMEEncryptionKeyInfo> keyInfos
    )
    {
        // The mode goes through EncryptionConstants.translateEncryptionMode, so the bean exposes
        // an EncryptionConstants.EncryptionMode instead of whatever getMode returns.
        _mode = EncryptionConstants.translateEncryptionMode(encryptionInfo.getMode());
        // An empty keyInfos list gives an empty keys collection, while a null list makes this
        // for-each throw NullPointerException.
        for (IFMEEncryptionKeyInfo keyInfo : keyInfos)
        {
            _keys.add(new EncryptionKey(keyInfo));
        }
    }

    @ApiModelProperty(value = "Encryption mode", required = true)
    public EncryptionConstants.EncryptionMode getMode()
    {
        return _mode;
    }

    /**
     * Each element is marshalled as an "encryptionKey" child under a wrapper, in the
     * CollectionWrapped dialect.
     */
    @Wrapped(child = "encryptionKey", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Encryption keys.", required = true)
    public Collection<EncryptionKey> getKeys()
    {
        return _keys;
    }

    private final EncryptionConstants.EncryptionMode _mode;
    /**
     * The list is created where it is declared, so the constructor only has to append to it.
     */
    private final List<EncryptionKey> _keys = new ArrayList<EncryptionKey>();

}
