package oracle.retail.xenvironment.atoms;

import dtv.ipc.HostInfo;
import dtv.util.StringUtils;

import java.net.UnknownHostException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationDataManager;

/**
 * Sends a request to run an action to a registered environment engine.
 *
 */
public class SendEnvironmentRequest extends AbstractSendEnvironmentRequest {

    /**
     * Configuration key for the host to send the request to.
     */
    private static final String REGISTER_HOST = "host";

    @Inject
    private RegistrationDataManager _registrationDataManager;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws UnknownHostException {
        // discover the register host
        if (StringUtils.isEmpty(getRegisterHost())) {
            // When no host is configured, nothing is sent and the result is a warning, not an
            // error.
            return ActionResult.warning("Request not sent. No host configured.");
        }

        // The port is looked up from the host's registration data by host name before anything is
        // sent.
        HostInfo host = HostInfo.make(getRegisterHost(), getIpcPort());
        sendMessage(host);
        return ActionResult.success("Request sent successfully to " + getRegisterHost());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // Adds no required keys of its own, since host is checked at run time instead.
        super.validateConfigs();
    }

    private int getIpcPort() {
         return _registrationDataManager.getRegisterDataByHostname(getRegisterHost()).getEnvPort();
    }

    private String getRegisterHost() {
        return config().get(REGISTER_HOST);
    }
}
