// Stand-in for the maker's class of this name, which cannot be had: a request for a new client secret (no real identity provider).
package oracle.retail.xstore.auth.idcs.service.sm;

/** Asks for a new client secret; carries nothing here. */
public class RegenerateSecretRequest {
}
