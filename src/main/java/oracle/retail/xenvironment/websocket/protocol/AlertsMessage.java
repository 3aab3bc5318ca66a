/*
 * A message that names an alert operation and, where needed, the alert it targets. The METHOD_GET
 * and METHOD_DELETE constants give the method values that receivers can compare against getMethod.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * WebSocket Message to trigger getting and deleting Alerts from the Xenvironment Server.
 */
public class AlertsMessage extends AbstractXenvWebSocketMessage {
    public static final String ID_PARAM = "alert_id";
    public static final String METHOD_GET = "get";
    public static final String METHOD_DELETE = "delete";

    private String _alertId;
    private String _method;

    /**
     * The JSON property read here is alertId. This differs from the alert_id key held in ID_PARAM.
     */
    @JsonCreator
    public AlertsMessage(@JsonProperty("method") String argMethod, @JsonProperty("alertId") String argAlertId) {
        super();
        _method = argMethod;
        _alertId = argAlertId;
    }

    public String getAlertId() {
        return _alertId;
    }

    public String getMethod() {
        return _method;
    }
}
