// Stand-in for the maker's response class, which cannot be had: holds a newly issued client secret.
package oracle.retail.xstore.auth.idcs.service.sm;

import java.util.Arrays;

/** Holds a client secret until cleared. */
public class RegenerateSecretResponse implements IRegenerateSecretResponse {

  private final char[] _clientSecret;

  public RegenerateSecretResponse(char[] argClientSecret) {
    _clientSecret = argClientSecret.clone();
  }

  @Override
  public char[] getClientSecret() {
    return _clientSecret.clone();
  }

  @Override
  public void clearClientSecret() {
    Arrays.fill(_clientSecret, (char) 0);
  }
}
