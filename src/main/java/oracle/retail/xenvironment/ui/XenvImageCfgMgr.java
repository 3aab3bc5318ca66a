/*
 * Reads image paths from the property configuration with base name xenv-images, which init loads
 * once in the constructor.
 */
package oracle.retail.xenvironment.ui;

import oracle.retail.xenvironment.ui.config.AbstractPropertyConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;

class XenvImageCfgMgr extends AbstractPropertyConfig {

    private static final org.apache.logging.log4j.Logger LOG = LogManager.getLogger();

    XenvImageCfgMgr() {

        init();
    }

    @Override
    protected String getConfigFileBaseName() {

        return "xenv-images";
    }

    /**
     * A null or empty value logs a warning and returns null instead of an image.
     */
    XenvImage getImage(String argString) {

        String val = getStringVal(argString);
        if (StringUtils.isEmpty(val)) {
            LOG.warn("no value for " + argString);
            return null;
        }
        return new XenvImage(val);
    }

}
