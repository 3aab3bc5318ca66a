package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.state.SystemState;

/**
 * IPC service to query or set the system store state on a xenv register.
 */
public class StoreStateService
implements IIpcService {

  public static final String GET_CURRENT_STATE_MSG = "getCurrentState";
  public static final String SET_CURRENT_STATE_MSG = "setCurrentState";
  public static final String STORE_STATE_PARAM = "storeState";

  @Inject
  private SystemState _systemState;

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, String> invoke(IpcRequest argRequest) {

    Map<String, String> ret = new HashMap<>();

    // Method names are compared case-sensitively. Any other method leaves the map empty, and so
    // does a successful set.
    if (argRequest.getMethod().equals(GET_CURRENT_STATE_MSG)) {
      // Get the current state
      ret.put(STORE_STATE_PARAM, String.valueOf(_systemState.getCurrentStoreState()));
    }
    else if (argRequest.getMethod().equals(SET_CURRENT_STATE_MSG)) {
      // Set the current state
      _systemState.setCurrentStoreStateNoBroadcast(SystemState.StoreState.valueOf(argRequest.getParams().get(STORE_STATE_PARAM)));
    }

    return ret;
  }
}
