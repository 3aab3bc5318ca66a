/*
 * Reads and writes the credential records kept for service ID "IDCS" in the configured
 * organization. getServiceCredentialProperties queries the properties stored under that
 * organization and service. storeCredentials and updateCredentials both build a new record through
 * makeCredential, which keys it by organization, service and the current time and encrypts the
 * client ID and secret. The two differ only in how they get the client ID and how they set the
 * expiration. Because every write uses a fresh timestamp key, each call adds a record rather than
 * replacing one.
 */
package oracle.retail.xenvironment.xcenter.cloud;

import dtv.data2.access.DataFactory;
import dtv.data2.access.QueryKey;
import dtv.util.CalendarField;
import dtv.util.DateUtils;
import dtv.util.crypto.DtvEncrypter;
import dtv.util.crypto.IDtvEncrypter;
import dtv.util.security.ICredentialProvider;
import dtv.xst.dao.sec.IServiceCredential;
import dtv.xst.dao.sec.IServiceCredentialProperty;
import dtv.xst.dao.sec.ServiceCredentialId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.deployment.enrollstore.EnrollStoreInfo;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xstore.auth.idcs.service.sm.IRegenerateSecretResponse;
import oracle.retail.xstore.auth.idcs.util.OAuthUtil;

public class EnrollStoreServiceHelper {

    public static final String SERVICE_ID = "IDCS";

    private static final QueryKey<IServiceCredentialProperty> SERVICE_CREDENTIAL_PROPERTIES =
        new QueryKey("SERVICE_CREDENTIAL_PROPERTIES", IServiceCredentialProperty.class);

    /**
     * Both the client ID and the secret are encrypted with this single "config" encrypter before
     * they are stored.
     */
    private final IDtvEncrypter _enc = DtvEncrypter.getInstance("config");

    @Inject
    private XenvConfig _xenvConfig;

    public List<IServiceCredentialProperty> getServiceCredentialProperties() {

        Map<String, Object> params = new HashMap();
        params.put("argOrganizationId", _xenvConfig.getOrgId());
        params.put("argServiceId", SERVICE_ID);
        // Both query parameters are fixed: the organization from configuration and the constant
        // service ID.
        return DataFactory.getObjectByQueryNoThrow(SERVICE_CREDENTIAL_PROPERTIES, params);
    }

    public void storeCredentials(EnrollStoreInfo argEnrollment, Map<String, String> argSettings) {

        IServiceCredential credential = makeCredential(argEnrollment.getClientId(), argEnrollment.getClientSecret());

        // Each enrollment setting becomes a string property on the new credential; an empty map
        // adds none.
        for (Map.Entry<String, String> entry : argSettings.entrySet()) {
            credential.setStringProperty(entry.getKey(), entry.getValue());
        }
        // The expiration is set equal to the effective date, not pushed into the future as in
        // updateCredentials.
        credential.setExpirationDate(credential.getEffectiveDate());
        DataFactory.makePersistent(credential);
    }

    public void updateCredentials(ICredentialProvider.ServiceCredentials argCurrentCredentials,
        IRegenerateSecretResponse argSecretResponse) {

        // The stored user name is encrypted, so it is decrypted to recover the existing client ID;
        // only the secret changes.
        IServiceCredential credential = makeCredential(OAuthUtil.decrypt(argCurrentCredentials.getUserName()),
            argSecretResponse.getClientSecret());
        // The expiration is the effective date plus one calendar year.
        credential.setExpirationDate(DateUtils.dateAdd(CalendarField.YEAR, 1, credential.getEffectiveDate()));
        DataFactory.makePersistent(credential);
    }

    private IServiceCredential makeCredential(String argClientId, char[] argClientSecret) {

        ServiceCredentialId id = new ServiceCredentialId();
        id.setOrganizationId(_xenvConfig.getOrgId());
        id.setServiceId(SERVICE_ID);
        // The current time becomes part of the key, which is why each call yields a distinct
        // record.
        id.setEffectiveDate(DateUtils.getNewDate());
        IServiceCredential credential = DataFactory.createObject(id, IServiceCredential.class);
        credential.setUserName(_enc.encrypt(argClientId));
        // The secret arrives as a char array and is turned into a String so the encrypter can take
        // it.
        credential.setPassword(_enc.encrypt(String.valueOf(argClientSecret)));
        credential.setCreateUserId("XENVIRONMENT");
        return credential;
    }

}
