/*
 * A setting whose value is kept encrypted: encode produces ciphertext and parse returns the
 * plaintext wrapped as an EncString, both using the "config" crypto instances.
 */
package oracle.retail.xenvironment.config;

import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.EncString;
import dtv.util.crypto.IDtvDecrypter;
import dtv.util.crypto.IDtvEncrypter;

public class XenvEncryptedConfigKey extends XenvConfigKey<EncString> {

    private final IDtvDecrypter _dec = DtvDecrypter.getInstance("config");

    private final IDtvEncrypter _enc = DtvEncrypter.getInstance("config");

    /**
     * Creates a new instance.
     *
     * @param argName
     *            config name
     */
    public XenvEncryptedConfigKey(final String argName) {
        super(argName, EncString.class);
    }

    @Override
    public synchronized String encode(final String argValue) {
        // Decrypting first means an input that is already encrypted is not encrypted a second
        // time.
        return _enc.encrypt(DtvDecrypter
                                    .getInstance("config")
                                    .decryptIfEncrypted(argValue)); // Make sure its not double encrypted
    }

    @Override
    public synchronized EncString parse(final String argValue) {
        // A plain stored value passes through decryptIfEncrypted unchanged.
        return EncString.valueOf(_dec.decryptIfEncrypted(argValue));
    }
}
