package oracle.retail.xenvironment.atoms.http;

import dtv.util.crypto.EncString;
import dtv.util.net.HttpClient;

import java.net.HttpURLConnection;
import java.util.Arrays;

import oracle.retail.xenvironment.config.ConfigSet;

import org.springframework.util.DigestUtils;

/**
 * Uses HTTP Digest authentication for shuttling credentials to the server.
 * <p>
 * This implementation is NOT fully compliant with the Digest standard; it sends the username together with an MD5
 * hash of the password.
 *
 */
public class DigestHttpAuthorizationProvider extends AbstractHttpAuthorizationProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAuth(HttpURLConnection argC, ConfigSet argConfigs) {
        argC.setRequestProperty("Authorization", "Digest " + encodeDigestCredentials(argConfigs));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAuth(HttpClient argClient, ConfigSet argConfigs) {
        argClient.setDigestAuthorizationString(encodeDigestCredentials(argConfigs));
    }

    private String encodeDigestCredentials(ConfigSet argConfigs) {
        EncString pw = UploadFilesToLead.getPassword(argConfigs);
        byte[] pwdBytes = EncString.getBytes(pw, UploadFilesToLead.getRequestEncoding(argConfigs));
        try {
            return EncString.getSensitiveData(UploadFilesToLead.getUsername(argConfigs)) + ":"
                    + DigestUtils.md5DigestAsHex(pwdBytes);
        } finally {
            Arrays.fill(pwdBytes, (byte) 0);
        }
    }
}
