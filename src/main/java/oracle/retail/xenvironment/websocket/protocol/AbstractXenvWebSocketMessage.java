/*
 * A base message that holds only a message ID. The no-arg constructor, which every subclass calls
 * through super(), assigns a random UUID string; the JSON constructor keeps the ID from the
 * payload.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * The Abstract Class of Message
 */
public class AbstractXenvWebSocketMessage implements IXenvWebSocketMessage {

    @JsonProperty("messageID")
    private String _messageID;

    /**
     * Default constructor to allow sub-classes to properly deserialize
     * from JSON.
     */
    public AbstractXenvWebSocketMessage() {
        _messageID = UUID.randomUUID().toString();
    }

    /**
     * Jackson uses this constructor when it decodes this class directly. A payload without
     * messageID leaves the ID null.
     */
    @JsonCreator
    public AbstractXenvWebSocketMessage(@JsonProperty("messageID") String argMessageID) {
        _messageID = argMessageID;
    }

    @Override
    @JsonProperty("messageID")
    public String getMessageID() {
        return _messageID;
    }
}
