/*
 * Changes one local system property for disaster recovery and saves its prior value under the same
 * key prefixed with dr.. It reads the local properties file and refuses to run if the dr. key is
 * already there. Otherwise it stores the old value first and then writes the new one.
 * DrRestoreOriginalSystemProperty uses that saved key to undo the change.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DrChangeSystemPropertyAndStoreOld
    extends Atom
{
    private static final Logger LOG = LogManager.getLogger();

    public static final String VALUE = "value";

    public static final String KEY = "key";

    @Inject
    private XenvProperties _xenvironmentProperties;

    @SuppressWarnings("boxing")
    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {
        String key = getKey();
        String value = getValue();

        LOG.debug(() -> "Key: " + key + " New Value: " + value);

        // The check and the old value both come from this snapshot of the local file, taken before
        // any write.
        PropertiesConfiguration p = _xenvironmentProperties.readLocalProperties();

        // A second run must not overwrite the value saved by the first run, so a saved value,
        // empty or not, stops the change.
        if (p.containsKey("dr." + key))
        {
            return ActionResult.error("The DR key already exists for " + key);
        }

        // The old value comes from the local file only, so a key that is absent there gives
        // getString null. The restore atom deletes the key when the saved value is empty.
        _xenvironmentProperties.setLocalProperty(XenvConfigKey.valueOf("dr." + key), p.getString(key));
        // This write happens after the save, so the prior value is already stored under dr. before
        // it is overwritten.
        _xenvironmentProperties.setLocalProperty(XenvConfigKey.valueOf(key), value);


        return ActionResult.success("Value successfully updated.");

    }

    /**
     * key and value are not asserted, so a missing key reaches the dr. prefixing as whatever get
     * returns.
     */
    @Override
    protected void validateConfigs()
    {
        // NOP

    }

    private String getKey()
    {
        return config().get(KEY);
    }

    private String getValue()
    {
        return config().get(VALUE);
    }
}
