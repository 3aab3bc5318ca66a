/*
 * Asks the lead register's /storestate IPC endpoint for its current store state and stores the
 * result in the local SystemState. Temporary store registers return early, and a missing lead host
 * produces a warning instead of a call.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.IHostConnectInfo;
import dtv.ipc.client.IIPCClient;
import dtv.ipc.client.IPCClientResponse;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.state.SystemState;

/**
 * Retrieves the current store state from the lead register. Temporary store registers are skipped,
 * since the store state is pushed to them.
 */
public class GetStoreStateFromLead extends Atom {

    @Inject
    private IIPCClient _ipcClient;

    @Inject
    private SystemState _systemState;

    @Inject
    private XenvConfig _xenvConfig;

    @Override
    protected ActionResult runAtomImpl() throws Exception {
        if (_xenvConfig.isTempStoreRegister()) {
            return ActionResult.success("This is a temporary store register, store state will be pushed.");
        }

        IHostConnectInfo hostInfo = _xenvConfig.getLeadHostInfo();
        // A null lead host info means no lead is known yet, so the IPC client is never configured
        // or called.
        if (hostInfo == null) {
            return ActionResult.warning(
                    "Unable to get lead register information, initial registration may not have occurred.");
        }
        _ipcClient.setConnectionEndpoint(hostInfo, "/storestate");
        _ipcClient.setMethod("getCurrentState");
        // Full exception logging is turned off for this call; any exception from call() still
        // propagates out of runAtomImpl.
        _ipcClient.setLogFullExceptions(false);

        IPCClientResponse response = _ipcClient.call();
        // The storeState value in the response map must match a StoreState constant name for
        // valueOf to succeed; the parsed state is saved before the success result is built.
        SystemState.StoreState currentStoreState =
                SystemState.StoreState.valueOf(response.getParamMap().get("storeState"));
        _systemState.setCurrentStoreState(currentStoreState);
        return ActionResult.success("Retrieved store state as [" + currentStoreState + "]");
    }

    @Override
    protected void validateConfigs() {


    }

}
