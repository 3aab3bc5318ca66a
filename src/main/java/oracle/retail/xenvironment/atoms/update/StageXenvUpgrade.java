/*
 * Stages Xenvironment upgrade archives from a source directory into a staging directory. Files
 * matching the source regex are opened as zips and kept only if they contain the configured
 * Xenvironment zip entry. Unless allow_unsigned is true, each kept file's signature is checked
 * against the configured truststore. Moving happens in a second pass, so one bad signature returns
 * an error before any archive is moved. Afterwards the deployments in the staging directory are
 * renamed to sort by id.
 */
package oracle.retail.xenvironment.atoms.update;

import dtv.util.crypto.EncString;
import dtv.util.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to look for a Xenvironment zip file in the source directory that contains a specific zip (marker) file and move it to the Xenvironment staging_directory.
 * Digital signatures are validated unless unsigned upgrades are allowed.
 */
public class StageXenvUpgrade extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    public static final String TRUSTSTORE = "truststore";
    public static final String TRUSTSTORE_PASSWORD = "truststore_password";
    public static final String ENVIRONMENT_ZIP = "xenvironment_zip";
    public static final String SOURCE_DIRECTORY = "source_directory";
    public static final String SOURCE_REGEX = "source_regex";
    public static final String STAGING_DIRECTORY = "staging_directory";
    public static final String ALLOW_UNSIGNED = "allow_unsigned";

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Move the Xenvironment upgrade files into the staging directory.
     *
     * @return "staged", an error if a signature cannot be validated, or a result if no items to install
     * @throws IOException on any error
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        boolean staged = false;
        if (!getStagingDirectory().exists()) {
            FileUtils.forceMkdir(getStagingDirectory());
        }

        File[] possibleUpgrades = dtv.util.FileUtils.getFileList(getSourceDirectory(), getSourceRegex(), 0);
        Collection<File> upgradesToApply = new ArrayList<>();
        for (File possibleUpgrade : possibleUpgrades) {
            try {
                if (Zip.containsFile(possibleUpgrade, getEnvironmentZip())) {
                    if (shouldValidateSignatures()) {
                        LOG.info("Verifying digital signature on [" + possibleUpgrade.getName() + "]");
                        if (UpdateHelper.validateSignature(possibleUpgrade, getTruststore(), getTruststorePassword())) {
                            LOG.debug("Validated signature, adding to list: " + possibleUpgrade);
                            upgradesToApply.add(possibleUpgrade);
                        } else {
                            // Returning here ends the whole run, so even upgrades already
                            // validated earlier in this loop stay in the source directory.
                            return ActionResult.error("Unable to validate digital signature on [" + possibleUpgrade.getAbsolutePath() + "]!");
                        }
                    } else {
                        LOG.debug("Adding to list: " + possibleUpgrade);
                        upgradesToApply.add(possibleUpgrade);
                    }
                }
            } catch (ZipException ex) {
                // A file that matches the regex but cannot be read as a zip is skipped rather than
                // failing the run.
                LOG.debug("File is not a zip, skipping: " + possibleUpgrade.getAbsolutePath());
            }
        }

        for (File upgrade : upgradesToApply) {
            LOG.info("Staging Xenvironment upgrade [" + upgrade.getName() + "]");
            // upgrade still holds its source path after the move, so the signature lookup below
            // resolves in the source directory.
            dtv.util.FileUtils.moveFileToDir(upgrade, getStagingDirectory());

            // The signature file, named as the archive plus .sig, is removed from the source
            // directory so it is not left behind without its archive.
            File sigFile = new File(upgrade.getParentFile(), upgrade.getName() + ".sig");
            if (sigFile.exists()) {
                FileUtils.forceDelete(sigFile);
            }
            // Only the lead writes a tracking marker; an archive named xenv.zip gives
            // xenv.zip.applyTrack, a name that matches the pattern LogAppliedDeployments lists and
            // is stripped back to xenv.zip there.
            if (_xenvConfig.isLead()) {
                dtv.util.FileUtils.writeFile(new File(_xenvConfig.getMarkerDirectory(), upgrade.getName() + ".applyTrack"),
                        "This file is used to track the application status of Xenvironment upgrades across restarts.");
            }
            staged = true;
        }

        // Called whether or not anything was staged in this run.
        XenvFileUtils.renameDeploymentsToSortById(getStagingDirectory().toPath());

        return staged
                ? ActionResult.success("Xenvironment upgrade(s) staged into [" + getStagingDirectory() + "]")
                : ActionResult.success("No Xenvironment upgrades needed to be staged.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(SOURCE_DIRECTORY);
        assertSet(SOURCE_REGEX);
        assertSet(STAGING_DIRECTORY);
        assertSet(ENVIRONMENT_ZIP);
    }

    private String getEnvironmentZip() {
        return config().get(ENVIRONMENT_ZIP);
    }

    private File getSourceDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(SOURCE_DIRECTORY));
    }

    private String getSourceRegex() {
        return config().get(SOURCE_REGEX);
    }

    private File getStagingDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(STAGING_DIRECTORY));
    }

    private String getTruststore() {
        return config().get(TRUSTSTORE);
    }

    private EncString getTruststorePassword() {
        return config().decrypt(TRUSTSTORE_PASSWORD);
    }

    /**
     * With allow_unsigned false, signatures are validated; setting it true skips the truststore
     * checks entirely.
     */
    private boolean shouldValidateSignatures() {
        return !config().bool(ALLOW_UNSIGNED);
    }

}
