/*
 * Receives a register status IPC request, turns its parameters into a RegistersStatusListData
 * through RegistersStatusData.parse and pushes that to the data registration manager, returning no
 * result map.
 */
package oracle.retail.xenvironment.ui.infostatus.regstat;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class RegistersStatusService.
 */
public class RegistersStatusService
        implements IIpcService
{

    /** The Constant LOG. */
    private static final Logger LOG = LogManager.getLogger(RegistersStatusService.class);

    /** The data registration manager. */
    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> invoke(IpcRequest argRequest)
    {

        LOG.debug(() -> "Received register list: " + argRequest);

        // parse groups keys such as "Register_0_Hostname" by their "Register_0" prefix into one
        // entry per register, skipping the "methodName" parameter.
        _dataRegistrationManager.pushData(RegistersStatusData.parse(argRequest));

        return null;
    }
}
