/*
 * Shows the please-wait overlay on the main frame for the length given in the request's DURATION
 * parameter.
 */
package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import oracle.retail.xenvironment.ui.XenvFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PleaseWaitIPCService implements IIpcService {
	private static final Logger LOG = LogManager.getLogger(PleaseWaitIPCService.class);

	@Override
	public Map<String, String> invoke(IpcRequest argRequest) {
		LOG.debug(() -> "PleaseWaitIPCService: " + argRequest.getParams().toString());		
		int duration = 0;
		
		// A missing or non-numeric DURATION, or any value below 1, becomes 30000; for example "0"
		// and "abc" both give 30000, while "5000" is used as is.
		try {
			duration = Integer.parseInt(argRequest.getParams().get("DURATION"));
		}
		catch (NumberFormatException e) {
			duration = 30000;
		}
		
		if ((duration < 1)) {
			duration = 30000;
		}
			
		XenvFrame.showPleaseWait(duration);
		return null;
	}
}
