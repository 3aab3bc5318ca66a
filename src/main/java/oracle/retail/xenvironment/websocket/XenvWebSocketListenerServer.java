package oracle.retail.xenvironment.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketMessageHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains the server side code necessary for an xenv extension (temporary store
 * register) to accept a web socket connection from an xenv lead.
 *
 */
public class XenvWebSocketListenerServer extends XenvWebSocketListener {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private RegistrationDataManager _rdm;

    @Inject
    private XenvWebSocketMessageHandler _injectedHandler;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWebSocketClose (int argStatusCode, String argReason) {
        LOG.info("Client closed the connection.  Status [{}] Reason [{}]", argStatusCode, argReason);
    }

    /**
     * Sends the local registration data down the websocket, so the lead knows about it. Also
     * sets the internal message handler.
     */
    @Override
    void onWebSocketConnectImpl () {
        LOG.info("Websocket client connected: " + getSession().getRemoteAddress().getAddress());
        // The client address is logged before this check. A register that is not a temporary store
        // register throws from the connect callback.
        if (!_xenvConfig.isTempStoreRegister()) {
            throw new RuntimeException("This is not a temporary store register!");
        }
        
        // The shared messenger now sends over this session.
        XenvWebSocketMessenger.getInstance().setSession(getSession());
        
        // The handler is assigned only on connect, so the injected one serves every connection
        // this listener accepts.
        _handler = _injectedHandler;

        // Send registration data to the lead.
        try {
            LOG.info("Sending registration data to lead via websocket.");
            ObjectMapper objectMapper = new ObjectMapper();
            // This goes straight to the session, not through the messenger: no message ID, no wait
            // for a response, and the last-sent time is not updated.
            getSession().getRemote().sendString(objectMapper.writeValueAsString(_rdm.getLocalRegisterData()));
        } catch (IOException ex) {
            LOG.error("Could not send registration data", ex);
        }
    }
}
