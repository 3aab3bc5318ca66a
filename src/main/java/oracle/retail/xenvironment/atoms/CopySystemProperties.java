/*
 * Gives the inherited system-properties copy its target file, taken from the required file config
 * and canonicalized.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;

import oracle.retail.xenvironment.util.XenvFileUtils;

public class CopySystemProperties extends AbstractCopySystemProperties
{
    public static final String FILE = "file";

    @Override
    protected File getFile()
    {
        return XenvFileUtils.toCanonicalFile(config().get(FILE));
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(FILE);
        // This atom's own key is checked before the parent's validation runs.
        super.validateConfigs();
    }
}
