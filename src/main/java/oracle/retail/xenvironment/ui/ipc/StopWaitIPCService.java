/*
 * Hides the please-wait overlay when a stop-wait IPC request arrives; the request parameters are
 * only logged and no result map is returned.
 */
package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import oracle.retail.xenvironment.ui.XenvFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StopWaitIPCService implements IIpcService {
	private static final Logger LOG = LogManager.getLogger(PleaseWaitIPCService.class);

	@Override
	public Map<String, String> invoke(IpcRequest argRequest) {
		LOG.debug(() -> "StopWaitIPCService: " + argRequest.getParams().toString());
		XenvFrame.hidePleaseWait();
		return null;
	}
}
