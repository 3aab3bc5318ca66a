package oracle.retail.xenvironment.ui.footer;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.infostatus.PosStatusService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Receives footer status requests and pushes them on as action status messages
 * for display in the footer.
 */
public class FooterIndicatorService implements IIpcService {

    private static final Logger LOG = LogManager.getLogger(PosStatusService.class);

    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    /**
     * Handle xenvfooterstatus events and push FooterStatusData
     */
    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        LOG.debug(()-> "FooterIndicatorService: " + argRequest);
        try {
                _dataRegistrationManager.pushData(new FooterStatusData(argRequest));
        } catch (Throwable ex) {
            LOG.catching(ex);
        }
        return null;
    }

}
