package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/*
 * WebSocket message sent to unregister a register from the Xenvironment Manager 
 * instance to which it is attached.
 */
public class UnregisterMessage extends AbstractXenvWebSocketMessage {
	private Long _registerNumber;

	@JsonCreator
	public UnregisterMessage(@JsonProperty("registerNumber") Long argRegisterNumber) {
		super();
		_registerNumber = argRegisterNumber;
	}

	public Long getRegisterNumber() {
		return _registerNumber;
	}
}
