// Stand-in for the maker's class of this name, which cannot be had: a request for the identity provider's configuration (no real identity provider).
package oracle.retail.xstore.auth.idcs.service;

/** Asks the identity provider for its configuration; carries nothing here. */
public class ConfigurationDiscoveryRequest {
}
