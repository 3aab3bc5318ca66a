package oracle.retail.xenvironment.atoms;

import dtv.ipc.IPCException;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Atom to send a message to Xstore.
 *
 */
public class SendXstoreStatusMessage extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    /** config value to send arguments to Xstore **/
    public static final String ARGS = "args";

    /** config value indicating the endpoint to send the command to **/
    public static final String XSTORE_ENDPOINT = "xstore_endpoint";

    @Inject
    private IpcMessageHelper _ipcMessageHelper;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {
        // If this is a thin client, Xstore will not be running.
        // No need to ask to tell it the status.
        if (_xenvConfig.isThinClient()) {
            // A thin client and a disabled Xstore both report success, so the lack of a running
            // Xstore is not treated as a failure.
            return ActionResult.success("Thin client installation does not need status message to be sent.");
        }

        if (_xenvConfig.isXstoreDisabled()) {
            return ActionResult.success("Xstore is disabled on this system, status message will not be sent.");
        }

        try {
            _ipcMessageHelper.sendMessageToLocalXstore(getEndpoint(), getParams());
            return ActionResult.success("Sent status message to Xstore.");
        } catch (IPCException ex) {
            // Log exception at a debug level because this isn't necessarily an exceptional case.
            LOG.catching(Level.DEBUG, ex);
            // An unreachable Xstore produces a warning result, with the stack trace logged at
            // debug and the message at warn.
            LOG.warn("Unable to connect to local Xstore: " + ex.getMessage());
            return ActionResult.warning("Unable to send message to Xstore: " + ex.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // this atom has no required config fields.
    }

    private String getEndpoint() {
        // The endpoint defaults to /appstatus.
        return config().get(XSTORE_ENDPOINT, () -> "/appstatus");
    }

    private Map<String, String> getParams() {
        Map<String, String> ret = new HashMap<>();

        // args holds space-separated key=value pairs, so "a=1 b=2" becomes {a=1, b=2}. A repeated
        // key keeps its last value, and any text after a second '=' is dropped.
        String args = config().get(ARGS);
        // Null or blank args sends an empty parameter map.
        if (args != null && !args.isBlank()) {
            String[] paramList = args.split(" ");
            for(String unsplitParam : paramList) {
                ret.put(unsplitParam.split("=")[0], unsplitParam.split("=")[1]);
            }
        }
        return ret;
    }
}
