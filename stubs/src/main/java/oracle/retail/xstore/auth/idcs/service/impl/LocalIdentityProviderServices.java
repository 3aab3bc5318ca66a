// Stand-in for the maker's identity provider client, which cannot be had: answers locally (no real identity provider).
package oracle.retail.xstore.auth.idcs.service.impl;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import oracle.retail.xstore.auth.idcs.config.IDPServiceProperties;
import oracle.retail.xstore.auth.idcs.service.ConfigurationDiscoveryRequest;
import oracle.retail.xstore.auth.idcs.service.IIdentityProviderServices;
import oracle.retail.xstore.auth.idcs.service.sm.IRegenerateSecretResponse;
import oracle.retail.xstore.auth.idcs.service.sm.RegenerateSecretRequest;
import oracle.retail.xstore.auth.idcs.service.sm.RegenerateSecretResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An identity provider that needs no server: its configuration is the loaded {@link IDPServiceProperties}, and a
 * regenerated secret is 32 random bytes (URL-safe Base64).
 */
public class LocalIdentityProviderServices implements IIdentityProviderServices {

  private static final Logger LOG = LogManager.getLogger();
  private static final SecureRandom RANDOM = new SecureRandom();

  @Override
  public Properties getIDPConfiguration(ConfigurationDiscoveryRequest argRequest) {
    Properties props = IDPServiceProperties.getProperties();
    LOG.info("Identity provider configuration: {} settings", props.size());
    return props;
  }

  @Override
  public IRegenerateSecretResponse regenerateSecret(RegenerateSecretRequest argRequest) {
    byte[] bytes = new byte[32];
    RANDOM.nextBytes(bytes);
    LOG.info("Issued a new client secret");
    return new RegenerateSecretResponse(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).toCharArray());
  }
}
