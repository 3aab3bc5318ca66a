/*
 * When the install is not yet set up for cloud, copies pending service credential properties from
 * the enrollment helper into Xenvironment's local properties, together with a derived config path
 * value. Only STRING-typed properties are used. Their codes are lower-cased, except that
 * "idp.connectionurl" is restored to "idp.connectionURL", and seeing it means an identity provider
 * URL is present. The config path is ":idcs:cloud" when an xcenter.host value was also supplied,
 * ":idcs" without it, and empty when there is no identity provider URL. A cloud path also writes a
 * null polling upload URL, and the atom reports success only when the write reports a change.
 */
package oracle.retail.xenvironment.atoms;

import dtv.data2.access.IDataProperty;
import dtv.xst.dao.sec.IServiceCredentialProperty;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.config.XenvStringConfigKey;
import oracle.retail.xenvironment.xcenter.cloud.EnrollStoreServiceHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Task to determine/set cloud/IDCS configuration for other applications' configuration.
 */
public class MigrateToCloudIf extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Property name whose presence among the collected values turns the ":idcs" path into
     * ":idcs:cloud".
     */
    private static final String XCENTER_HOST = "xcenter.host";

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private XenvProperties _xenvironmentProperties;

    @Inject
    private EnrollStoreServiceHelper _enrollHelper;

    /**
     * Atom setting naming which local property receives the computed config path; the constant
     * below is used when the setting is absent.
     */
    private static final String CONFIG_PATH_CONFIG = "config_path_config";
    private static final String CONFIG_PATH_CONFIG_DEFAULT = "xstore.config.path.global.extensions";

    @Override
    protected void validateConfigs() {
        // no validation required
    }

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // Returns before any reads or writes, so an install that is already migrated is left as it
        // is.
        if (_xenvConfig.isCloud()) {
            return ActionResult.bypass("Already configured for IDCS/cloud.");
        }

        List<IServiceCredentialProperty> foundPropertyList = _enrollHelper.getServiceCredentialProperties();
        if (foundPropertyList.isEmpty()) {
            return ActionResult.bypass("No pending cloud configuration.");
        }
        boolean hasIdpConnectionUrl = false;
        Map<XenvConfigKey<?>, String> values = new HashMap<>();
        for (IServiceCredentialProperty prop : foundPropertyList) {
            // Non-string properties are skipped with a warning, because only string values are
            // copied.
            if (!IDataProperty.PropertyType.STRING.name().equals(prop.getType())) {
                LOG.warn("Unexpected property type {} on {}", prop.getType(), prop);
                continue;
            }
            // A null code becomes an empty name instead of throwing. Lower-casing makes every
            // casing of a code map to the same key.
            String realPropertyName = prop.getPropertyCode() != null ? prop.getPropertyCode().toLowerCase() : "";
            // Only this key gets its mixed case back; every other key is stored lower-case.
            if (realPropertyName.equals("idp.connectionurl")) {
                realPropertyName = "idp.connectionURL";
                hasIdpConnectionUrl = true;
            }
            // If two properties share a code, the later one in the list overwrites the earlier
            // value.
            values.put(XenvConfigKey.valueOf(realPropertyName), prop.getStringValue());
        }
        String cloudConfigPath = "";
        if (hasIdpConnectionUrl) {
            // Example: properties idp.connectionURL and xcenter.host give ":idcs:cloud";
            // idp.connectionURL alone gives ":idcs".
            cloudConfigPath = values.containsKey(new XenvStringConfigKey(XCENTER_HOST)) ? ":idcs:cloud" : ":idcs";
        }
        LOG.info("Cloud config path is [" + cloudConfigPath + "]");
        // Written even when empty, so a run with no identity provider URL still stores an empty
        // config path.
        values.put(XenvConfigKey.valueOf(getConfigPathConfig()), cloudConfigPath);
        // True only in the xcenter.host case, because ":idcs" does not contain ":cloud".
        if (cloudConfigPath.contains(":cloud")) {
            LOG.info("Config path contains :cloud, nulling " + XenvConfigKey.XENVIRONMENT_POLLING_UPLOAD_URL.getName());
            values.put(XenvConfigKey.XENVIRONMENT_POLLING_UPLOAD_URL, null);
        }

        // A false return from the write means nothing changed, and that is reported as a bypass,
        // not as a failure.
        return _xenvironmentProperties.setLocalProperties(values)
                ? ActionResult.success("Updated Xenvironment's local.properties.")
                : ActionResult.bypass("No changes needed.");
    }

    private String getConfigPathConfig() {
        return config().get(CONFIG_PATH_CONFIG, () -> CONFIG_PATH_CONFIG_DEFAULT);
    }
}
