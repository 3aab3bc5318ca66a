/*
 * Fetches the identity provider's configuration at bootstrap when an IIdentityProviderServices
 * bean is configured; without one it only logs at debug level. The bean is marked optional.
 */
package oracle.retail.xenvironment.init;

import dtv.util.ResourceUtils;

import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xstore.auth.idcs.config.IDPServiceProperties;
import oracle.retail.xstore.auth.idcs.service.ConfigurationDiscoveryRequest;
import oracle.retail.xstore.auth.idcs.service.IIdentityProviderServices;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RetrieveIDPConfigurationInitBean implements IXenvInitBean {
    private static final Logger LOG = LogManager.getLogger();
    @Inject
    private Optional<IIdentityProviderServices> _idpServices;

    @Override
    public void invoke() {
        if (_idpServices.isPresent()) {
            // loadIDPProperties always returns true, so this branch always runs once the bean is
            // present.
            if (loadIDPProperties()) {
                try {
                    // The properties are loaded first; any failure in discovery is logged and
                    // swallowed, so startup continues.
                    _idpServices.get().getIDPConfiguration(new ConfigurationDiscoveryRequest());
                } catch (Exception ex) {
                    LOG.catching(ex);
                }
            }
        } else {
            LOG.debug("Implementation Bean for {} not configured", IIdentityProviderServices.class.getName());
        }
    }

    @Override
    public boolean isOptional() {
        return true;
    }

    private boolean loadIDPProperties() {
        // Hands the idp properties resource to IDPServiceProperties.load.
        IDPServiceProperties.load(ResourceUtils.getProperties("idp"));
        return true;
    }
}
