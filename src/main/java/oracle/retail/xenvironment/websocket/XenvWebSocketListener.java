/*
 * Base Jetty WebSocketListener used by both the lead's client and the extension's server. On
 * connect it stores the session, raises the text message limits and then calls the subclass hook
 * onWebSocketConnectImpl. Text frames beginning with "ping" or "pong" are handled here. Other text
 * frames go to the package-visible handler, and any reply is sent through the messenger singleton.
 * Errors are only logged, at a level chosen by their type, and binary frames are refused.
 */
package oracle.retail.xenvironment.websocket;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import oracle.retail.xenvironment.websocket.protocol.IXenvWebSocketMessage;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketMessageHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

/**
 * Main entry point for all web socket communication.
 *
 */
public abstract class XenvWebSocketListener implements WebSocketListener {

    private static final Logger LOG = LogManager.getLogger();
    /**
     * Package-visible so subclasses can set it; the lead client sets it in its constructor and the
     * server sets it on connect.
     */
    XenvWebSocketMessageHandler _handler;
    private Session _session;

    /**
     * Any binary frame throws.
     */
    public void onWebSocketBinary (byte[] bytes, int offset, int length) {
        throw new UnsupportedOperationException("Binary data is not supported on this websocket.");
    }

    @Override
    public void onWebSocketConnect (Session session) {
        _session = session;
        // Both limits are 1024000, so text messages up to that size fit the session policy.
        _session.getPolicy().setMaxTextMessageSize(1024000);
        _session.getPolicy().setMaxTextMessageBufferSize(1024000);
        // The hook runs after the session is stored, so getSession() is non-null inside it.
        onWebSocketConnectImpl();
    }

    @Override
    public void onWebSocketError (Throwable t) {

        // Timeouts and I/O errors log a warning, with the stack trace only at debug level; any
        // other Throwable logs at error level with its trace. Nothing here reconnects.
        if (t instanceof TimeoutException) {
            LOG.warn("Web socket timed out and will be re-established.");
            LOG.debug("Exception: ", t);
        } else if (t instanceof IOException) {
            LOG.warn("Websocket Error: " + t.getMessage());
            LOG.debug("Exception: ", t);
        } else {
            LOG.error("Websocket Error: " + t.getMessage(), t);
        }

    }

    /**
     * Method override that responds to text messages. Pings are answered with a pong and pongs
     * are only logged. Any other message is passed to the internal handler, and the handler's
     * response, if any, is sent back down the web socket.
     */
    @Override
    public void onWebSocketText (String argMessage) {
        try {

            // "ping 7" has the five-character prefix "ping " stripped, leaving "7", and the reply
            // is "pong 7".
            if (argMessage.startsWith("ping")) {
                LOG.debug("Received [" + argMessage + "]");
                String pingPrefix = "ping ";
                XenvWebSocketMessenger.getInstance()
                    .sendString("pong " + argMessage.substring(pingPrefix.length()));
            } else if (argMessage.startsWith("pong")) {
                LOG.debug("Received [" + argMessage + "]");
            } else {
                // The handler receives the raw text and the session; a null result means no reply
                // is sent.
                IXenvWebSocketMessage msg =
                    _handler.handleMessage(argMessage, _session);
                if(msg != null) {
                    XenvWebSocketMessenger.getInstance().sendXenvMessage(msg);
                }
            }
        } catch (JsonProcessingException ex) {
            LOG.error("Could not serialize response object.", ex);
        } catch (IOException ex) {
            LOG.error("Could not send response object.", ex);
        }
    }
    
    /**
     * Null until the first onWebSocketConnect.
     */
    Session getSession () {
        return _session;
    }


    abstract void onWebSocketConnectImpl ();


}
