/*
 * Receives point-of-sale status calls over IPC and pushes them to the registration manager as
 * POSStatusData. A request with a missing or unknown store or register state is logged and dropped
 * instead of failing the call.
 */
package oracle.retail.xenvironment.ui.infostatus;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PosStatusService implements IIpcService {
	private static final Logger LOG = LogManager.getLogger(PosStatusService.class);
	@Inject
	private DataRegistrationManager _dataRegistrationManager;

	@Override
	public Map<String, String> invoke(IpcRequest argRequest) {
		// The supplier form builds the message text only when debug logging is enabled.
		LOG.debug(() -> "PosStatusService: " + argRequest.getParams());

		try {
			_dataRegistrationManager.pushData(new POSStatusData(argRequest));
		} catch (IllegalArgumentException | NullPointerException ex) {
			LOG.error("Invalid Register and/or Store status values provided", ex);
		}
		// No response parameters are returned on success or on failure.
		return null;
	}
}
