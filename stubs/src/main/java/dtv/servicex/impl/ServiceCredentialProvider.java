// Stand-in for the maker's class of this name, which cannot be had: reads service credentials (e.g. IDCS) from
// the store database.
package dtv.servicex.impl;

import dtv.data2.access.DataFactory;
import dtv.data2.access.QueryKey;
import dtv.util.crypto.DtvDecrypter;
import dtv.util.crypto.EncString;
import dtv.util.security.ICredentialProvider;
import dtv.xst.dao.sec.IServiceCredential;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Rows of query SERVICE_CREDENTIALS (organization from system property dtv.location.organizationId unless set),
 * newest effective date first, read from the database at each call (nothing is cached). A row is valid from its
 * effective date until its expiration date (none = never), expired after it. {@link ServiceCredentials} carry the
 * decrypted user name and password.
 */
public class ServiceCredentialProvider implements ICredentialProvider {
  private static final QueryKey<IServiceCredential> SERVICE_CREDENTIALS =
      new QueryKey<>("SERVICE_CREDENTIALS", IServiceCredential.class);

  private Long _organizationId;

  public void setOrganizationId(long argOrganizationId) {
    _organizationId = argOrganizationId;
  }

  /** Nothing to do: no rows are kept between calls. */
  public void expireCache(String argServiceId) {
  }

  /** @return the first valid credentials, or null */
  @Override
  public ServiceCredentials getCredentials(String argServiceId) {
    List<ServiceCredentials> valid = getValidCredentials(argServiceId);
    return valid.isEmpty() ? null : valid.get(0);
  }

  /** @return the valid credentials, newest first */
  public List<ServiceCredentials> getValidCredentials(String argServiceId) {
    return getLatestCredentialsDtx(argServiceId).stream().map(this::toCredentials).collect(Collectors.toList());
  }

  /** @return the newest expired credentials, or null */
  public ServiceCredentials getExpiredCredentials(String argServiceId) {
    List<IServiceCredential> expired = getExpiredCredentialsDtx(argServiceId);
    return expired.isEmpty() ? null : toCredentials(expired.get(0));
  }

  /** @return the valid rows, newest first */
  public List<IServiceCredential> getLatestCredentialsDtx(String argServiceId) {
    Date now = new Date();
    return rows(argServiceId).stream().filter(c -> !c.getEffectiveDate().after(now) && !isExpired(c, now))
        .collect(Collectors.toList());
  }

  /** @return the expired rows, newest first */
  public List<IServiceCredential> getExpiredCredentialsDtx(String argServiceId) {
    Date now = new Date();
    return rows(argServiceId).stream().filter(c -> isExpired(c, now)).collect(Collectors.toList());
  }

  private static boolean isExpired(IServiceCredential argCred, Date argNow) {
    return argCred.getExpirationDate() != null && !argCred.getExpirationDate().after(argNow);
  }

  private List<IServiceCredential> rows(String argServiceId) {
    Map<String, Object> params = new HashMap<>();
    params.put("argOrganizationId",
        (_organizationId != null) ? _organizationId : Long.getLong("dtv.location.organizationId", 0L));
    params.put("argServiceId", argServiceId);
    return new ArrayList<>(DataFactory.getObjectByQueryNoThrow(SERVICE_CREDENTIALS, params));
  }

  private ServiceCredentials toCredentials(IServiceCredential argCred) {
    DtvDecrypter dec = DtvDecrypter.getInstance("config");
    return new ServiceCredentials(argCred.getServiceId(), dec.decryptIfEncrypted(argCred.getUserName()),
        EncString.valueOf(dec.decryptIfEncrypted(argCred.getPassword())), argCred.getEffectiveDate(),
        argCred.getExpirationDate());
  }
}
