/*
 * Answers IPC requests with the start/stop menu items from StartStopMenuResource, serialized as a
 * JSON string under htmlResult, which readFromResponse picks up on the requesting side. Any
 * exception while fetching or serializing is logged and reported through fail and a 500 response
 * code instead.
 */
package oracle.retail.xenvironment.ipc;

import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.webui.rest.StartStopMenuResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Returns the start/stop menu items as JSON.
 */
public class AppControlService implements IIpcService {
    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private StartStopMenuResource _startStopMenuResource;

    /**
     * Reads the result string from the given response map, as produced by
     * {@link #invoke(IpcRequest)} on some other server.
     */
    public static String readFromResponse(Map<String, String> argResponseParams) {
        return argResponseParams.get("htmlResult");
    }

    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        final Map<String, String> result = new HashMap<>();

        try {
            final List<StartStopMenuResource.StartStopItem> startstopItems = _startStopMenuResource.getStartStopMenuItems();

            result.put("htmlResult", toJson(startstopItems));
        } catch (Exception ex) {
            LOG.catching(ex);
            result.put("fail", Boolean.TRUE.toString());
            result.put("responseCode", String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR));
        }

        // Outside the try, so contentType is application/json on success and failure alike, while
        // htmlResult is absent on failure.
        result.put("contentType", "application/json");

        return result;
    }

    private String toJson(List<StartStopMenuResource.StartStopItem> argMenuItems) throws IOException {
        // A new mapper with default settings is created per call; the list is written as a JSON
        // array.
        final ObjectMapper mapper = new ObjectMapper();

        // The bytes are buffered in memory and decoded at once; try-with-resources closes the
        // stream afterwards.
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            mapper.writer().writeValue(os, argMenuItems);
            // Jackson writes UTF-8 bytes, so decode them as UTF-8.
            return os.toString("UTF-8");
        }
    }
}
