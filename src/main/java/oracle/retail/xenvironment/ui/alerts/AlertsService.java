/*
 * Forwards an IPC alert-data request to the UI by building an AlertData with forDataRequest and
 * pushing it to the DataRegistrationManager; it differs from AlertsDetailService only in that
 * factory method.
 */
package oracle.retail.xenvironment.ui.alerts;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AlertsService implements IIpcService {
	private static final Logger LOG = LogManager.getLogger();

	@Inject private AlertsController _alertsController;
	@Inject private DataRegistrationManager _dataRegistrationManager;
	@Inject private XenvConfig _xenvConfig;

	@Override
	public Map<String, String> invoke(IpcRequest argRequest) {
		LOG.debug(()->"Alerts: " + argRequest);

		// The controller and config let AlertData resolve the request against current alert state
		// and settings.
		_dataRegistrationManager.pushData(
				AlertData.forDataRequest(argRequest, _alertsController, _xenvConfig));

		// No reply map is built; results reach the display only through the pushed data.
		return null;
	}

}
