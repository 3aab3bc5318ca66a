/*
 * Creates every directory named by an RSS category setting in the injected properties. It scans
 * all property names and picks those starting with rss.category. and ending with directory. Each
 * picked path is created together with any missing parents, and paths that already exist are only
 * logged.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateUpdateDirectories
    extends Atom
{
    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private XenvProperties _properties;

    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {

        LOG.debug("Parsing RSS configs for update directories...");
        for (XenvConfigKey<?> key : _properties.getPropertyNames())
        {
            // Example: rss.category.config.directory matches and rss.category.name does not. The
            // suffix test has no dot, so a name ending in subdirectory also matches.
            if (key.getName().startsWith("rss.category.") && key.getName().endsWith("directory"))
            {
                String directoryName = _properties.get(key.getName());
                // Files.exists is also true for a regular file, so a file at that path is treated
                // as existing and skipped.
                if (!Files.exists(Paths.get(directoryName)))
                {
                    LOG.info(() -> "Creating update directory: " + directoryName);
                    Files.createDirectories(Paths.get(directoryName));
                }
                else
                {
                    LOG.debug(() -> "Directory already exists: " + directoryName);
                }
            }
        }

        // Success is returned even when no property matched.
        return ActionResult.success("Created update directories.");
    }

    @Override
    protected void validateConfigs()
    {}

}
