/*
 * Handles a bring-to-front IPC request by passing the injected configuration and the fixed request
 * name "BringToFront" to SystemHandlerHelper; the request parameters are only logged.
 */
package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.SystemHandlerHelper;
import oracle.retail.xenvironment.ui.infostatus.PosStatusService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class BringToFrontService.
 */
public class BringToFrontService
implements IIpcService {

	private static final Logger LOG = LogManager.getLogger(PosStatusService.class);

	@Inject
	private XenvConfig _xenvConfig;

	@Override
	public Map<String, String> invoke(IpcRequest argRequest) {
		LOG.debug(() -> "SystemHandlerIPCService: " + argRequest);

		SystemHandlerHelper.handleSystemRequest(_xenvConfig, "BringToFront");

		// No result map is returned to the IPC caller.
		return null;
	}
}
