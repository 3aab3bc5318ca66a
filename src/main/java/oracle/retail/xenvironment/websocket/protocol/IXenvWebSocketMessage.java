/*
 * The root type of the protocol messages. JSON names the concrete class in an "@class" property,
 * and unknown properties are ignored when decoding.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public interface IXenvWebSocketMessage {
	
	String getMessageID();

}
