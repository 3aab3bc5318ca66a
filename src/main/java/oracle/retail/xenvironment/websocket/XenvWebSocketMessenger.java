package oracle.retail.xenvironment.websocket;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.util.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.retail.xenvironment.websocket.protocol.IXenvWebSocketMessage;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;

/**
 * This singleton class is used for web socket message transmission. It allows for firing off
 * request (via <code>sendXenvMessage</code>) and waiting for a response (via
 * <code>sendXenvMessageAndWait</code>). When a response is received from the client,
 * <code>handleResponse</code> is called to finish the transaction.
 *
 */
public final class XenvWebSocketMessenger {

    private static final Logger LOG = LogManager.getLogger();
    private static final long DEFAULT_RESPONSE_TIMEOUT_SECONDS = 20L;
    /**
     * Created lazily on first use. The one instance holds the single current session for whichever
     * side is running.
     */
    private static XenvWebSocketMessenger INSTANCE;
    private long _lastSentMsgTimestamp;


    /**
     * Returns the singleton instance of this class.
     *
     * @return XenvWebSocketMessenger
     */
    public static synchronized XenvWebSocketMessenger getInstance () {
        if (INSTANCE == null) {
            INSTANCE = new XenvWebSocketMessenger();
        }

        return INSTANCE;
    }

    /**
     * Maps a message ID to the future awaiting its response. Fire-and-forget sends store null
     * under their ID.
     */
    private Map<String, CompletableFuture<XenvWebSocketResponse>> _reqMap
        = Collections.synchronizedMap(new HashMap<>());

    private Session _session;

    private XenvWebSocketMessenger () {
    }

    /**
     * Returns an <code>CompletableFuture<XenvWebSocketResponse></code> object.
     *
     * @param argMsgID String
     * @return CompletableFuture<XenvWebSocketResponse>
     */
    public CompletableFuture<XenvWebSocketResponse> getResponseFuture (String argMsgID) {
        return _reqMap.get(argMsgID);
    }    

    /**
     * Logs the response's result to the application log, and passes it on to an
     * <code>CompletableFuture<XenvWebSocketResponse></code> object.
     *
     * @param argMessage XenvWebSocketResponse
     */
    public void handleResponse (XenvWebSocketResponse argMessage) {
        LOG.info("Received websocket response. " + "Response code [" + argMessage.responseCode
            + "], message [" + argMessage.responseMessage + "]");
        // An ID that was never sent is only logged. An ID from a fire-and-forget send maps to null
        // and is ignored.
        if (!_reqMap.containsKey(argMessage.getMessageID())) {
            LOG.warn("Orphaned response - [" + argMessage.getMessageID() + "]");
        } else {
            CompletableFuture<XenvWebSocketResponse> futureToComplete =
                _reqMap.remove(argMessage.getMessageID());
            if (futureToComplete != null) {
                futureToComplete.complete(argMessage);
            }
        }
    }

    /**
     * Sends a request message to the server. A response is not expected via this method.
     *
     * @param argMessage IXenvWebSocketMessage
     * @return XenvWebSocketResponse
     * @throws IOException
     */
    public XenvWebSocketResponse sendXenvMessage (IXenvWebSocketMessage argMessage) throws IOException {
        // A timeout of 0 means fire-and-forget, and -1 means the 20-second default.
        return sendXenvMessage(argMessage, 0);
    }

    /**
     * Sends a request to the server and waits for a response. The default timeout for waiting for
     * a response from the server is 20 seconds; this value can be changed using
     * <code>sendXenvMessageAndWait</code>.
     *
     * @param argMessage IXenvWebSocketMessage
     * @return XenvWebSocketResponse
     * @throws IOException
     */
    public XenvWebSocketResponse sendXenvMessageAndWait (IXenvWebSocketMessage argMessage) throws IOException {
        return sendXenvMessage(argMessage, -1L);
    }

    /**
     * Sends a request to the server and waits for a response. The length of time for which to wait
     * for a response is a configurable value; it defaults to 20 seconds.
     *
     * @param argMessage IXenvWebSocketMessage
     * @param argTimeoutInSeconds long
     * @return XenvWebSocketResponse
     * @throws IOException
     */
    public XenvWebSocketResponse sendXenvMessageAndWait (IXenvWebSocketMessage argMessage, long argTimeoutInSeconds)
        throws IOException {
        return sendXenvMessage(argMessage, argTimeoutInSeconds);
    }

    long getLastSentMsgTimestamp () {
        return _lastSentMsgTimestamp;
    }

    /**
     * Null or empty strings are dropped. Sends are serialised on this instance, and none of them
     * updates the last-sent time.
     */
    synchronized void sendString (String argString) throws IOException {
        if (argString != null && !StringUtils.isEmpty(argString)) {
            _session.getRemote().sendString(argString);
        }
    }

    synchronized void setSession (Session argSession) {
        // The time is reset so the heartbeat waits a full interval after each new session.
        _lastSentMsgTimestamp = System.currentTimeMillis();
        _session = argSession;
    }

    private XenvWebSocketResponse sendXenvMessage (IXenvWebSocketMessage argMessage, long argTimeout)
        throws IOException {
        // Both checks throw before anything is serialised, sent or recorded.
        if (_session == null || !_session.isOpen()) {
            throw new IOException("Could not send message, websocket is not currently connected.");
        }

        if (argMessage.getMessageID() == null) {
            throw new IllegalStateException("Message ID was null!");
        }

        LOG.info("Sending message of type [" + argMessage.getClass().getSimpleName() + "] with ID ["
            + argMessage.getMessageID() + "] to the other end of the websocket.");
        ObjectMapper objectMapper = new ObjectMapper();
        // NON_ABSENT leaves null and empty Optional properties out of the JSON.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_ABSENT);
        String messageStr = objectMapper.writeValueAsString(argMessage);
        if (argTimeout == 0) {
            sendString(messageStr);
            // The ID is recorded only after a successful send. The SENT reply is built locally,
            // and the last-sent time is not updated on this path.
            _reqMap.put(argMessage.getMessageID(), null);
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.SENT, argMessage.getMessageID(),
                "");
        }

        CompletableFuture<XenvWebSocketResponse> future = new CompletableFuture<>();
        // The future is registered before sending so a fast response can find it.
        _reqMap.put(argMessage.getMessageID(), future);

        sendString(messageStr);

        XenvWebSocketResponse returnedMessage = null;
        try {
            // A value of -1 becomes 20 seconds; any other value is used as seconds.
            returnedMessage = future.get(argTimeout == -1 ? DEFAULT_RESPONSE_TIMEOUT_SECONDS : argTimeout,
                TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // On failure, timeout or interrupt, the method returns null, and callers must allow
            // for that.
            LOG.error("ExecutionException: ", e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("Unable to get response.", e);
        } catch (TimeoutException e) {
            LOG.error("Unable to get response.", e);
        } finally {
            // The entry is removed once the wait ends, so a response arriving after a timeout
            // is treated as orphaned.
            future.cancel(true);
            _reqMap.remove(argMessage.getMessageID());
        }
        // This runs after the wait returns, even when it timed out.
        _lastSentMsgTimestamp = System.currentTimeMillis();
        return returnedMessage;
    }
}
