/*
 * Returns a JSON listing of the marker directory and parses such listings back. invoke builds a
 * FileInfo for the directory with the filter f.isFile() and the argument 1. It writes that
 * FileInfo as UTF-8 JSON under "htmlResult" with an application/json content type. On any
 * exception it returns "fail" and a 500 response code instead. readFromResponse reads the same
 * "htmlResult" key from a response map and gives an empty Optional when the key is missing or the
 * JSON cannot be parsed.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.FileInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarkerService implements IIpcService {

    private static final Logger LOG = LogManager.getLogger();
    @Inject
    private XenvConfig _xenvConfig;

    public static Optional<FileInfo> readFromResponse(Map<String, String> argResponseParams) {
        String json = argResponseParams.get("htmlResult");
        if (json == null) {
            LOG.warn("no JSON found in params:" + argResponseParams);
            return Optional.empty();
        } else {
            return parse(json);
        }
    }

    static Optional<FileInfo> parse(String argJson) {
        try {
            return Optional.of(FileInfo.readJson(new ByteArrayInputStream(argJson.getBytes(StandardCharsets.UTF_8))));
        } catch (RuntimeException | IOException ex) {
            LOG.catching(ex);
            return Optional.empty();
        }
    }

    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        Map<String, String> result = new HashMap<>();
        try {
            File markerDirectory = _xenvConfig.getMarkerDirectory();
            FileInfo files = FileInfo.forDirectory(markerDirectory, markerDirectory.getName(), f -> f.isFile(), 1);
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                FileInfo.writeJson(files, os);
                result.put("htmlResult", os.toString(StandardCharsets.UTF_8.name()));
                result.put("contentType", "application/json");
            }
        } catch (Exception ex) {
            LOG.catching(ex);
            result.put("fail", Boolean.TRUE.toString());
            result.put("responseCode", String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR));
        }

        return result;
    }

}
