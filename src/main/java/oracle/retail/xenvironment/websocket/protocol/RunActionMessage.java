/*
 * A message that names an action to run, together with its string parameters. It reuses the base
 * class's random message ID.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

/**
 * WebSocket Message to trigger execution of a named action.
 */
public class RunActionMessage extends AbstractXenvWebSocketMessage {

	private String _actionName;
	private Map<String, String> _actionParams;
	
	@JsonCreator
	public RunActionMessage(@JsonProperty("actionName") String argActionName, @JsonProperty("actionParams") Map<String, String> argActionParams) {
		super();
		_actionName = argActionName;
		// The field is a read-only view of the caller's map, not a copy. The getter wraps that
		// view again, so callers can never modify the map through this object.
		_actionParams = Collections.unmodifiableMap(argActionParams);
	}
	
	public String getActionName() {
		return _actionName;
	}
	
	public Map<String, String> getActionParams() {
		return Collections.unmodifiableMap(_actionParams);
	}
}
