/*
 * Applies staged JAR updates by running each one as a separate Java process, after signature
 * validation unless it is turned off. runAtomImpl creates the failed directory, validates the
 * filtered update list, and removes signature files. It then calls executeJavaUpdates, which walks
 * the updates in deployment-ID order, moves each into the working directory, runs it and reports a
 * FILE_APPLIED status to the Xcenter event queue when the file name carries a deployment ID. The
 * first failure stops the loop, and the files still in the update directory are moved to the
 * failed directory.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.config.ConfigException;
import dtv.util.crypto.EncString;
import dtv.util.signature.SignatureValidator;
import dtv.util.zip.Zip;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvContainerUtils;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.util.XenvThreadPoolExecutor;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterDeploymentLogMessage;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This atom checks a list of files in a staging directory, optionally validates digital signatures, and then executes
 * the JARs.
 */
public class ApplyJarUpdates extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    protected static final String UPDATEDIR = "updatedir";
    protected static final String FAILEDDIR = "faileddir";
    protected static final String JAVA = "java";
    protected static final String JAVAPARAMS = "javaparams";
    protected static final String UPDATEPARAMS = "updateparams";
    protected static final String CWD = "cwd";
    protected static final String FILTER = "filter";
    protected static final String ACCEPTABLE_RETURN_CODES = "acceptable-return-codes";
    protected static final String FILTERFLAGS = "filterflags";
    protected static final String ENVIRONMENT_ZIP_NAME = "environment_zip_name";
    protected static final String XSTORE_SHARED_ZIP_NAME = "xstore-shared_zip_name";

    /**
     * Count of JARs whose process returned an acceptable code, used in the success message; it is
     * only ever incremented, so it keeps growing if the same instance runs more than once.
     */
    private int _numUpdates;
    @Inject private XcenterEventLogMessageFactory     _xcenterEventLogMessageFactory;
    @Inject private XcenterEventQueue                 _eventQueue;
    @Inject private XenvThreadPoolExecutor            _exec;
    @Inject private MarkerHelper                      _markerHelper;

    @Override
    protected ActionResult runAtomImpl() throws IOException, JAXBException {

        logConfigs();

        try {
            LOG.debug(() -> "Creating directory " + getFailedDirectory());
            // The failed directory has to exist up front because moveRemainingUpdatesToFailedDir
            // moves files with directory creation turned off.
            FileUtils.forceMkdir(getFailedDirectory());
        }
        catch (IOException ex) {
            return ActionResult
                    .error("Error creating directory meant for JAR update failures, '" + getFailedDirectory() + "'.", ex);
        }

        // A signature failure returns before anything is moved or run, so every update stays in
        // the update directory.
        if (shouldValidateSignatures() && !validateSignatures()) {
            return ActionResult.warning("Digital signature validation failed on at least one JAR update!");
        }

        // Runs only once validation has passed or was disabled; signature files of Xenvironment
        // upgrades are kept.
        deleteSignatureFiles();

        if (!executeJavaUpdates()) {
            // The JAR that failed was already moved into the working directory, so it is not among
            // these; only files still matching the filter in the update directory are moved.
            moveRemainingUpdatesToFailedDir();
            return ActionResult.error("JAR Update Process Failed.");
        }

        return ActionResult.success(
                "JAR Update Process Complete. " + _numUpdates + " " + (_numUpdates == 1 ? "update" : "updates")
                        + " applied");
    }

    @Override
    protected void validateConfigs() {
        assertSet(JAVA);

        File javaFile = XenvFileUtils.toCanonicalFile(getJavaCommand());
        if (!javaFile.exists()) {
            throw new ConfigException("Java command " + javaFile + " not found!");
        }

        assertSet(FAILEDDIR);
        assertSet(UPDATEDIR);
        assertSet(CWD);
    }

    /**
     * Deletes the *.sig files of the update JARs, keeping those that belong to Xenvironment upgrades.
     */
    private void deleteSignatureFiles() throws IOException {

        // get all .sig files
        File[] filesToDelete = dtv.util.FileUtils.getFileList(getUpdateDirectory(), ".*\\.sig$", Pattern.CASE_INSENSITIVE);

        // The JAR path comes from stripping the last extension, e.g. update-5.jar.sig gives
        // update-5.jar; a .sig with no such JAR is left alone.
        for (File fileToDelete : filesToDelete) {

            File jarFile = new File(FilenameUtils.removeExtension(fileToDelete.getAbsolutePath()));

            // delete only if the matching jar exists and is not an Xenvironment upgrade
            if (jarFile.exists() && !isAnXenvironmentUpgrade(jarFile)) {
                LOG.info("Deleting signature file: {}", fileToDelete);
                FileUtils.deleteQuietly(fileToDelete);
            }
        }
    }

    private boolean executeJavaUpdates() throws IOException {

        // Files are listed fresh from the update directory and sorted by deployment ID, so updates
        // apply in deployment order.
        for (File updateFileName : getSortedUpdateList()) {
            String updateFileNameWithoutDirectory;

            try {

                // Inspecting the archive can throw IOException, which the catch below turns into
                // an abort of the whole run.
                if (isAnXenvironmentUpgrade(updateFileName)) {
                    LOG.info("The JAR [" + updateFileName
                            + "] is an Xenvironment upgrade and will not be processed by this atom.");
                    continue;
                }

                // Outside a container only Xstore shared upgrades are skipped, and inside a
                // container only they are run. Skipped files are reported as applied but not moved
                // or deleted, so they remain in the update directory.
                if (isAnXstoreSharedUpgrade(updateFileName)) {
                    //if running inside a container do not skip.
                    //We will deploy those files in order to store them in the environment, however they should only be applied when deployed into Xstore.
                    if (!XenvContainerUtils.isRunningInsideContainer()) {
                        LOG.info("The JAR [" + updateFileName
                                + "] is an Xstore shared upgrade and will not be processed by this environment.");
                        sendEventFileApplied(updateFileName);
                        continue;
                    }
                } else if (XenvContainerUtils.isRunningInsideContainer()) {
                    LOG.info("The JAR [" + updateFileName
                            + "] will not be processed by this container environment.");
                    sendEventFileApplied(updateFileName);
                    continue;
                }
            }
            catch (IOException ex) {
                LOG.catching(ex);

                return false;
            }

            // Get the name of the update file without the directory name
            updateFileNameWithoutDirectory = updateFileName.getName();
            // set working file name for command line

            File tempDirectoryUpdateFileName = new File(getCurrentWorkingDirectory(), updateFileNameWithoutDirectory);

            try {
                // Emptying the working directory first also removes a JAR left behind by an
                // earlier failed run.
                recreateTempDirectory();

                LOG.info("Moving {} to temp directory.", updateFileName);
                FileUtils.moveFileToDirectory(updateFileName, getCurrentWorkingDirectory(), true);
            }
            catch (IOException e1) {
                LOG.catching(e1);

                return false;
            }
            LOG.info("Executing update: {}", tempDirectoryUpdateFileName);

            // Null when the file name carries no deployment ID; that suppresses the Xcenter
            // messages and marker erasure below.
            Long deploymentID = XenvFileUtils.getDeploymentIdFromFilename(tempDirectoryUpdateFileName);

            List<String> command = new ArrayList<>();

            // The command takes the form: java command, then each java parameter, then the
            // absolute JAR path in the working directory, then the update parameters as one single
            // argument (not split on spaces).
            command.add(getJavaCommand());

            if (getJavaParams().length > 0) {
                command.addAll(Arrays.asList(getJavaParams()));
            }

            // Add in the name of the JAR to run (i.e. /c/update-20.0.jar)
            if (!StringUtils.isEmpty(tempDirectoryUpdateFileName.getAbsolutePath())) {
                command.add(tempDirectoryUpdateFileName.getAbsolutePath());
            }

            // And if necessary, add in the update params (i.e. -verbose)
            String updateParams = getUpdateParams();

            if (!StringUtils.isEmpty(updateParams)) {
                command.add(updateParams);
            }

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            LOG.debug("Command: {}", processBuilder);

            // Merging stderr into stdout lets one reader thread drain all output, so the child is
            // not blocked on a full, unread pipe.
            processBuilder.redirectErrorStream(true);

            processBuilder.directory(getCurrentWorkingDirectory());

            LOG.trace(() -> "Directory: " + processBuilder.directory().getAbsolutePath());

            try {

                Process process = processBuilder.start();

                // capture and log output in real-time with minimal effort
                Future<?> job = _exec.submit(() -> {

                    try (InputStream is = process.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

                        br.lines().forEach(line -> LOG.info("Update {} output: {}", tempDirectoryUpdateFileName, line));
                    }
                    catch (IOException readEx) {
                        LOG.catching(readEx);
                    }
                });

                int returnCode = process.waitFor();
                LOG.info("Update {} completed and returned {}", tempDirectoryUpdateFileName, returnCode);
                // Stops the reader task once the process has exited.
                job.cancel(true);

                // The exit code is compared as text against the configured list; e.g. with codes
                // {"0", "2"} a return of 2 passes and a return of 1 reports ERROR and aborts,
                // leaving the JAR in the working directory.
                if (!Arrays.asList(getAcceptableReturnCodes()).contains(Integer.toString(returnCode))) {

                    if (deploymentID != null) {
                        _eventQueue.persistMessage(_xcenterEventLogMessageFactory
                                .getNewXcenterDeploymentLogMessage(deploymentID, DeploymentPhase.FILE_APPLIED,
                                        updateFileNameWithoutDirectory, DeploymentFileStatus.ERROR,
                                        "Update JAR returned " + returnCode));
                    }

                    return false;
                }

                if (deploymentID != null) {
                    _eventQueue.persistMessage(_xcenterEventLogMessageFactory
                            .getNewXcenterDeploymentLogMessage(deploymentID, DeploymentPhase.FILE_APPLIED,
                                    updateFileNameWithoutDirectory, DeploymentFileStatus.SUCCESS,
                                    "Update JAR returned " + returnCode));
                }

                _numUpdates++;
                LOG.info("Deleting completed update file {}", tempDirectoryUpdateFileName);
                // forceDelete throws if the file cannot be removed, which the catch turns into a
                // failed run even though the update itself succeeded.
                FileUtils.forceDelete(tempDirectoryUpdateFileName);

            }
            catch (IOException | InterruptedException ex) {
                LOG.catching(ex);

                return false;
            }

            if (deploymentID != null) {
                // The deployment marker is erased only after a successful run and delete.
                _markerHelper.eraseMarker(_markerHelper.getMarkerWhenDeploymentFound(deploymentID));
            }
        }

        // Also true when no update files matched the filter.
        return true;

    }

    private String[] getAcceptableReturnCodes() {

        return config().array(ACCEPTABLE_RETURN_CODES);
    }

    private File getCurrentWorkingDirectory() {

        return XenvFileUtils.toCanonicalFile(config().get(CWD));
    }

    private CharSequence getEnvironmentZipFileName() {

        // Name of the inner archive whose presence marks a JAR as an Xenvironment upgrade,
        // defaulting to xenvironment.zip.
        return config().get(ENVIRONMENT_ZIP_NAME, () -> "xenvironment.zip");
    }

    private File getFailedDirectory() {

        return XenvFileUtils.toCanonicalFile(config().get(FAILEDDIR));
    }

    /**
     * @see dtv.util.FileUtils#getFileList(File, String, int)
     */
    private String getFilter() {

        return config().get(FILTER, () -> "");
    }

    private String getJavaCommand() {

        return config().get(JAVA);
    }

    private String[] getJavaParams() {

        return config().array(JAVAPARAMS);
    }

    /**
     * @see Pattern#compile(String, int)
     */
    private int getRegexFlags() {

        return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
    }

    private Iterable<File> getSortedUpdateList() {

        // Re-read from disk on every call, so a later call sees only files that have not yet been
        // moved away.
        File[] filteredFiles = dtv.util.FileUtils.getFileList(getUpdateDirectory(), getFilter(), getRegexFlags());

        return XenvFileUtils.sortByDeploymentId(filteredFiles);
    }

    private String getTruststore() {

        return config().get("truststore");
    }

    private EncString getTruststorePassword() {

        return config().decrypt("truststore_password");
    }

    private File getUpdateDirectory() {

        return XenvFileUtils.toCanonicalFile(config().get(UPDATEDIR));
    }

    private String getUpdateParams() {

        return config().get(UPDATEPARAMS, () -> "");
    }

    private CharSequence getXstoreSharedZipFileName() {

        return config().get(XSTORE_SHARED_ZIP_NAME, () -> "xstore-shared.zip");
    }

    private boolean isAnXenvironmentUpgrade(File updateFile) throws IOException {

        // True when the update archive contains an entry with the configured environment zip name.
        return Zip.containsFile(updateFile, getEnvironmentZipFileName());
    }

    private boolean isAnXstoreSharedUpgrade(File updateFile) throws IOException {

        return Zip.containsFile(updateFile, getXstoreSharedZipFileName());
    }

    private void logConfigs() {

        LOG.info(() -> "Update Directory:             " + getUpdateDirectory());
        LOG.info(() -> "Failed Update Directory:      " + getFailedDirectory());
        LOG.info(() -> "Signature Validation Enabled: " + shouldValidateSignatures());
        LOG.info(() -> "Java Command:                 " + getJavaCommand());
        LOG.info(() -> "Java Parameters:              " + Arrays.toString(getJavaParams()));
        LOG.info(() -> "Update Parameters:            " + getUpdateParams());
        LOG.info(() -> "Update Command CWD:           " + getCurrentWorkingDirectory());
        LOG.info(() -> "Update File Filter:           " + getFilter());
        LOG.info(() -> "Acceptable Return Codes:      " + StringUtils.join(getAcceptableReturnCodes(), " "));
    }

    private void moveRemainingUpdatesToFailedDir() {

        for (File updateFileName : getSortedUpdateList()) {
            LOG.info(() -> "Moving update file " + updateFileName + " to " + getFailedDirectory());

            try {
                boolean shouldCreateDirectory;

                // If we already have the file in the failed directory, remove the old copy
                File destinationFile = new File(getFailedDirectory(), updateFileName.getName());

                // Commons IO refuses to move onto an existing file, so an older copy with the same
                // name is deleted first.
                if (destinationFile.exists()) {
                    FileUtils.forceDelete(destinationFile);
                }

                shouldCreateDirectory = false;

                // False means the failed directory must already exist; runAtomImpl creates it
                // before anything else.
                FileUtils.moveFileToDirectory(updateFileName, getFailedDirectory(), shouldCreateDirectory);
            }
            catch (IOException ex) {
                // A failure is only logged, so one bad file does not stop the rest from being
                // moved.
                LOG.catching(ex);
                // Keep going. Let each remaining file have a chance.
            }
        }
    }

    private void recreateTempDirectory() throws IOException {

        LOG.info(() -> "Clearing temp directory " + getCurrentWorkingDirectory());

        File tempDir = getCurrentWorkingDirectory();

        // A regular file in place of the working directory is deleted and an existing directory is
        // emptied. The forceMkdir below then creates the working directory together with its temp
        // subdirectory.
        if (tempDir.isFile()) {
            // only warn and delete if it isn't a directory
            LOG.warn("{} is a file and should be a directory, deleting.", getCurrentWorkingDirectory());
            FileUtils.forceDelete(tempDir);
        }
        else if (tempDir.exists()) {
            FileUtils.cleanDirectory(tempDir);
        }

        // create the working directory along with its "temp" subdirectory
        FileUtils.forceMkdir(new File(tempDir, "temp"));
    }

    private void reportSignatureErrorToXcenter(File updateFile) {
        Long deploymentId = XenvFileUtils.getDeploymentIdFromFilename(updateFile);
        // Unlike the messages in executeJavaUpdates, this report uses the name with deployment
        // info removed.
        String fileName = XenvFileUtils.getFilenameWithoutDeploymentInfo(updateFile);

        if (deploymentId != null) {
            XcenterDeploymentLogMessage logMessage = _xcenterEventLogMessageFactory
                    .getNewXcenterDeploymentLogMessage(deploymentId, DeploymentPhase.FILE_APPLIED, fileName,
                            DeploymentFileStatus.ERROR, "Signature validation failed.");

            try {
                _eventQueue.persistMessage(logMessage);
            }
            catch (IOException e) {
                LOG.error("Unable to generate Xcenter Deployment Log Message!", e);
            }
        }
        else {
            LOG.debug(() -> "Could not determine deployment ID from file name [" + updateFile + "]");
        }
    }

    private void sendEventFileApplied(File updateFileName) throws IOException {
        String updateFileNameWithoutDirectory = updateFileName.getName();
        // The path in the working directory is only used for logging and for reading the
        // deployment ID; the file itself is not moved.
        File tempDirectoryUpdateFileName = new File(getCurrentWorkingDirectory(), updateFileNameWithoutDirectory);

        LOG.info("Executing update: {}", tempDirectoryUpdateFileName);

        Long deploymentID = XenvFileUtils.getDeploymentIdFromFilename(tempDirectoryUpdateFileName);

        // A failure to persist the message is only logged, and the marker below is still erased.
        if (deploymentID != null) {
            try {
                _eventQueue.persistMessage(_xcenterEventLogMessageFactory
                        .getNewXcenterDeploymentLogMessage(deploymentID, DeploymentPhase.FILE_APPLIED,
                                updateFileNameWithoutDirectory, DeploymentFileStatus.SUCCESS,
                                "Update JAR do not apply for this environment"));
            }
            catch (IOException ex) {
                LOG.catching(ex);
            }
        }

        if (deploymentID != null) {
            _markerHelper.eraseMarker(_markerHelper.getMarkerWhenDeploymentFound(deploymentID));
        }
    }

    private boolean shouldValidateSignatures() {

        // Validation runs unless allow_unsigned is configured as true.
        return !config().bool("allow_unsigned");
    }

    private boolean validateSignatures() {
        // One validator, built from the configured truststore and decrypted password, checks every
        // update in this run.
        SignatureValidator signatureValidator = new SignatureValidator(getTruststore(), getTruststorePassword());

        for (File updateFile : getSortedUpdateList()) {
            LOG.info("Validating signature on {}", updateFile);

            try {
                if (signatureValidator.validateSignature(updateFile)) {
                    continue;
                }

                // An invalid signature is reported only for files from a deployment, while the
                // exception path always calls the report method, which itself only logs when no ID
                // is found.
                if (XenvFileUtils.isFileFromADeployment(updateFile)) {
                    reportSignatureErrorToXcenter(updateFile);
                }

                // Validation stops at the first bad file, so later files are not checked.
                return false;
            }
            catch (GeneralSecurityException | IOException ex) {
                LOG.error("Signature Validation Failed.", ex);
                reportSignatureErrorToXcenter(updateFile);

                return false;
            }
        }

        return true;
    }
}
