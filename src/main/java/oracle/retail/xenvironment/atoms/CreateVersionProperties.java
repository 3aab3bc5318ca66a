/*
 * Builds environment version properties from BaseVersion and the configured ts version. The parent
 * writer stores them in version.properties, resolved through toCanonicalFile.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.util.Properties;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.BaseVersion;

public class CreateVersionProperties
    extends AbstractWriteProperties
{
    @Inject
    private XenvConfig _xenvConfig;

    @Override
    protected Properties buildProperties()
    {
        Properties props = new Properties();

        String version = BaseVersion.getBaseVersion();
        String tsVersion = _xenvConfig.getTsVersion();

        props.setProperty("environment.version", version);
        props.setProperty("environment.tsversion", tsVersion);
        // Example: version 1.0 and ts version 2 give env1.0 - ts2.
        props.setProperty("environment.longversion", "env" + version + " - ts" + tsVersion);

        return props;
    }

    @Override
    protected File getFile()
    {
        return XenvFileUtils.toCanonicalFile("version.properties");
    }

    /**
     * Nothing is checked, because no atom config is read.
     */
    @Override
    protected void validateConfigs()
    {
        // NOP

    }
}
