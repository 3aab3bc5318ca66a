/*
 * Wraps a map from register number to SystemInformation so that a whole set of registrations can
 * be read and written as one JSON document. read, write, fromIpc and forIpc all take their mapper
 * from SystemInformation.newObjectMapper. The IPC pair mirrors SystemInformation: forIpc produces
 * compact Base64-encoded JSON, and fromIpc accepts that or plain UTF-8 JSON. toJson builds a
 * separate hand-assembled text form from each entry's toString.
 */
package oracle.retail.xenvironment.registration;

import com.fasterxml.jackson.databind.SerializationFeature;

import dtv.util.Base64;
import dtv.util.json.JSONHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * POJO used for marshaling a map of SystemInformation keyed by register number.
 */
public class SystemInformationMap implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Returns the SystemInformation map read from the provided JSON.
     * 
     * @param argJson JSON
     * @return map of SystemInformation
     */
    public static Map<Long, SystemInformation> fromJson(String argJson) {
        // Unlike the other readers here, goes through the shared JSON helper rather than
        // newObjectMapper.
        return JSONHelper.unmarshal(argJson, SystemInformationMap.class).getMap();
    }

    /**
     * Returns the SystemInformation map read from the provided Base64-encoded or plain JSON.
     * 
     * @param argData JSON
     * @return map of SystemInformation
     * @throws IOException to indicate json processing issue
     */
    static Map<Long, SystemInformation> fromIpc(String argData) throws IOException {
        // Input that passes the Base64 check is decoded first, and anything else is read as UTF-8
        // JSON text.
        final byte[] deserialized = (Base64.isBase64(argData)) ? Base64.base64ToByteArray(argData)
                : argData.getBytes(StandardCharsets.UTF_8);
        return read(new ByteArrayInputStream(deserialized));
    }

    static Map<Long, SystemInformation> read(InputStream argSource) throws IOException {
        // Reads the wrapper with the shared date and indentation settings, then unwraps it to the
        // bare map.
        return SystemInformation.newObjectMapper().readValue(argSource, SystemInformationMap.class).getMap();
    }

    static void write(OutputStream argDestination, Map<Long, SystemInformation> argMap) throws IOException {
        // Wraps the caller's map without copying it, only so that it can be written.
        writeJson(new SystemInformationMap(argMap), argDestination);
    }

    private static void writeJson(SystemInformationMap argSystemInformation, OutputStream argOutput)
            throws IOException {
        SystemInformation.newObjectMapper().writeValue(argOutput, argSystemInformation);
    }

    /**
     * Jackson reaches this through getMap and setMap, so the JSON has a single "map" property
     * whose entries are keyed by the register number written as text.
     */
    private Map<Long, SystemInformation> _systemInformationMap = new HashMap<>();

    /**
     * Constructor.
     */
    public SystemInformationMap() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param argMap map
     */
    public SystemInformationMap(Map<Long, SystemInformation> argMap) {
        super();
        // Keeps the caller's map itself, so later changes to it show through here; a null map is
        // stored as given.
        _systemInformationMap = argMap;
    }

    public Map<Long, SystemInformation> getMap() {
        return _systemInformationMap;
    }

    public void setMap(Map<Long, SystemInformation> argMap) {
        _systemInformationMap = argMap;
    }

    @Override
    public String toString() {
        String result = null;
        try (final ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            writeJson(this, os);
            result = new String(os.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // Falls back to the default object text on a write failure, so toString never throws
            // IOException.
            result = super.toString();
        }
        return result;
    }

    String forIpc() throws IOException {
        return Base64.byteArrayToBase64(SystemInformation.newObjectMapper().disable(SerializationFeature.INDENT_OUTPUT).writer().writeValueAsBytes(this));
    }

    String toJson() {
        // An empty map returns "{}" at once, which keeps the loop below free of an empty check.
        Iterator<Map.Entry<Long, SystemInformation>> i = _systemInformationMap.entrySet().iterator();
        if (!i.hasNext()) {
            return "{}";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (;;) {
            Map.Entry<Long, SystemInformation> e = i.next();
            Long key = e.getKey();
            SystemInformation value = e.getValue();
            // Each key is quoted and each value is the indented JSON from
            // SystemInformation.toString. For example, a single entry for register 5 gives
            // {"5":{...}}; entries are separated by ", " and follow the map's iteration order.
            sb.append('"');
            sb.append(key);
            sb.append('"');
            sb.append(':');
            sb.append(value);
            if (!i.hasNext()) {
                return sb.append('}').toString();
            }
            sb.append(',').append(' ');
        }
    }
}
