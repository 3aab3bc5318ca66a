/*
 * Points the inherited system-properties copy at the xservices properties file from the file
 * utilities, with no config keys of its own.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.util.XenvFileUtils;

public class CopySystemPropertiesToXservicesProperties extends AbstractCopySystemProperties
{

    @Override
    protected File getFile()
        throws IOException
    {
        return XenvFileUtils.getXservicesPropertiesFile();
    }

}
