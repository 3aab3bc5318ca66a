/*
 * Sends an IPC message to a local process asking it to force one named data source offline or
 * online, and reports the outcome as an action result. validateConfigs requires the data source
 * name and a boolean offline flag. runAtomImpl reads both from the atom's config and picks the
 * remote method name from the flag. It posts that method, with the name as its only parameter, to
 * a fixed endpoint on the loopback address at the configured IPC port.
 */
package oracle.retail.xenvironment.atoms.db;

import dtv.ipc.HostInfo;
import dtv.ipc.IPCException;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This atom forces a specific data source offline or online.
 */
public class ToggleDataSourceOffline extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    /** The data source whose status is to be changed. Required. */
    public static final String DATA_SOURCE_NAME = "datasource_name";
    /** Whether the data source is to be forced offline ({@code true}) or online ({@code false}). Required. */
    public static final String OFFLINE = "offline";

    private static final String ENDPOINT = "/setDBStatus";

    @Inject
    private IpcMessageHelper _msgHelper;
    @Inject
    private XenvConfig _xenvConfig;

    @Override
    protected ActionResult runAtomImpl() {
        // A true flag selects forceDataSourceOffline and false selects forceDataSourceOnline; the
        // same flag picks the word used in the result messages below.
        String methodName = isOffline() ? "forceDataSourceOffline" : "forceDataSourceOnline";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("dataSourceName", getDataSourceName());
        String onOffline = isOffline() ? "offline." : "online.";
        try {
            // The target host is always the loopback address, so only a process on this machine
            // listening on the configured IPC port receives the request.
            _msgHelper.sendMessageToIPCEndpoint(
                    HostInfo.make(InetAddress.getLoopbackAddress(), _xenvConfig.getXstoreIpcPort()),
                    ENDPOINT, methodName, paramMap, false);
        } catch (IPCException ipcex) {
            LOG.debug("CAUGHT EXCEPTION", ipcex);
            // An IPC failure is returned as a warning carrying the exception text, not as an
            // error; the stack trace is logged only at debug level.
            return ActionResult.warning("Unable to force [" + getDataSourceName() + "] " + onOffline + ": " + ipcex);
        }
        return ActionResult.success("Data source ["+getDataSourceName()+"] has been forced "+onOffline);
    }

    @Override
    protected void validateConfigs() {
        assertSet(DATA_SOURCE_NAME);
        // Both keys are checked before the run, so isOffline reads a value that validation has
        // already required.
        assertBooleanSet(OFFLINE);
    }

    private String getDataSourceName() {
        return config().get(DATA_SOURCE_NAME);
    }

    private boolean isOffline() {
        return config().bool(OFFLINE);
    }
}
