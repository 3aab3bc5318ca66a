/*
 * Applies deployments that are waiting in the staging directory, taking one deployment ID at a
 * time in ascending order. For each ID it moves or unzips that deployment's files into the data
 * loader directory, runs the data loader once, then reads summary.ini to count failed rows for
 * each file and queues a file status message to Xcenter. A deployment fails on an extraction
 * error, a loader exception, a missing or empty summary, or any failed row. Only successful
 * deployments have their marker erased. The result is success when no deployment failed, and a
 * warning with the counts otherwise.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.config.ConfigException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.archive.ArchiveEntry;
import oracle.retail.xenvironment.archive.UnzipConnection;
import oracle.retail.xenvironment.atoms.archive.Unzip;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvDataLoaderUtils;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.SubnodeConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessDeploymentDownloads extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Config keys. Staging and data loader are checked in validateConfigs; the archive directory
     * is only read when the loader runs.
     */
    public static final String DATALOADER_DIR = "dataloader_directory";
    public static final String DATALOADER_ARCHIVE_DIR = "dataloader_directory_archive";
    public static final String STAGING_DIR = "staging_directory";

    /**
     * Injected collaborators: the loader runner, unzip step, Xcenter message factory and queue,
     * and the marker store cleared after a success.
     */
    @Inject
    private XenvDataLoaderUtils _dataLoaderUtils;

    @Inject
    private Unzip _unzip;

    @Inject
    private XcenterEventLogMessageFactory _xcenterEventLogMessageFactory;

    @Inject
    private XcenterEventQueue _eventQueue;

    @Inject
    private MarkerHelper _markerHelper;

    @Override
    protected void validateConfigs() throws ConfigException, IOException {
        assertSet(STAGING_DIR);
        // Staging is created when missing, but the data loader directory below has to exist
        // already; it is never created here.
        if (!getStagingDirectory().exists()) {
            FileUtils.forceMkdir(getStagingDirectory());
        } else {
            if (!getStagingDirectory().isDirectory()) {
                throw new ConfigException(getStagingDirectory() + " is not a directory.");
            }
        }
        assertSet(DATALOADER_DIR);
        if (!getDataloaderDirectory().isDirectory()) {
            throw new ConfigException(getDataloaderDirectory() + " is not a directory.");
        }
    }

    /**
     * IDs come from the name of every staging entry, hidden and ".part" files included. Names
     * without an ID are dropped, duplicates merged, and the list sorted ascending, so the lowest
     * ID is processed first. An ID seen only on a ".part" file still reaches processing and yields
     * an empty file list.
     */
    protected List<Long> getDeploymentIdsToProcess() throws IOException {
        try (Stream<Path> paths = Files.list(getStagingDirectory().toPath())) {
            return paths.map(Path::toFile)
                    .map(XenvFileUtils::getDeploymentIdFromFilename).filter(l -> l != null).distinct().sorted()
                    .collect(Collectors.toList());
        }
    }

    /*
     * Returns the sorted list of files in the staging directory that belong to the given deployment, skipping hidden
     * and partial (".part") files. The deployment ID is taken from the second integer in the file name.
     */
    List<File> getListOfDeploymentFilesForSingleDeployment(long argDeploymentId) {
        File[] listOfFiles = getStagingDirectory().listFiles(); // Warning: This can return null!
        if (listOfFiles == null) {
            return Collections.emptyList();
        }

        String nonGreedyMatch = ".*?";
        String firstIntegerWeDoNotCareAbout = "\\d+";
        String integerWeCareAbout = "(\\d+)";

        // The first integer is skipped and the next one is captured. Example: "deploy_12_345.zip"
        // captures 345. A name with a single run of digits still matches through backtracking:
        // "file_123.zip" captures only "3".
        final String matchPattern = nonGreedyMatch + firstIntegerWeDoNotCareAbout + nonGreedyMatch + integerWeCareAbout;

        Pattern pattern = Pattern.compile(matchPattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        List<File> filesToReturn = new ArrayList<>();
        for (File file : listOfFiles) {
            String name = file.getName();
            if (name.charAt(0) == '.') {
                // ignore "dot/hidden" files
                continue;
            }
            if (name.endsWith(".part")) {
                // ignore ".part" files - they are partial and invalid
                continue;
            }
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                // The captured text is parsed as a long and compared by value, so leading zeros
                // such as "0345" still match 345.
                if (Long.parseLong(matcher.group(1)) == argDeploymentId) {
                    filesToReturn.add(file);
                }
            }
        }

        // Sorted by pathname, so files are moved or unzipped in name order.
        Collections.sort(filesToReturn);
        return filesToReturn;
    }

    /**
     * Returns the data loader "catalog" name, which is the name of the first entry for a zip file, or the file's own
     * name for any other file.
     */
    private String extractOrCopyFilesIntoDataloaderDirectoryAsNeeded(File fileInProcess) throws IOException {
        // Stays empty for a zip with no entries, and that empty name is then used as the summary
        // section looked up later.
        String dataloaderCatalogName = "";
        String extension = FilenameUtils.getExtension(fileInProcess.getName());
        if ("zip".equalsIgnoreCase(extension)) {
            LOG.info(() -> "Unzipping " + fileInProcess.getName() + " to " + getDataloaderDirectory().getAbsolutePath());
            // The first entry's name is read before extraction, because extractAndDelete removes
            // the zip afterwards.
            UnzipConnection uzc = new UnzipConnection(fileInProcess);
            try {
                if (uzc.hasMoreElements()) {
                    ArchiveEntry ae = uzc.nextElement();
                    dataloaderCatalogName = ae.getName();
                }
            } finally {
                uzc.close();
            }
            // Any reported failure becomes an IOException, which the caller turns into an ERROR
            // status for this file.
            List<String> failures = _unzip.extractAndDelete(getDataloaderDirectory(), fileInProcess);
            if (!failures.isEmpty()) {
                throw new IOException("Failed to extract " + fileInProcess);
            }
        } else {
            LOG.info(() -> "Moving file " + fileInProcess.getAbsolutePath() + " to data loader directory "
                    + getDataloaderDirectory().getAbsolutePath());
            dataloaderCatalogName = fileInProcess.getName();
            // An earlier copy is removed first because the move will not overwrite. The false flag
            // relies on the data loader directory existing, which validation enforces.
            FileUtils.deleteQuietly(new File(getDataloaderDirectory().getAbsolutePath(), fileInProcess.getName()));
            FileUtils.moveFileToDirectory(fileInProcess, getDataloaderDirectory(), false);
        }
        return dataloaderCatalogName;
    }

    private File getDataloaderArchiveDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DATALOADER_ARCHIVE_DIR));
    }

    private File getDataloaderDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DATALOADER_DIR));
    }

    private int getNumberOfFailedRowsForFile(String argFileName) throws IOException {

        int failedRows;

        // summary.ini is loaded again on every call, so each file in a deployment rereads it.
        INIConfiguration ini = new INIConfiguration();
        FileHandler fileHandler = new FileHandler(ini);
        try {
            fileHandler.load(getSummaryIniFile());
        } catch (ConfigurationException ex) {
            throw new IOException(ex);
        }

        SubnodeConfiguration subnode = ini.getSection(argFileName);

        // "failedPersistables" takes precedence over "failedRows" when the data loader reports it.
        failedRows = subnode.getInt("failedPersistables", -1);

        if (failedRows > -1) {
            return failedRows;
        }

        failedRows = subnode.getInt("failedRows", 0);

        return failedRows;
    }

    private File getStagingDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(STAGING_DIR));
    }

    /**
     * Parses summary.ini by hand into a map from section name to key/value pairs. The caller uses
     * it to confirm the summary exists and to list section names in messages. A missing file, a
     * non-file path or an empty file gives an empty Optional, which fails the deployment.
     */
    private Optional<Map<String, Map<String, String>>> getSummaryFileMap() throws IOException {
        File summary = getSummaryIniFile();
        if (!summary.exists()) {
            LOG.warn(() -> summary + " does not exist");
            return Optional.empty();
        } else if (!summary.isFile()) {
            LOG.warn(() -> summary + " exists but is not a file");
            return Optional.empty();
        } else if (summary.length() == 0) {
            LOG.warn(() -> summary + " exists but is empty.");
            return Optional.empty();
        }
        List<String> lines = FileUtils.readLines(summary, StandardCharsets.UTF_8);
        Map<String, Map<String, String>> fileMap = new HashMap<>();
        String fileInProcess = null;
        for (String line : lines) {
            String cleanLine = line.trim();
            if (!cleanLine.isEmpty()) {
                // A line with no '=' or with '=' as its first character is a section header; its
                // first and last characters are dropped. Example: "[items.dat]" becomes
                // "items.dat".
                if (cleanLine.indexOf('=') <= 0) {
                    // new file name, add to map
                    fileInProcess = cleanLine.substring(1, cleanLine.length() - 1);
                    if (!fileMap.containsKey(fileInProcess)) {
                        Map<String, String> lineMap = new HashMap<>();
                        fileMap.put(fileInProcess, lineMap);
                    }
                } else {
                    // Only the first two parts are kept: "a=b=c" stores a→b, and "a=" is skipped
                    // because split drops the trailing empty part.
                    String[] lineSplit = cleanLine.split("=");
                    if (lineSplit.length > 1) {
                        fileMap.get(fileInProcess).put(lineSplit[0], lineSplit[1]);
                    }
                }
            }
        }
        return Optional.of(fileMap);
    }

    private File getSummaryIniFile() {
        return new File(getDataloaderDirectory(), "summary.ini");
    }

    private void launchDataloader() {
        LOG.info("Calling dataloader....");
        _dataLoaderUtils.runDataLoader(getDataloaderDirectory(), getDataloaderArchiveDirectory(), false);
    }

    /**
     * The error is logged only when an exception is passed, but a FILE_APPLIED message for the
     * file is queued in every case.
     */
    private void logFileStatusToXcenter(long argDeploymentId, File argFile, DeploymentFileStatus argFileStatus,
            CharSequence argMsg, Throwable argEx) throws IOException {

        // Queue a deployment file status message for this file.
        if (argEx != null) {
            LOG.error(argMsg, argEx);
        }
        _eventQueue.persistMessage(_xcenterEventLogMessageFactory.getNewXcenterDeploymentLogMessage(argDeploymentId,
                DeploymentPhase.FILE_APPLIED, argFile.getName(), argFileStatus, argMsg.toString()));
    }

    private boolean processDownloadsFromSingleDeployment(long deploymentId) throws IOException {
        boolean deploymentSucceeded = false;
        List<File> filesToProcess = getListOfDeploymentFilesForSingleDeployment(deploymentId);
        assert (filesToProcess != null);

        // An ID with no matching files, such as one found only on a ".part" file, counts as a
        // success, so its marker is erased.
        if (filesToProcess.isEmpty()) {
            LOG.info(() -> "No files to process in " + deploymentId);
            return true;
        }

        // Maps each original file to its catalog name. Because it is a HashMap, status messages
        // are not sent in file order.
        Map<File, String> dataloaderFileMap = new HashMap<>();
        for (File fileInProcess : filesToProcess) {
            LOG.info(() -> "Processing file " + fileInProcess.getName());
            try {
                // decompress it or move to the Dataloader directory
                String dataloaderFileCatalogName = extractOrCopyFilesIntoDataloaderDirectoryAsNeeded(fileInProcess);
                dataloaderFileMap.put(fileInProcess, dataloaderFileCatalogName);
            } catch (IOException ex) {
                LOG.catching(ex);
                String failureMessage = "Unable to move or decompress file into the dataloader directory.";
                logFileStatusToXcenter(deploymentId, fileInProcess, DeploymentFileStatus.ERROR, failureMessage, ex);
                // The first failed file stops the deployment: later files stay in staging and the
                // loader does not run.
                return false;
            }
        }
        try {
            // run the data loader once over the contents of the folder
            LOG.info("Running dataloader...");
            launchDataloader();
        } catch (Exception e) {
            _eventQueue.persistMessage(_xcenterEventLogMessageFactory.getNewXcenterEventLogMessage(
                    "Dataloader execution failed while processing deployment ID " + deploymentId,
                    "dtv.xenvironment.task"));
            return false;
        }
        // now let's read the summary.ini to find out if there were any failures
        Optional<Map<String, Map<String, String>>> fileMap = getSummaryFileMap();
        // Without a readable summary, no per-file status messages are sent and the deployment
        // fails.
        if (!fileMap.isPresent()) {
            LOG.error("Unable to read summary.ini!");
            return deploymentSucceeded;
        } else {
            int totalNumberOfFailedRows = 0;
            Set<Map.Entry<File, String>> entries = dataloaderFileMap.entrySet();
            for (Iterator<Map.Entry<File, String>> it = entries.iterator(); it.hasNext();) {
                Map.Entry<File, String> e = it.next();
                File fileInProcess = e.getKey();
                String dataloaderCatalogName = e.getValue();

                int numberOfFailedRowsForFile = getNumberOfFailedRowsForFile(dataloaderCatalogName);
                if (numberOfFailedRowsForFile > 0) {
                    totalNumberOfFailedRows += numberOfFailedRowsForFile;
                    LOG.error("Total number of failed records for file " + dataloaderCatalogName + ": "
                            + numberOfFailedRowsForFile);
                    StringBuilder msg = new StringBuilder(1024).append(fileInProcess.getName());
                    msg.append(" had ").append(numberOfFailedRowsForFile).append(" record(s).");
                    if (FilenameUtils.getExtension(fileInProcess.getName()).equalsIgnoreCase("zip")) {
                        // For a zip, the message lists every section name in summary.ini, not only
                        // the sections that came from this zip.
                        msg.append(" File with failed records: ").append(fileMap.get().keySet());
                    }
                    logFileStatusToXcenter(deploymentId, fileInProcess, DeploymentFileStatus.ERROR, msg, null);
                } else {
                    logFileStatusToXcenter(deploymentId, fileInProcess, DeploymentFileStatus.SUCCESS,
                            fileInProcess.getName() + " applied successfully.", null);
                }
            }
            // A single failed row fails the whole deployment, though every file still gets its own
            // status message first.
            deploymentSucceeded = totalNumberOfFailedRows > 0 ? false : true;
        }
        return deploymentSucceeded;
    }

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        List<Long> deploymentIdsToProcess = getDeploymentIdsToProcess();
        LOG.info(() -> "Deployments to process: " + deploymentIdsToProcess);
        int processedDeployments = 0;
        int numOfFailedDeployment = 0;
        // Each ID is counted as processed before it is tried, so failures are also part of the
        // total.
        for (Long deploymentId : deploymentIdsToProcess) {
            processedDeployments++;
            LOG.info(() -> "Processing deployment ID: " + deploymentId);
            if (!processDownloadsFromSingleDeployment(deploymentId)) {
                numOfFailedDeployment++;
                LOG.info(() -> "Failed in processing deployment ID: " + deploymentId);
                continue;
            }
            // if here, deployment was successful. Clean up marker file
            _markerHelper.eraseMarker(_markerHelper.getMarkerWhenDeploymentFound(deploymentId));
        }
        String pluralStr = getPluralString(processedDeployments, "deployment", "deployments");
        if (numOfFailedDeployment == 0) {
            return ActionResult.success("Processed downloads from " + processedDeployments + " " + pluralStr);
        }

        // Example: three deployments with one failure give "1 out of 3 deployments failed." as a
        // warning.
        return ActionResult
                .warning(numOfFailedDeployment + " out of " + processedDeployments + " " + pluralStr + " failed.");

    }
}
