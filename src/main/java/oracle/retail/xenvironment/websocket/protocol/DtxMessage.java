/*
 * A message that carries a persistable string plus an optional action name and string parameters.
 * The persistable is kept Base64-encoded inside the object and decoded by its getter. Because
 * serialization goes through the getters, JSON carries the decoded text, and the creator encodes
 * it again on arrival.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import dtv.util.Base64;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DtxMessage extends AbstractXenvWebSocketMessage {
    private String _persistable;
    private String _actionToRun;
    private Map<String, String> _actionParams;

    public DtxMessage(@JsonProperty("persistable") String argPersistable) {
        // This constructor passes a null action and an empty map. The other constructor wraps that
        // map read-only.
        this(argPersistable, null, new HashMap<>());
    }

    @JsonCreator
    public DtxMessage(
        @JsonProperty("persistable") String argPersistable,
        @JsonProperty("actionToRun") String argActionToRun,
        @JsonProperty("actionParams") Map<String, String> argActionParams) {
        super();
        // The string is converted to bytes with the platform default charset. getPersistable
        // decodes with the same default, so text such as "abc" comes back unchanged.
        _persistable = Base64.byteArrayToBase64(argPersistable.getBytes());
        _actionToRun = argActionToRun;
        // The field is a read-only view, not a copy, so later changes to the caller's map still
        // show through.
        _actionParams = Collections.unmodifiableMap(argActionParams);
    }

    public Map<String, String> getActionParams() {
        return Collections.unmodifiableMap(_actionParams);
    }

    public String getActionToRun() {
        return _actionToRun;
    }

    public String getPersistable() {
        return new String(Base64.base64ToByteArray(_persistable));
    }
}
