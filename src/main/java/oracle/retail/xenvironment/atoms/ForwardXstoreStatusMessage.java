/*
 * Forwards a SendXstoreStatusMessage request to the xenvironment engine of every active register,
 * carrying the configured xstore endpoint and args, and leaves out the local register unless
 * include_local is set. runAtomImpl first checks rolling close, then asks getRegisters for the
 * targets and builds a fresh parameter map from getSoapParams for each send. A connection failure
 * is recorded for that register and does not stop the loop, and the recorded failures decide
 * whether the result is a success or a warning.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.IPCException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.RegistrationDataManager.RegisterFilter;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends the SendXstoreStatusMessage request to the xenvironment engine of each active register.
 */
public class ForwardXstoreStatusMessage extends AbstractRollingCloseAwareAtom {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * args property string passed along with the request.
     */
    public static final String ARGS = "args";

    /**
     * ignore_rolling_close_flag will ignore the rolling close status of the system.
     */
    public static final String IGNORE_ROLLING_CLOSE_FLAG = "ignore_rolling_close_flag";

    /**
     * include_local property indicates whether or not to send the message to the local register
     */
    public static final String INCLUDE_LOCAL = "include_local";

    /**
     * The xstore_endpoint property string specifies the IPC component endpoint; defaults to /appstatus.
     */
    public static final String XSTORE_ENDPOINT = "xstore_endpoint";

    @Inject
    private IpcMessageHelper _msgHelper;

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Override
    protected ActionResult runAtomImpl() {
        // Under rolling close the atom reports success without sending anything; setting
        // ignore_rolling_close_flag makes it send anyway.
        if (isRollingClose() && !ignoreRollingCloseFlag()) {
            return ActionResult.success("This action is not applicable with rolling close.");
        }

        // Holds the descriptions of registers whose send threw IPCException, so one unreachable
        // register does not keep the rest from being contacted.
        Collection<String> failedRegisters = new ArrayList<>();
        for (SystemInformation sysInfo : getRegisters()) {
            LOG.info(() -> "Sending request to " + sysInfo.getDescription());
            try {
                Map<String, String> response =
                        _msgHelper.sendMessageToXenvironmentEngine(sysInfo.asEngineConnectInfo(),
                                "SendXstoreStatusMessage", getSoapParams());
                LOG.debug("Response: {}", response);
            } catch (IPCException ex) {
                LOG.warn("Unable to connect to {}: {}", sysInfo.getDescription(), ex.toString());
                LOG.catching(Level.DEBUG, ex);
                // Recording the failure here, after logging it, is what later turns the result
                // into a warning.
                failedRegisters.add(sysInfo.getDescription());
            }
        }

        // For example, with three registers of which one is unreachable, the result is a warning
        // whose text ends with a bracketed list holding that one register's description.
        return failedRegisters.isEmpty()
            ? ActionResult.success("Request(s) successful.")
            : ActionResult
                    .warning("Unable to communicate with some registers.  Failed: " + failedRegisters);
    }

    @Override
    protected void validateConfigs() {

    }

    private String getArgs() {
        return config().get(ARGS);
    }

    private Iterable<SystemInformation> getRegisters() {
        RegisterFilter[] filters;
        // Inactive registers are always filtered out; the local register is filtered out too
        // unless include_local is true.
        if (shouldIncludeLocal()) {
            filters = new RegisterFilter[] {RegisterFilter.EXCLUDE_INACTIVE};
        } else {
            filters = new RegisterFilter[] {RegisterFilter.EXCLUDE_INACTIVE, RegisterFilter.EXCLUDE_LOCAL};

        }
        // The bound method reference calls getData once, when the reference is created, so the
        // returned Iterable hands out that single result's iterator; the for-each in runAtomImpl
        // iterates it once.
        return _registrationDataManager.getData(filters)::iterator;
    }

    private Map<String, String> getSoapParams() {
        Map<String, String> ret = new HashMap<>();
        ret.put(XSTORE_ENDPOINT, getXstoreEndpoint());
        ret.put(ARGS, getArgs());
        return ret;
    }

    private String getXstoreEndpoint() {
        return config().get(XSTORE_ENDPOINT, () -> "/appstatus");
    }

    private boolean ignoreRollingCloseFlag() {
        return config().bool(IGNORE_ROLLING_CLOSE_FLAG);
    }

    private boolean shouldIncludeLocal() {
        return config().bool(INCLUDE_LOCAL);
    }
}
