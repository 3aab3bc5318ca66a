/*
 * Adds an HTTP Basic Authorization value to either a URL connection or an HttpClient. The value is
 * built from the username, decrypted password and request encoding that the upload atom's static
 * helpers read from the config. The username falls back to the client code when it is empty.
 */
package oracle.retail.xenvironment.atoms.http;

import dtv.util.net.HttpClient;
import dtv.util.password.BasicAuthCredentials;

import java.net.HttpURLConnection;

import oracle.retail.xenvironment.config.ConfigSet;

/**
 * Uses HTTP Basic authentication for shuttling credentials to the server.
 *
 */
public class BasicHttpAuthorizationProvider extends AbstractHttpAuthorizationProvider {

    /**
     * The value is rebuilt from the config on every call and never stored in a field.
     */
    private String getAuthString(ConfigSet argConfigs) {
        return BasicAuthCredentials.encodeBasicCredentialsHeader(UploadFilesToLead.getUsername(argConfigs),
                UploadFilesToLead.getPassword(argConfigs), UploadFilesToLead.getRequestEncoding(argConfigs));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAuth(HttpURLConnection argC, ConfigSet argConfigs) {
        argC.setRequestProperty("Authorization", getAuthString(argConfigs));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAuth(HttpClient argClient, ConfigSet argConfigs) {
        // The HttpClient path passes the same encoded string through the client's own setter
        // instead of a request property.
        argClient.setRequestAuthorization(getAuthString(argConfigs));
    }
}
