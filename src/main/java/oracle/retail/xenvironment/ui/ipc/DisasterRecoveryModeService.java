/*
 * Handles a disaster recovery mode IPC request by wrapping it in DisasterRecoveryModeData,
 * switching the main display context to match the requested mode, then pushing the same data to
 * the data registration manager. The screen switch and the push are independent, so listeners
 * still get the mode if the switch fails.
 */
package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.component.DisasterRecoveryModeData;
import oracle.retail.xenvironment.ui.component.DisasterRecoveryModeType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.infostatus.PosStatusService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisasterRecoveryModeService
        implements IIpcService
{
    private static final Logger LOG = LogManager.getLogger(PosStatusService.class);

    @Inject
    private DisplayManager _displayManager;
    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> invoke(IpcRequest argRequest)
    {

        LOG.debug(() -> "DisasterRecoveryModeService: " + argRequest.getParams());

        DisasterRecoveryModeData data = new DisasterRecoveryModeData(argRequest);

        // Any Throwable here, including one from reading the mode, is logged and swallowed so the
        // push below still runs.
        try {
            DisasterRecoveryModeType requestedMode = data.getDisasterRecoveryModeType();
            // Only ENTER_DISASTER_RECOVERY_MODE selects the recovery context; any other mode, or
            // null, falls back to MAIN_CONTEXT.
            _displayManager.requestChangeDisplayContext(DisasterRecoveryModeType.ENTER_DISASTER_RECOVERY_MODE == requestedMode
                    ? "MAIN_DISASTER_RECOVERY_CONTEXT" : "MAIN_CONTEXT");
        } catch (Throwable ex) {
            LOG.catching(ex);
        }

        _dataRegistrationManager.pushData(data);

        return null;
    }
}
