package oracle.retail.xenvironment.atoms;

import dtv.servicex.impl.ServiceCredentialProvider;
import dtv.util.CalendarField;
import dtv.util.DateUtils;
import dtv.util.security.ICredentialProvider.ServiceCredentials;
import dtv.xst.dao.sec.IServiceCredentialProperty;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.websocket.XenvWebSocketUtil;
import oracle.retail.xenvironment.xcenter.cloud.EnrollStoreServiceHelper;
import oracle.retail.xstore.auth.idcs.service.IIdentityProviderServices;
import oracle.retail.xstore.auth.idcs.service.sm.IRegenerateSecretResponse;
import oracle.retail.xstore.auth.idcs.service.sm.RegenerateSecretRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Changes the IDCS credentials if they are about to expire.
 */
public class ChangeIdcsCredentials extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    /** The default number of days before an IDCS secret expires at which the secret is regenerated. */
    public static final int DEFAULT_DAYS_BEFORE = 30;
    
    public static final String DAYS_BEFORE = "days_before";
    
    @Inject private Optional<IIdentityProviderServices> _idpServices;
    @Inject private ServiceCredentialProvider _credentialProvider;
    @Inject private EnrollStoreServiceHelper _enrollHelper;
    @Inject private XenvWebSocketUtil _xenvWsUtil;
    @Inject private RegistrationDataManager _rdm;

    @Override
    protected void validateConfigs() {}

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // With no IDCS service credential properties the atom reports itself disabled rather than
        // failing.
        List<IServiceCredentialProperty> found = _enrollHelper.getServiceCredentialProperties();
        if (found.isEmpty()) {
            return ActionResult.disabled("Not configured for Identity Cloud Service.", null);
        }
        // Expiring the cache first makes the lookup below read the stored credentials, not values
        // cached by an earlier run.
        _credentialProvider.expireCache("IDCS");
        List<ServiceCredentials> creds = _credentialProvider.getValidCredentials("IDCS");
        ServiceCredentials cred = null;
        // Only the first valid credential is used. When none is valid, an expired one is taken so
        // a lapsed secret can still be regenerated.
        if (creds.isEmpty()) {
            cred = _credentialProvider.getExpiredCredentials("IDCS");
        } else {
            cred = creds.get(0);
        }
        if (cred == null) {
            return ActionResult.warning("Couldn't find any service credentials for 'IDCS'");
        }
        if (!isRenewCredentialsNow(cred)) {
            if (!cred.getExpirationDate().isPresent()) {
                return ActionResult.success("IDCS credentials have no expiration date.");
            }
            return ActionResult.success("IDCS credentials do not expire until " + cred.getExpirationDate().get() + 
                                        ". Will change " + getCredentialExpiryThresholdInDays() + 
                                        " days beforehand.");
        }
        IRegenerateSecretResponse secretResponse = this.getNewClientSecret(cred);
        // The finally block clears the new secret from the response whether the update succeeds or
        // throws.
        try {
            _enrollHelper.updateCredentials(cred, secretResponse);
            // Expired again so later reads pick up the secret just written.
            _credentialProvider.expireCache("IDCS");
            if(_rdm.isExtensionStoreActive()) {
                try {
                    _xenvWsUtil.sendServiceCredentials();
                } catch(IOException ex) {
                    LOG.warn("Unable to send service credentials over the websocket.");
                }
            }
            return ActionResult.success("Updated IDCS credentials.");
        } finally {
            secretResponse.clearClientSecret();
        }
    }
    
    /**
     * Gets the number of days before a credential is about to expire. A credential is considered
     * about to expire if it expires within this number of days from now. If no days have been
     * configured, the default of {@link #DEFAULT_DAYS_BEFORE} will be used.
     * 
     * @return the number of days before a credential is about to expire
     */
    private int getCredentialExpiryThresholdInDays() {
        return this.config().integer(DAYS_BEFORE, () -> DEFAULT_DAYS_BEFORE);
    }

    private IRegenerateSecretResponse getNewClientSecret(ServiceCredentials argCredentials) {
        RegenerateSecretRequest request = new RegenerateSecretRequest();
        return _idpServices.get().regenerateSecret(request);
    }
    
    /**
     * Determines if credential is going to expire within {@link ChangeIdcsCredentials#DAYS_BEFORE} days.
     *
     * @param argCredentials credentials to check
     * @return true if credentials is going to expire in less than {@link ChangeIdcsCredentials#DAYS_BEFORE} days, false
     *         otherwise
     */
    private boolean isRenewCredentialsNow(ServiceCredentials argCredentials) {
        int days = getCredentialExpiryThresholdInDays();
        // A threshold of zero or less forces regeneration on every run, even without an expiration
        // date.
        if (days <= 0) {
            return true;
        }
        Optional<Date> expirationDate = argCredentials.getExpirationDate();
        // Without an expiration date, credentials are renewed only when the threshold is zero or
        // less.
        if (!expirationDate.isPresent()) {
            return false;
        }
        // Renews when the expiry falls before now plus the threshold: with 30 days, a secret
        // expiring in 29 days is renewed, one expiring in 31 days is not.
        return DateUtils.dateAdd(CalendarField.DAY, days, DateUtils.getNewDate())
                        .after(expirationDate.get());
    }

}
