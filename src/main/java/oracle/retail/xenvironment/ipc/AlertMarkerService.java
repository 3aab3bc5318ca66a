/*
 * Handles IPC requests for alerts: the delete method erases the marker of the alert whose id
 * arrives in the alert_id parameter and answers "success", while get or any other named method
 * returns the alerts as JSON from Alerts. Results go into a string map under htmlResult, which
 * readFromResponse reads on the calling side; an IOException instead sets fail and a 500 response
 * code.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.webui.Alerts;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Returns the alerts as JSON or deletes the marker of an alert.
 */
public class AlertMarkerService implements IIpcService {
    private static final Logger LOG = LogManager.getLogger();

    public static final String ID_PARAM = "alert_id";
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_GET = "get";

    @Inject private Alerts _alerts;
    @Inject private MarkerHelper _markerHelper;

    /**
     * Reads the result string from the given response map, as produced by
     * {@link #invoke(IpcRequest)} on some other server.
     */
    public static String readFromResponse(Map<String, String> argResponseParams) {
        return argResponseParams.get("htmlResult");
    }

    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        Map<String, String> result = new HashMap<>();

        String method = argRequest.getMethod();
        try {
            // A null method skips both branches, so the map then carries only contentType.
            if (method != null) {
                switch (method) {
                    case METHOD_DELETE:
                        _markerHelper.eraseMarker(argRequest.getParams().get(ID_PARAM));
                        result.put("htmlResult", "success");
                        break;
                    case METHOD_GET:
                    // Unknown methods fall through to get, returning the alerts JSON rather than
                    // an error.
                    default:
                        result.put("htmlResult", _alerts.getAlertJson(true));
                        break;
                }
            }
            // Placed after the switch inside the try, so a request that throws IOException gets no
            // contentType.
            result.put("contentType", "application/json");
        } catch (IOException ex) {
            LOG.catching(ex);
            result.put("fail", Boolean.TRUE.toString());
            result.put("responseCode", String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR));
        }
        return result;
    }
}
