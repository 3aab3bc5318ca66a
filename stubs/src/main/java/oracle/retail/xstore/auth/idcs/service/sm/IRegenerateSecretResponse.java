// Stand-in for the maker's interface of this name, which cannot be had: a newly issued client secret (no real identity provider).
package oracle.retail.xstore.auth.idcs.service.sm;

/** The answer to a {@link RegenerateSecretRequest}. */
public interface IRegenerateSecretResponse {

  char[] getClientSecret();

  /** Overwrites the secret held by this response. */
  void clearClientSecret();
}
