/*
 * Relays store-state changes from this register to others. Once init subscribes the handler to the
 * systemState descriptor, each store-state-change event takes one of three paths. On a temporary
 * store register it is sent to the lead over the websocket. Otherwise, if its payload asks for a
 * broadcast, it is pushed to every active register except the local one. Any other store-state
 * change is only logged. The four injected collaborators must be in place before init is called or
 * before an event arrives.
 */
package oracle.retail.xenvironment.state;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.IEventAware;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.client.IIPCClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.StoreStateMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StoreStateNotifier {
    private static final Logger LOG = LogManager.getLogger(StoreStateNotifier.class);

    @Inject
    private IIPCClient _ipcClient;

    @Inject
    private EventManager _eventManager;

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Every exception is caught and logged, so a failed forward never propagates out of the
     * handler. The name check skips register-state events, which share the same descriptor.
     */
    private final IEventAware _eventHandler = new EventHandler() {
        @Override
        protected void handle(Event event) {
            try {
                if (event.getName().equals(SystemState.STORE_STATE_CHANGE)) {
                    SystemState.StoreStateEventPayload payload =
                            (SystemState.StoreStateEventPayload) event.getPayload();

                    // A temporary store register forwards to the lead even when the payload's
                    // broadcast flag is false.
                    if (_xenvConfig.isTempStoreRegister()) {
                        LOG.info("Detected store state change, forwarding to the lead via websocket.");
                        XenvWebSocketMessenger.getInstance().sendXenvMessage(new StoreStateMessage(payload.storeState));
                    } else if (payload.broadcast) {
                        LOG.info("Detected store state change, forwarding to all other registers.");
                        sendStoreStateToAllRegisters(payload.storeState);
                    } else {
                        LOG.debug("Detected store state change but no broadcast was requested.");
                    }
                }
            } catch (Exception e) {
                LOG.catching(e);
            }
        }
    };

    /**
     * Subscribes the handler to the descriptor that SystemState posts under; no change is relayed
     * before this call.
     */
    public void init() {
        _eventManager.registerEventHandler(_eventHandler, new EventDescriptor(
                SystemState.EVENT_DESCRIPTOR));
    }

    private void sendStoreStateToAllRegisters(SystemState.StoreState argStoreState) throws Exception {
        // The method reference adapts the filtered result into an Iterable through its iterator
        // method, so the for-each loop can walk it once. Inactive registers and the local one are
        // left out.
        Iterable<SystemInformation> sis = _registrationDataManager.getData(
                RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE,
                RegistrationDataManager.RegisterFilter.EXCLUDE_LOCAL
        )::iterator;

        for (SystemInformation sysInfo : sis) {
            LOG.info("Sending store state update to register [{}] at [{}]",
                    sysInfo.getRegNum(),
                    sysInfo.getDescription());

            // Extension store servers get the message through the websocket messenger instead of
            // IPC; an IOException is logged and the loop moves on.
            if (sysInfo.isExtensionStoreServer()) {
                try {
                    XenvWebSocketMessenger.getInstance().sendXenvMessage(new StoreStateMessage(argStoreState));
                } catch (IOException e) {
                    LOG.warn("Store state update to register [{}] failed", sysInfo.getRegNum(), e);
                }
            } else {
                // One shared IPC client is re-pointed and re-parameterized for each register
                // before call(), so every setter must run again on each pass. The state travels as
                // its enum text, for example STORE_OPEN.
                IHostConnectInfo hostInfo = sysInfo.asEngineConnectInfo();
                _ipcClient.setConnectionEndpoint(hostInfo, "/storestate");
                _ipcClient.setMethod("setCurrentState");
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("storeState", String.valueOf(argStoreState));
                _ipcClient.setParameterMap(paramMap);
                _ipcClient.setLogFullExceptions(false);

                // A failed call is logged with the register number and does not stop updates to
                // the remaining registers.
                try {
                    _ipcClient.call();
                } catch (Exception e) {
                    LOG.warn("Store state update to register [{}] failed", sysInfo.getRegNum(), e);
                }
            }
        }
    }
}
