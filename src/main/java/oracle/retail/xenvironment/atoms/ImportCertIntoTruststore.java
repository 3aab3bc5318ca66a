package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;
import dtv.util.crypto.EncString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action imports the certificate from the specified
 * keystore file for the specified keystore alias into the specified
 * truststore file at alias specified.
 */
public class ImportCertIntoTruststore extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    public static final String KEYSTORE_ALIAS       = "keystore_alias";
    public static final String KEYSTORE_FILE        = "keystore_file";
    public static final String KEYSTORE_PASSWORD    = "keystore_password";
    public static final String TRUST_STORE_FILE     = "trust_store_file";
    public static final String TRUST_STORE_PASSWORD = "trust_store_password";

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // The backup sits next to the truststore with ".bak" appended, e.g. "trust.jks" becomes
        // "trust.jks.bak", so the restore in handleError can find it.
        File truststoreFile = getTrustStoreFile();
        File backupFile = new File(truststoreFile.getParentFile(), truststoreFile.getName() + ".bak");

        // null cert is returned if certificate cannot be found for the alias requested
        // return failed if cert cannot be found and no need to create truststore
        if (truststoreFile.exists()) {
            LOG.info(() -> "Backing up " + truststoreFile + " to " + backupFile);
            // The backup is taken before any change, so a failed import can copy the original file
            // back over a half-written truststore.
            FileUtils.copyFile(truststoreFile, backupFile);
        } else {
            LOG.warn("Truststore not found at " + truststoreFile);
        }

        // This is null when the alias is absent or the keystore cannot be opened or read.
        // importCert then returns false and the backup is restored.
        Certificate certToImport = exportEngineCertificate();

        try {
            if (importCert(truststoreFile, certToImport)) {
                // The backup is deleted only after a successful import. On any failure handleError
                // leaves it in place.
                if (backupFile.delete()) {
                    LOG.info(() -> backupFile + " has been deleted.");
                } else {
                    LOG.info(() -> "Error deleting " + backupFile);
                }
                return ActionResult.success("Import certificate into the truststore is complete.");
            }
        } catch (Exception e) {
            return handleError(truststoreFile, backupFile);
        }
        return handleError(truststoreFile, backupFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(KEYSTORE_FILE);
        assertSet(TRUST_STORE_FILE);
        assertSet(KEYSTORE_PASSWORD);
        assertSet(KEYSTORE_ALIAS);
        assertSet(TRUST_STORE_PASSWORD);
    }

    /**
     * Reads the certificate at the configured alias from the configured keystore.
     *
     * @return the certificate, or null if it cannot be found or read
     */
    private Certificate exportEngineCertificate() {

        // Both stores are opened with the JVM default keystore type, so both files must be in that
        // format.
        try (FileInputStream fis = new FileInputStream(getKeyStoreFile())) {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            char[] password = EncString.getSensitiveDataChars(getKeyStorePassword());

            try {
                keystore.load(fis, password);
            } finally {
                // The password characters are wiped whether load succeeds or throws.
                Arrays.fill(password, '\0');
            }

            String alias = getKeyStoreAlias();
            Certificate cert = keystore.getCertificate(alias);

            if (cert != null) {
                LOG.info("A certificate is found for alias, {}, exporting it out.", alias);
            }

            return cert;
        } catch (IOException | GeneralSecurityException ex) {
            LOG.catching(ex);
            return null;
        }
    }

    /**
     * Returns the KeyStore alias
     */
    private String getKeyStoreAlias() {
        return config().get(KEYSTORE_ALIAS);
    }

    /**
     * Returns the KeyStore file name
     */
    private File getKeyStoreFile() {
        return XenvFileUtils.toCanonicalFile(config().get(KEYSTORE_FILE));
    }

    /**
     * Returns the KeyStore password
     */
    private EncString getKeyStorePassword() {
        return config().decrypt(KEYSTORE_PASSWORD);
    }

    /**
     * Returns the trust store file name
     */
    private File getTrustStoreFile() {
        return XenvFileUtils.toCanonicalFile(config().get(TRUST_STORE_FILE));
    }

    /**
     * Returns the trust store password
     */
    private EncString getTrustStorePassword() {
        return config().decrypt(TRUST_STORE_PASSWORD);
    }

    /**
     * When an exception was thrown, we will restore the trust store file using data from the
     * backup file and return an error
     */
    private ActionResult handleError(File truststoreFile, File backupFile) throws IOException {
        try {
            // If the truststore did not exist at the start, no backup was made. The missing file
            // is logged and an error is still returned. Any other IOException leaves this method.
            FileUtils.copyFile(backupFile, truststoreFile);
        } catch (FileNotFoundException ignored) {
            LOG.error("Backup file {} does not exist, unable to restore.", backupFile.getAbsolutePath());
        }

        // report error if unable to import certificate.  Do not delete the backup file
        LOG.info("The truststore file has been restored.");
        return ActionResult.error("Import certificate into the truststore failed.");
    }

    /**
     * Imports the specified certificate into the specified truststore
     */
    private boolean importCert(File truststoreFile, Certificate argCertToImport)
            throws KeyStoreException {

        if (argCertToImport != null) {
            String alias = getKeyStoreAlias();
            // This starts as an empty array so the finally block can always wipe it, even when a
            // new store is created and no password is read.
            char[] pwd = new char[0];

            // add cert to trust store
            KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
            // open or create trust store for write
            try (InputStream input = truststoreFile.exists() ? FileUtils.getInputStream(truststoreFile) : null) {
                if (input != null) {
                    pwd = EncString.getSensitiveDataChars(getTrustStorePassword());
                    truststore.load(input, pwd);
                } else {
                    LOG.info("Creating new Truststore.");
                    // Loading with null initialises an empty store. setCertificateEntry fails on a
                    // store that was never loaded.
                    truststore.load(null, null);
                }
            } catch (IOException | CertificateException | NoSuchAlgorithmException e) {
                LOG.catching(e);
            } finally {
                Arrays.fill(pwd, '\0');
            }

            // The truststore entry uses the same alias as the source entry in the keystore.
            Certificate cert = truststore.getCertificate(alias);

            // delete the existing cert so that new cert can be appended
            if (cert != null) {
                LOG.info("A certificate exists for alias '{}'. Deleting the certificate from the truststore before replacing it.", alias);
                // setCertificateEntry refuses an alias that holds a key entry. Deleting first lets
                // an entry of any type be replaced.
                truststore.deleteEntry(alias);
                LOG.info("The previous certificate has been deleted");
            }

            truststore.setCertificateEntry(alias, argCertToImport);

            // store the file in the file system
            try (OutputStream output = FileUtils.getOutputStream(truststoreFile)) {
                // A newly created store is saved with the configured truststore password, which
                // later loads also use.
                pwd = EncString.getSensitiveData(getTrustStorePassword()).toCharArray();
                truststore.store(output, pwd);
            } catch (IOException | CertificateException | NoSuchAlgorithmException e) {
                LOG.catching(e);
                return false;
            } finally {
                Arrays.fill(pwd, '\0');
            }

            LOG.info("The new certificate is imported to the truststore with alias '{}'", alias);
            return true;
        }

        return false;
    }
}
