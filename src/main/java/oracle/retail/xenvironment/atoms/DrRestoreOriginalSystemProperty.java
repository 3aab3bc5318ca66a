/*
 * Reverses DrChangeSystemPropertyAndStoreOld for one key, using values from the local properties
 * file. If the saved dr. key is present, it restores that value, or deletes the key when the saved
 * value is empty. Then it deletes the dr. key in every case.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DrRestoreOriginalSystemProperty
    extends Atom
{
    private static final Logger LOG = LogManager.getLogger();

    public static final String KEY = "key";

    @Inject
    private XenvProperties _xenvironmentProperties;

    @SuppressWarnings("boxing")
    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {
        LOG.debug(() -> "Key: " + getKey());

        // The branch is chosen from this snapshot, which is read before any of the writes below.
        PropertiesConfiguration p = _xenvironmentProperties.readLocalProperties();

        // If DR KEY exists
        if (p.containsKey("dr." + getKey()))
        {
            // If DR key value is empty
            if (ObjectUtils.isEmpty(p.getProperty("dr." + getKey())))
            {
                // Remove the local property
                _xenvironmentProperties.deleteLocalProperty(XenvConfigKey.valueOf(getKey()));
            }
            else
            {
                // Restore the stored original value
                _xenvironmentProperties.setLocalProperty(XenvConfigKey.valueOf(getKey()), p.getString("dr." + getKey()));
            }
        }

        // Runs whether or not the dr. key existed, so a second restore succeeds without touching
        // the key itself.
        _xenvironmentProperties.deleteLocalProperty(XenvConfigKey.valueOf("dr." + getKey()));

        return ActionResult.success("Value successfully updated.");
    }

    /**
     * key is not asserted here.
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
}
