/*
 * A message that asks the server or its handlers for system information. The method string chooses
 * what is requested.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Message to request system information from the xenvironment server / handlers.
 */
public class SystemInformationMessage extends AbstractXenvWebSocketMessage {

	/**
	 * This is the method value that asks for the local register's data.
	 */
	public static final String METHOD_GET_LOCAL_REGISTER_DATA = "getLocalRegisterData";
	
	private String _method;
	
	@JsonCreator
	public SystemInformationMessage(@JsonProperty("method") String argMethod) {
		super();
		_method = argMethod;
	}

	public String getMethod() {
		return _method;
	}
}
