/*
 * Runs the lead side of the websocket link to an extension store. maintainConnectivity looks up
 * service credentials and keeps one inner listener client, replacing it when the URL or
 * credentials differ. Each inner client owns a CxnMaintainer that builds JettyWSCxn connections
 * through a supplier, retries using the given relegation pauses and records connection failures in
 * the Xcenter event queue. On each connect, the inner client gives its session to the shared
 * messenger singleton, sends the store state and credentials, and schedules a heartbeat on the
 * outer class's single scheduler thread. The end methods stop the maintainer, heartbeat and
 * session, then drop the reference.
 */
package oracle.retail.xenvironment.websocket;

import dtv.data2.access.impl.dtxwebsocket.JettyWSCxn;
import dtv.util.net.cxnmaint.CxnMaintainer;
import dtv.util.net.cxnmaint.ICxn;
import dtv.util.net.cxnmaint.RelegationLevel;
import dtv.util.security.ICredentialProvider;
import dtv.util.security.ICredentialProvider.ServiceCredentials;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.inject.Inject;

import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.websocket.protocol.StoreStateMessage;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketMessageHandler;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;

/**
 * This class contains the client side code necessary for an xenv lead to establish
 * and maintain a web socket connection with an xenv extension.
 *
 */
public class XenvWebSocketClient {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Current inner client; null before the first maintainConnectivity call and after any end
     * call.
     */
    private XenvWebSocketListenerClient _xenvWSClientImpl = null;
    private List<RelegationLevel> _reconnectPauses;

    @Inject
    private XenvWebSocketMessageHandler _handler;

    @Inject
    private ICredentialProvider _credentialProvider;

    @Inject
    private SystemState _systemState;

    @Inject
    private XenvWebSocketUtil _xenvWsUtil;

    @Inject
    private XcenterEventLogMessageFactory _eventLogMessageFactory;

    @Inject
    private XcenterEventQueue _xcenterEventQueue;

    /**
     * One scheduler thread runs the heartbeats for every inner client this instance creates.
     */
    private final ScheduledExecutorService _executor = Executors.newSingleThreadScheduledExecutor();


    public XenvWebSocketClient (List<RelegationLevel> argReconnectPauses) {
        // The list is wrapped as an unmodifiable view, so this class cannot change it, but later
        // changes the caller makes to the backing list remain visible.
        _reconnectPauses = Collections.unmodifiableList(argReconnectPauses);
    }

    /**
     * Causes connectivity to cease. This should not be called in an error
     * handling path, except maybe in a catastrophic (i.e. no possible recovery)
     * situation.
     */
    public synchronized void endConnectivity () {
        endConnectivityBecause("endConnectivity() was called");
    }

    /**
     * Maintains a connection with the web socket server indicated by argUrl.
     *
     * @param argUrl String
     */
    public void maintainConnectivity (String argUrl) {
        String extStoreServiceId = "EXTENSION_STORE_XENV";
        ServiceCredentials creds =
            _credentialProvider.getCredentials(extStoreServiceId);
        // Missing credentials are recorded in the Xcenter event queue, where a failure to persist
        // is only logged, and then a RuntimeException is thrown to the caller; any existing inner
        // client is left untouched.
        if (creds == null) {
            String msg = "Missing service credentials for " + extStoreServiceId
                        + "; cannot establish websocket connection.";
            try {
                _xcenterEventQueue.persistMessage(_eventLogMessageFactory.getNewXcenterEventLogMessage(msg, "dtv.xenvironment.ipcserver"));
            } catch (IOException e) {
                LOG.error("Unable to persist Xcenter event log message.", e);
            }
            throw new RuntimeException(msg);
        }

        // The first call creates a client. A different URL, such as a new assigned host, closes
        // the old client before a new one is built. The same URL with credentials that are not
        // equal by ServiceCredentials.equals also forces a rebuild. Otherwise the call only logs.
        if (_xenvWSClientImpl == null) {
            LOG.info("Websocket URL: " + argUrl);
            _xenvWSClientImpl = new XenvWebSocketListenerClient(argUrl, _reconnectPauses, _handler, creds);
        } else if (!argUrl.equals(_xenvWSClientImpl._url)) {
            endConnectivityBecause("remote url has changed");
            _xenvWSClientImpl = new XenvWebSocketListenerClient(argUrl, _reconnectPauses, _handler, creds);
        } else if (!creds.equals(_xenvWSClientImpl.getCreds())) {
            endConnectivityBecause("credentials changed");
            _xenvWSClientImpl = new XenvWebSocketListenerClient(argUrl, _reconnectPauses, _handler, creds);
        } else {
            LOG.debug("DtxWSClient: already maintaining connectivity to {}", argUrl);
        }
    }

    /**
     * Safe to call repeatedly: once the reference is null, later calls do nothing.
     */
    private synchronized void endConnectivityBecause (String argReason) {
        if (_xenvWSClientImpl != null) {
            LOG.debug("DtxWSClient disconnecting because: {}", argReason);
            // The old client is closed before its reference is cleared, so its maintainer stops
            // before a replacement starts.
            _xenvWSClientImpl.close();
            _xenvWSClientImpl = null;
        }
    }
    
    /**
     * The concrete web socket client implementation.
     *
     */
    public class XenvWebSocketListenerClient extends XenvWebSocketListener {

        /**
         * Package-visible so the outer class can compare it with a newly requested URL.
         */
        final String _url;
        private CxnMaintainer _wsCxnMaintainer;
        /** heartbeat interval.  heartbeat will not be sent if there's data traffic in the connection */
        private static final long HEARTBEAT_INTERVAL_MILLIS = 60000;
        /**
         * Handle to the scheduled heartbeat; it is replaced on every connect.
         */
        private ScheduledFuture<?> _heartBeater;
        /**
         * Counts pings across reconnects of this client, so numbering continues rather than
         * restarting.
         */
        private int _hbCount;
        private ServiceCredentials _creds;

        public XenvWebSocketListenerClient (String argUrl, List<RelegationLevel> argReconnectPauses,
                                 XenvWebSocketMessageHandler argHandler, ServiceCredentials argCreds) {
            _url = argUrl;
            _creds = argCreds;

            // The maintainer calls this supplier whenever it needs a connection. Each call builds
            // a new JettyWSCxn with this listener as its socket handler, no extra headers, the
            // current _creds and a 10-second connect timeout.
            Supplier<ICxn> wsCxnSupplier = () -> {
                LOG.debug("Supplying new web socket connection.");
                LOG.info("Websocket URL: " + argUrl);
                Map<String, String> reqHdrs = new HashMap<>();
                int cxnTimeoutSecs = 10;
                return new JettyWSCxn(argUrl, this, reqHdrs, _creds, cxnTimeoutSecs);
            };
            // Sets the inherited handler that onWebSocketText dispatches to; the server subclass
            // sets it in its connect hook instead.
            _handler = argHandler;
            // The maintainer reports the connection state here; only a down state (false) produces
            // an event log entry.
            Consumer<Boolean> connectionDownReporter = (Boolean connectionUp) -> {
                if (!connectionUp) {
                    try {
                        _xcenterEventQueue.persistMessage(_eventLogMessageFactory.getNewXcenterEventLogMessage("Xenvironment websocket connection failed.", "dtv.xenvironment.ipcserver"));
                    } catch (IOException e) {
                        LOG.warn("Unable to persist Xcenter event log message - Xcenter may not be notified of the websocket failure.", e);
                    }
                }
            };
            _wsCxnMaintainer = new CxnMaintainer(wsCxnSupplier, argReconnectPauses, connectionDownReporter);
            // Starting in the constructor means that creating a client begins connecting
            // immediately.
            _wsCxnMaintainer.start();
        }

        ServiceCredentials getCreds () {
            return _creds;
        }

        @Override
        public void onWebSocketClose (int statusCode, String reason) {
            LOG.info("Websocket has been closed.  Status code [" + statusCode + "], reason [" + reason + "]");
            // Closes are handed to the maintainer, which owns reconnection using the pause list.
            _wsCxnMaintainer.onConnectionClose();
        }

        public void setWsCxnMaintainer (CxnMaintainer argWsCxnMaintainer) {
            _wsCxnMaintainer = argWsCxnMaintainer;
        }

        /**
         * Stops the maintainer, then cancels the heartbeat, then closes the session with 4001, a
         * code in the application-defined range 4000–4999 of the WebSocket standard.
         */
        void close () {
            _wsCxnMaintainer.stop();
            if (_heartBeater != null) {
                _heartBeater.cancel(true);
            }
            Session s = getSession();
            if (s != null) {
                s.close(4001, "XenvWSClient closing");
            }
        }

        @Override
        void onWebSocketConnectImpl () {
            LOG.info("Web socket is now connected.");

            // The messenger is a singleton, so the newest connected session becomes the target of
            // every send. setSession also resets the last-sent timestamp, which delays the first
            // heartbeat by a full interval.
            XenvWebSocketMessenger.getInstance().setSession(getSession());

            try {
                // Each send has its own try, so a failure to send the store state still lets the
                // credentials and the heartbeat go out.
                XenvWebSocketMessenger.getInstance().sendXenvMessage(new StoreStateMessage(_systemState.getCurrentStoreState()));
            } catch (IOException ex) {
                LOG.error("Unable to send current system state!", ex);
            }

            try {
                _xenvWsUtil.sendServiceCredentials();
            } catch (IOException ex) {
                LOG.error("Unable to send current IDCS credentials.");
            }

            // A reconnect cancels the previous heartbeat, so only one heartbeat runs per client.
            if(_heartBeater != null) {
                _heartBeater.cancel(true);
            }
            
            // The heartbeat runs 60 s after connect and then 60 s after each run ends. It pings
            // only when 60 s or more have passed since the messenger's timestamp: with the last
            // send at t=0, a tick at t=60000 sends a ping. That timestamp is updated by setSession
            // and by the waiting send path, not by sendString.
            _heartBeater = _executor
                .scheduleWithFixedDelay(() -> {
                    // heartbeat will not be sent if there's data traffic in the connection.
                    // so checking if heartbeat should be sent first...
                    if (System.currentTimeMillis() - XenvWebSocketMessenger
                        .getInstance().getLastSentMsgTimestamp() >= HEARTBEAT_INTERVAL_MILLIS) {
                        // ...then sending the hb.
                        try {
                            // Pre-increment makes the first ping "ping 1"; the other end answers
                            // "pong 1" through onWebSocketText.
                            XenvWebSocketMessenger.getInstance()
                                .sendString("ping " + ++_hbCount);
                            LOG.debug("Sent [ping " + _hbCount + "]");
                        } catch (IOException e) {
                            LOG.error("Unable to send websocket ping!", e);
                        }
                    }
                }, HEARTBEAT_INTERVAL_MILLIS, HEARTBEAT_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

}
