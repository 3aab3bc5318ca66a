package oracle.retail.xenvironment.atoms.http;

import dtv.util.net.HttpClient;

import java.net.HttpURLConnection;

import oracle.retail.xenvironment.config.ConfigSet;

/**
 * Provides authorization credentials for HTTP requests.
 *
 */
public interface IHttpAuthorizationProvider {

    /**
     * Adds authorization credentials required to access the service.
     * <p>
     * Authorization implementations that require or support additional configuration parameters must handle that
     * themselves.
     *
     * @param argC       URL connection object to add the headers to.
     * @param argConfigs ConfigSet for the requests objectives. May contain password values; should not be cached.
     */
    void addAuth(HttpURLConnection argC, ConfigSet argConfigs);

    void addAuth(HttpClient argClient, ConfigSet argConfigs);

    /**
     * Validates provided parameters.
     *
     * @param argConfigs ConfigSet for the requests objectives.
     */
    void validateConfigs(ConfigSet argConfigs);
}
