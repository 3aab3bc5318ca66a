/*
 * For each configured additional register address, fetches that register's SystemInformation over
 * HTTPS with basic authentication and overwrites its IP with the address resolved locally. It then
 * passes the record to RegistrationDataManager.setDataForRegister and triggers an out-of-band
 * broadcast through RegistrationSender. Requests go to the path given by setRestPath, appended
 * after host and port.
 */
package oracle.retail.xenvironment.registration;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.crypto.DtvKeyStoreException;
import dtv.util.crypto.EncString;
import dtv.util.net.DtvHostnameVerifier;
import dtv.util.net.SslUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xstore.jaxrs.auth.client.BasicAuthFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Retrieves a remote registration object and pushes the database down to it.
 */
public class RegistrationRetriever {
    private static final Logger LOG = LogManager.getLogger();

    private String _restPath;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private RegistrationSender _registrationSender;

    @Inject
    private IIpcSecretHolder _secretHolder;

    /**
     * Retrieves a JSON file from remote register. The registration address should be formatted as
     * "hostname" or "hostname:port"; port 9098 is used when none is given.
     */
    public void retrieveRegistrationAndPushDatabase() throws NoSuchAlgorithmException,
            DtvKeyStoreException, KeyManagementException, UnknownHostException {
        if (!_xenvConfig.getAdditionalRegisters().isEmpty()) {

            for (String registerAddress : _xenvConfig.getAdditionalRegisters()) {
                LOG.info(() -> "Retrieving registration data from " + registerAddress);
                // Appends the default port unless the address already has one: "reg2" becomes
                // "reg2:9098", while "reg2:8443" is used as given.
                String hostAndPort = registerAddress + ":9098";
                if (registerAddress.contains(":")) {
                    hostAndPort = registerAddress;
                }

                SSLContext sslContext = SslUtils.getDefaultSSLContext();
                // A fresh client is built per address, authenticating as "IPC2" with the current
                // IPC secret, so a changed secret is picked up on the next address.
                BasicAuthFilter authFilter = new BasicAuthFilter(
                        "IPC2", EncString.getSensitiveData(
                                _secretHolder.currentPassword()).toCharArray());
                Client client = ClientBuilder.newBuilder()
                        .hostnameVerifier(new DtvHostnameVerifier())
                        .register(authFilter)
                        .sslContext(sslContext)
                        .build();
                SystemInformation response;
                try {
                    WebTarget webTarget = client.target("https://" + hostAndPort + _restPath);
                    Invocation.Builder invocationBuilder = webTarget.request("application/json");
                    response = invocationBuilder.get(SystemInformation.class);
                }
                finally {
                    client.close();
                }
                // Only the host part before the colon is resolved ("reg2:8443" gives "reg2"); an
                // unresolvable host throws UnknownHostException and stops the loop.
                String ipAddr = InetAddress.getByName(registerAddress.split(":")[0]).getHostAddress();
                response.setIp(ipAddr);
                _registrationDataManager.setDataForRegister(response.getRegNum(),
                        response);
                // A broadcast is sent after each register is stored, not once after the whole
                // loop.
                _registrationSender.doOutOfBandBroadcast();
            }
        }
    }

    /**
     * Sets the REST path
     * @param argRestPath locator to jaxrs REST service
     */
    public void setRestPath(String argRestPath) {
        _restPath = argRestPath;
    }
}
