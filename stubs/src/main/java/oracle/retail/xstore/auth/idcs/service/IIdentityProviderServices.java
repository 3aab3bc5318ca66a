// Stand-in for the maker's interface of this name, which cannot be had: the identity provider's services (no real identity provider).
package oracle.retail.xstore.auth.idcs.service;

import java.util.Properties;

import oracle.retail.xstore.auth.idcs.service.sm.IRegenerateSecretResponse;
import oracle.retail.xstore.auth.idcs.service.sm.RegenerateSecretRequest;

/** Services of the identity provider (IDCS). */
public interface IIdentityProviderServices {

  /** @return the identity provider's configuration */
  Properties getIDPConfiguration(ConfigurationDiscoveryRequest argRequest);

  /** @return a new client secret for this store's client */
  IRegenerateSecretResponse regenerateSecret(RegenerateSecretRequest argRequest);
}
