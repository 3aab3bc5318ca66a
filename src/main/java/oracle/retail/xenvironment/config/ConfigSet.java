package oracle.retail.xenvironment.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

/**
 * A simple, light-weight source for key-value properties derived from a passed map.
 */
public class ConfigSet extends AbstractConfigSet implements Iterable<Map.Entry<String, String>> {

    private static final Logger LOG = LogManager.getLogger(ConfigSet.class);

    private final Map<String, String> _params;

    /**
     * Creates a new instance. The passed map is wrapped in a read-only view.
     *
     * @param argParams
     *            configuration key-value pairs
     */
    public ConfigSet(Map<String, String> argParams) {
        // A view, not a copy: later changes made through argParams by its holder show through,
        // while this class can never modify it.
        _params = Collections.unmodifiableMap(argParams);
    }

    /**
     * Gets all the data in this ConfigSet as a map. Note that this does not do any of the fancy processing (encrypted
     * passwords, arrays, booleans) and such that the regular {@code get} methods do. However, this is of value if you
     * want to iterate over all the settings in a ConfigSet.
     *
     * @return a new map copy of all the config/setting name-value pairs
     */
    public Map<String, String> asMap() {
        // Returns a copy, so callers may change it without affecting this set.
        return new HashMap<>(_params);
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        // remove() on this iterator throws, because the map is a read-only view.
        return _params.entrySet().iterator();
    }

    @Override
    protected String getImpl(String argSetting) {
        String value = _params.get(argSetting);
        // The suppliers defer masking until debug logging is actually enabled.
        LOG.debug("Get setting [{}] -> value [{}]", () -> argSetting, () -> prepForLog(argSetting, value));
        return value;
    }

    /**
     * Order matters: null first, then the encrypted prefix, then any key containing "password"
     * (case-insensitive). This keeps a plaintext password out of the log.
     */
    private String prepForLog(String argSetting, String argValue) {
        if (argValue == null) {
            return "null";
        }
        else if (argValue.startsWith("Pj4+")) {
            // mask all encrypted values
            return "<encrypted>";
        }
        else if (argSetting != null && argSetting.toLowerCase().contains("password")) {
            // mask password settings no matter the value, even if not encrypted
            return "<hidden>";
        }

        return argValue;
    }

}
