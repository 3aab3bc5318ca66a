package oracle.retail.xenvironment.ui.alerts;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives delete messages from the Engine and passes them on as ALERT_DATA_DELETE data.
 */
public class AlertsDeleteService implements IIpcService {

    private static final Logger LOG = LogManager.getLogger();
    @Inject
    private AlertsController _alertsController;
    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Handles the Alert Delete message.
     * <p>
     * Pushes the delete data to data registration manager to action deletion.
     *
     * @param argRequest
     *            request with message parameters
     * @return {@code null} (there is no target message)
     */
    public Map<String, String> invoke(final IpcRequest argRequest) {
        LOG.debug("Alerts: " + argRequest);
        // AlertsController.init enrolls for ALERT_DATA_DELETE, so this reaches updateAlertData,
        // which removes the matching stored alert.
        this._dataRegistrationManager.pushData(AlertData.forDeleteRequest(argRequest, _alertsController, _xenvConfig));

        // There is no return message.
        return null;
    }

}
