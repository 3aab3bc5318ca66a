/*
 * Turns each incoming IPC request into INIT_DATA initialization data and passes it to the injected
 * data registration manager; no reply parameters are returned.
 */
package oracle.retail.xenvironment.ui.dataregistration;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This service pushes the initialization data received over IPC to the data
 * registration manager.
 */
public class InitService implements IIpcService {
    private static final Logger LOG = LogManager.getLogger(InitService.class);
    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    @Override
    public Map<String, String> invoke(final IpcRequest argRequest) {
        LOG.debug(() -> "Init Service: " + argRequest);
        // Until both main and frame are flagged ready, pushData queues this data instead of
        // broadcasting it.
        _dataRegistrationManager.pushData(new InitializationData(argRequest));
        return null;
    }
}
