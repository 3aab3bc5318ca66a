package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines a response to a message sent from the client.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public class XenvWebSocketResponse extends AbstractXenvWebSocketMessage
{
    /**
     * The response code.
     */
    public enum XenvWsResponseCode {
        /**
         * The operation succeeded.
         */
        OK, 
        /**
         * When asking a client to execute a task, this tells us it is executing, but isn't complete.
         */
        SENT, 
        /**
         * The operation failed.
         */
        ERROR
    };

    public final XenvWsResponseCode responseCode;
    public final String responseMessage;
    @JsonProperty("responseData")
    public final Map<String, String> _responseData;

    /**
     * Creates the response message without data.
     *
     * @param argResponseCode the response code from executing an operation.
     * @param argUUID the message this is a response to.
     * @param argResponseMessage an optional response message.
     */
    public XenvWebSocketResponse(@JsonProperty("responseCode") final XenvWsResponseCode argResponseCode,
            @JsonProperty("messageID") final String argUUID,
            @JsonProperty("responseMessage") final String argResponseMessage)
    {
        this(argResponseCode, argUUID, argResponseMessage, new HashMap<String, String>());
    }
    /**
     * Creates the response message with data.
     *
     * @param argResponseCode the response code from executing an operation.
     * @param argUUID the message this is a response to.
     * @param argResponseMessage an optional response message.
     * @param argResponseData Response data
     */
    @JsonCreator
    public XenvWebSocketResponse(@JsonProperty("responseCode") final XenvWsResponseCode argResponseCode,
            @JsonProperty("messageID") final String argUUID,
            @JsonProperty("responseMessage") final String argResponseMessage,
            @JsonProperty("responseData") final Map<String, String> argResponseData)
    {
        super(argUUID);

        this.responseCode = argResponseCode;
        this.responseMessage = argResponseMessage;
        this._responseData = Collections.unmodifiableMap(argResponseData);
    }
    
    /**
     * Get the response data map, return unmodifiable map
     * @return the response data
     */
    @JsonProperty("responseData")
    public Map<String, String> getResponseData()
    {
        return Collections.unmodifiableMap(_responseData);
    }
}
