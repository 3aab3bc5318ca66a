/*
 * Reads a value from the InstallX registry under one configured key and stores it in the local
 * xenvironment properties under another configured key, then reloads those properties. A missing
 * or empty registry value leaves the local properties untouched and still reports success, and so
 * does a registry read that fails.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets a given xenvironment property to the value read in the InstallX registry.
 */
public class ChangeSystemPropertyRegistry extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    /** The name of the system property to set */
    public static final String KEY = "key";
    
    /** The name of the InstallX registry entry */
    public static final String REG_KEY = "registryKey";
    
    @Inject private XenvProperties _xenvironmentProperties;
    
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        String key = this.getKey();
        String value = this.getValueFromRegistry();
        LOG.info("Retrieved [" + key + "] from InstallX registry with value [" + value + "]");
        // Null also covers a failed registry read, because getValueFromRegistry then returns its
        // initial null; an empty string is treated the same, so a blank registry entry never
        // overwrites an existing property.
        if (value != null && !value.isEmpty()) {
            _xenvironmentProperties.setLocalProperty(XenvConfigKey.valueOf(key), value);
            // The reload comes after the write, so it picks up the value just set.
            _xenvironmentProperties.reloadLocalProperties();
            return ActionResult.success("Value successfully updated.");
        }
        return ActionResult.success("Did not need to update local configs because the property was not specified in the InstallX registry.");
    }

    @Override
    protected void validateConfigs() {
    }
    
    private String getKey() {
        return this.config().get(KEY);
    }
    
    private String getRegistryKey() {
        return this.config().get(REG_KEY);
    }

    /**
     * An IOException is logged and swallowed here, so the caller gets null and reports success
     * without updating anything instead of failing the atom.
     */
    private String getValueFromRegistry() {
        String value = null;
        try {
            value = XenvFileUtils.getInstallxRegistryEntry(this.getRegistryKey());
        } catch (IOException ex) {
            LOG.error(ex);
        }
        return value;
    }

}
