/*
 * A message that carries one store state value. Jackson serializes the public final field directly
 * under the name storeState.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.retail.xenvironment.state.SystemState;

/**
 * WebSocket message encapsulating the current state of the Store.
 */
public class StoreStateMessage extends AbstractXenvWebSocketMessage {

	public final SystemState.StoreState storeState;

	@JsonCreator
	public StoreStateMessage(
			@JsonProperty("storeState") SystemState.StoreState argStoreState) {
		super();
		storeState = argStoreState;
	}
}
