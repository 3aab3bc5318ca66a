/*
 * Checks the server SSL certificate in the configured keystore and reports it when it is invalid
 * now or will be invalid within the configured warning period. The public check unlocks the
 * keystore and then calls the private helper twice: first at the current date, then at a later
 * date. Each failure is logged and also persisted as an event log message.
 */
package oracle.retail.xenvironment.certificatemonitor;

import dtv.util.CalendarField;
import dtv.util.DateUtils;
import dtv.util.crypto.DtvDecrypter;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateMonitor {

    private static final Logger LOG = LogManager.getLogger(CertificateMonitor.class);

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private XcenterEventLogMessageFactory _eventLogMessageFactory;

    @Inject
    private XcenterEventQueue _xcenterEventQueue;

    public void checkIfCertCloseToExpiration() {
        try (FileInputStream fs = new FileInputStream(_xenvConfig.getServerKeystore())) {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The stored password may be plain or encrypted; it is decrypted only when needed and
            // then passed to the keystore as characters.
            keystore.load(fs,
                    DtvDecrypter.getInstance("config").decryptIfEncrypted(_xenvConfig.getEncryptedKeystorePassword())
                            .toCharArray());
            Date currentDate = DateUtils.getNewDate();
            // With 30 warning days and a certificate that expires in 20 days, the check at the
            // current date passes and the check at this date fails, which gives a WARN.
            Date futureDate =
                    DateUtils.dateAdd(CalendarField.DAY, _xenvConfig.getIPCServerSSLCertificateExpirationWarningDays(),
                            currentDate);
            // If the alias is absent, no check runs and nothing is reported.
            if (keystore.containsAlias(_xenvConfig.getServerKeyalias())) {
                X509Certificate cert = (X509Certificate)keystore.getCertificate(_xenvConfig.getServerKeyalias());

                // The look-ahead runs only when the certificate is valid today, so an expired
                // certificate is reported once at FATAL and not again at WARN.
                if (checkValidity(cert, currentDate, Level.FATAL)) {
                    checkValidity(cert, futureDate, Level.WARN);
                }

            }
        } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e) {
            // Load, read and keystore failures are logged here, not thrown.
            LOG.error("Could not validate certificate ", e);
        }
    }

    /**
     * Returns true when argDate falls inside the validity period; otherwise it logs the breached
     * bound at argLogLevel, persists the same text and returns false.
     */
    private boolean checkValidity(final X509Certificate argCert, final Date argDate, final Level argLogLevel)
            throws IOException {
        try {
            argCert.checkValidity(argDate);
            return true;
        } catch (CertificateExpiredException e) {
            String msg = "SSL certificate expiration: " + argCert.getNotAfter();
            LOG.log(argLogLevel, msg);
            _xcenterEventQueue
                    .persistMessage(_eventLogMessageFactory.getNewXcenterEventLogMessage(msg, "dtv.xenvironment.task"));
            return false;
        } catch (CertificateNotYetValidException e) {
            String msg = "SSL certificate not valid until: " + argCert.getNotBefore();
            LOG.log(argLogLevel, msg);
            _xcenterEventQueue
                    .persistMessage(_eventLogMessageFactory.getNewXcenterEventLogMessage(msg, "dtv.xenvironment.task"));
            return false;
        }
    }

}
