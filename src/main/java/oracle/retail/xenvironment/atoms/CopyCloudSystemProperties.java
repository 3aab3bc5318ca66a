/*
 * Runs the inherited system-properties copy only when the configuration reports a cloud setup;
 * otherwise nothing is copied and the atom still reports success.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;

/**
 * Copy system properties files to another location when configured for cloud.
 */
public class CopyCloudSystemProperties extends CopySystemProperties {

    @Inject private XenvConfig _xenvConfig;

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        if (_xenvConfig.isCloud()) {
            return super.runAtomImpl();
        }
        // A non-cloud setup yields success rather than a warning, so this step counts as passed.
        return ActionResult.success("Not configured for cloud. No properties copied.");
    }

}
