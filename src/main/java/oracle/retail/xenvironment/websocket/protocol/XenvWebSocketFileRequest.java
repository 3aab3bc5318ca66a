/*
 * A message that asks for one file named by a string. It repeats the interface's type and
 * unknown-property settings, and its constructor maps the single argument to the JSON property
 * "file".
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.beans.ConstructorProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
public class XenvWebSocketFileRequest extends AbstractXenvWebSocketMessage {
	
	public final String _file;

	@ConstructorProperties({"file"})
	public XenvWebSocketFileRequest(String argFile) {
		super();
		_file = argFile;
	}
}
