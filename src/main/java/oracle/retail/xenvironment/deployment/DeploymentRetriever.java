/*
 * Downloads the update files listed in the persisted deployment file map, checks each one against
 * its expected hash, reports the outcome to Xcenter's event queue and removes finished, cancelled
 * or expired entries from the map. getDeploymentFilesFromXcenter is the scheduled entry point: on
 * a lead register with an Xcenter connection it processes the deployment manifest, downloads
 * IMMEDIATE-priority files and starts their apply chain unless the store is closing, and then
 * expires stale entries. downloadDeployments also serves other priorities when called directly.
 * Every read-modify-write of the map happens under DeploymentFileMapPersistence.lock(). Files go
 * either through the Xcenter download service or through plain HTTP, depending on the cloud
 * setting.
 */
package oracle.retail.xenvironment.deployment;

import dtv.util.StringUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.config.ConfigException;
import dtv.util.net.download.HttpFileDownloader;
import dtv.util.net.download.SetOfHashes;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.atoms.update.UpdateHelper;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.IXcenterServices;
import oracle.retail.xenvironment.xcenter.deployment.CancelledDeploymentsRequest;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;
import oracle.retail.xenvironment.xcenter.updates.DownloadServiceRequest;
import oracle.retail.xenvironment.xcenter.updates.IDownloadServiceResponse;
import oracle.retail.xstore.deployment.manifest.DeploymentPriority;
import oracle.retail.xstore.deployment.manifest.Update;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The DeploymentRetriever retrieves files needed to apply deployment updates from the Deployment
 * Manifest file.
 */
public class DeploymentRetriever {
    private static final Logger LOG = LogManager.getLogger(DeploymentRetriever.class);

    @Inject
    private ActionFactory _actionFactory;
    @Inject
    private SystemState _currentSystemState;
    @Inject
    private XcenterEventLogMessageFactory _eventLogMessageFactory;
    @Inject
    private XcenterEventQueue _eventQueue;
    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private IXcenterServices _services;
    @Inject
    private DeploymentManifestProcessor _deploymentManifestProcessor;
    @Inject
    private MarkerHelper _markerHelper;
    /**
     * Loads and saves the map of pending file downloads, keyed by file name; the entries this
     * class removes or updates are kept only once it is saved.
     */
    @Inject
    private DeploymentFileMapPersistence _deploymentFileMapPersistence;
    @Inject
    private UpdateHelper _updateHelper;

    /**
     * Reads the download information stored the {@code argDownloadPriority} in deployment data
     * store and begins to download and/or validate the update if available. Information on the
     * update is deleted from the deployment data store.
     *
     * @param argDownloadPriority The priority to download deployments for.
     * @return {@code true} if one or more files were downloaded, false otherwise.
     * @throws JAXBException If deployment manifest cannot be parsed.
     * @throws IOException If the download file cannot be reached or an IO exception occurs while
     *         writing the downloaded file to the file system.
     */
    public boolean downloadDeployments(DeploymentPriority argDownloadPriority) throws JAXBException, IOException {
        long downloadBeginTime = System.currentTimeMillis();
        List<Long> cancelledDeploymentIds = null;
        if (!XenvConfig.isXcenterConnectionConfigured()) {
            LOG.warn("Xcenter connection has not been configured, cannot get cancelled deployments.");
        }
        // Cancelled ids are fetched only for STORE_CLOSE runs with a configured connection; in
        // every other case the list stays null and isUpdateCancelled treats no update as
        // cancelled.
        if (XenvConfig.isXcenterConnectionConfigured() && argDownloadPriority == DeploymentPriority.STORE_CLOSE) {
            cancelledDeploymentIds = _services.getCancelledDeploymentIds(new CancelledDeploymentsRequest(_xenvConfig, new Date()));
        }
        boolean ret = false;
        // The lock covers the load, every change and the save, so a concurrent caller cannot save
        // an older copy of the map over these changes.
        try (Closeable ignored = DeploymentFileMapPersistence.lock()) {
            DeploymentFileDataMap dfdm = _deploymentFileMapPersistence.load();

            // An explicit iterator is used so entries can be removed through iterator.remove()
            // while the map's values are being walked.
            Iterator<DeploymentFileData> iterator = dfdm.getMap().values().iterator();
            boolean needToSave = false;
            while (iterator.hasNext()) {
                DeploymentFileData value = iterator.next();
                Update update = value.getUpdate();
                String relativeUrl = update.getRelativeUrl();
                // Cancelled deployments are only looked up for STORE_CLOSE downloads
                if (isUpdateCancelled(cancelledDeploymentIds, update)) {
                    notifyXadminCancelledFileDownload(update.getDeploymentId(), relativeUrl);
                    LOG.info("Removing {} from deployment data store. It was cancelled.", relativeUrl);
                    iterator.remove();
                    needToSave = true;
                }
                else if (update.getDownloadPriority() == argDownloadPriority) {
                    LOG.info("Downloading {}", relativeUrl);
                    String updateType = update.getType();
                    String destinationDir = _xenvConfig.getXadminDeploymentDownloadDirectory(update.getApplyPriority(), updateType);
                    File destinationFile = new File(destinationDir, update.getRelativeUrl());
                    // Rejects a relative URL that resolves outside the download directory, for
                    // example "../x" against /d resolves to /x. The entry is kept with an error
                    // and the first attempt time, so it will later be expired rather than retried
                    // forever.
                    if (!isWithinDirectory(destinationDir, destinationFile)) {
                        LOG.error("Unable to download file. {} resolves outside of {}", relativeUrl, destinationDir);
                        // The initial attempt time is set only once, so expiry is measured from
                        // the first failed attempt, not the most recent one.
                        if (!value.downloadAttempted()) {
                            value.setInitialDownloadAttempt(downloadBeginTime);
                        }
                        value.setLastError("Relative URL " + relativeUrl + " resolves outside of the download directory.");
                        needToSave = true;
                        continue;
                    }

                    // The file is downloaded into a temporary file and is moved to destinationFile
                    // only after its hash has been validated.
                    try (TemporaryFileSet destinationFileSet = new TemporaryFileSet(destinationFile)) {
                        SetOfHashes hashes = null;
                        if (isRestDeploymentServer()) {
                            hashes = downloadFileViaService(update.getRelativeUrl(), destinationFileSet.getTempFile());
                        }
                        else {
                            hashes = downloadFileViaHttp(update.getRelativeUrl(), destinationFileSet.getTempFile());
                        }
                        //validate check sum
                        boolean isValidDownload = validateChecksum(update.getSha512(), update.getFileHash(), destinationFileSet.getTempFile(), hashes);
                        // The marker file is written for valid and invalid downloads alike, and
                        // before the validity check.
                        createMarkerFileIfNeeded(updateType, _xenvConfig.getXadminDeploymentDownloadMarker(update.getApplyPriority(), updateType));
                        // An invalid download is deleted, the deployment's marker is erased and an
                        // ERROR event is queued. The entry is still removed below, so a bad hash
                        // is not retried.
                        if (!isValidDownload) {
                            LOG.error("Deleting {} because it is not a valid download.", destinationFile.getAbsolutePath());
                            FileUtils.forceDelete(destinationFileSet.getTempFile());
                            _markerHelper.eraseMarker(_markerHelper.getMarkerWhenDeploymentFound(update.getDeploymentId()));
                            notifyXadminInvalidFileDownload(update.getDeploymentId(), relativeUrl);
                        }
                        else {
                            destinationFileSet.moveToFinalName();
                            notifyXadminFileDownload(update.getDeploymentId(), relativeUrl);
                        }
                        LOG.info("Removing {} from deployment data store.", relativeUrl);
                        iterator.remove();
                        needToSave = true;
                        // ret becomes true for any completed attempt, valid or not, so the caller
                        // may start the apply chain even when every file failed its hash.
                        ret = true;
                    }
                    catch (Throwable ex) {
                        LOG.error("Unable to download file.", ex);
                        if (!value.downloadAttempted()) {
                            value.setInitialDownloadAttempt(downloadBeginTime);
                        }
                        value.setLastError(ex.toString());
                        needToSave = true;
                    }
                }
            }
            // The map is written back only when an entry was removed or marked with an error.
            if (needToSave) {
                _deploymentFileMapPersistence.save(dfdm);
            }
            return ret;
        }
    }

    /**
     * Download an individual update file then validate its checksum.
     *
     * @param argRelativeUrl Url to download from (appended to deployment base url)
     * @param argTempFileSet Has the temp file to download into.
     * @param argExpectedSha512 Expected hash
     * @param argExpectedMd5 Expected hash
     * @param argDeleteInvalidDownload If file must be deleted when invalid
     * @return Boolean Success
     * @throws IOException If a problem occurs.
     * @throws ConfigException If a problem occurs.
     */
    public boolean downloadUpdateFile(String argRelativeUrl, TemporaryFileSet argTempFileSet, String argExpectedSha512, String argExpectedMd5,
            boolean argDeleteInvalidDownload)
            throws IOException, ConfigException {
        // Unlike downloadDeployments, this method neither takes the map lock nor touches the map;
        // it only fills the caller's temporary file and checks its hash.
        File tempFile = argTempFileSet.getTempFile();
        SetOfHashes hashes = null;
        // The service path needs both a configured connection and the cloud setting. Otherwise
        // HTTP is used, and a blank download URL raises ConfigException so the caller can retry
        // later instead of building a URL with no host.
        if (XenvConfig.isXcenterConnectionConfigured() && isRestDeploymentServer()) {
            hashes = downloadFileViaService(argRelativeUrl, tempFile);
        }
        else {
            if (_xenvConfig.getXadminDeploymentDownloadURL().isBlank()) {
                throw new ConfigException("Xcenter has not yet been configured, will try again later.");
            }
            hashes = downloadFileViaHttp(argRelativeUrl, tempFile);
        }
        boolean isValid = validateChecksum(argExpectedSha512, argExpectedMd5, tempFile, hashes);
        // When argDeleteInvalidDownload is false, an invalid file is left in the temp set for the
        // caller to deal with; the result is returned either way.
        if (!isValid && argDeleteInvalidDownload) {
            LOG.error("Deleting {} because it is not a valid download.", tempFile.getAbsolutePath());
            argTempFileSet.close();
        }
        return isValid;
    }

    /**
     * Uses the deployment manifest to retrieve the files needed for processing updates and
     * download them from the deployment server.
     *
     * @throws IOException If the download file cannot be reached or an IO exception occurs while
     *         writing the downloaded file to the file system.
     * @throws JAXBException If deployment manifest cannot be parsed.
     */
    public synchronized void getDeploymentFilesFromXcenter() throws IOException, JAXBException {
        // Only the lead register downloads deployment files; other registers return at once.
        if (!_xenvConfig.isLead()) {
            LOG.debug("This register is not a lead, skipping deployment file download.");
            return;
        }

        if (!XenvConfig.isXcenterConnectionConfigured()) {
            LOG.warn("Xcenter connection has not been configured, will not download deployments.");
            return;
        }

        // This lock is held across manifest processing, the IMMEDIATE downloads and expiry.
        // downloadDeployments and expireOldDeployments each request it again inside this block.
        try (Closeable ignored = DeploymentFileMapPersistence.lock()) {
            try {
                // A failure while processing the manifest is logged and not rethrown, so entries
                // already in the map are still downloaded and expired in this run.
                _deploymentManifestProcessor.processDeploymentManifest();
            }
            catch (Exception ex) {
                LOG.error("Unable to download deployment file.", ex);
            }

            // Download and apply any IMMEDIATE deployments unless the store is closing.
            downloadAndApplyImmediateDeploymentsIfNotClosing();

            // Expiry runs after the IMMEDIATE download attempt, so an entry that failed just now
            // has its first attempt time recorded before expiry is checked.
            expireOldDeployments();
        }
    }

    /**
     * Get Non downloaded deployment ids.
     *
     * @return List&lt;Long&gt; List of non downloaded deployments
     */
    public List<Long> getNonDownloadedDeploymentsIdList() {
        try {
            try (Closeable ignored = DeploymentFileMapPersistence.lock()) {
                DeploymentFileDataMap dfdm = _deploymentFileMapPersistence.load();
                // One id is returned per map entry, so a deployment with several pending files
                // appears several times in the list.
                return dfdm.getMap().values().stream().map((x) -> x.getUpdate().getDeploymentId()).collect(Collectors.toList());
            }
        }
        catch (IOException ex) {
            // An IOException from taking the lock, loading or releasing yields an empty list
            // rather than an error.
            return new ArrayList<>();
        }
    }

    /**
     * Take an expected hash and the hashes computed for a downloaded file, and compare them.
     *
     * @param argSha512 Expected hash
     * @param argMd5 Expected hash
     * @param argFile The downloaded file for which it should have this hash.
     * @param argHashes Set of hashes
     * @return Boolean match?
     */
    public boolean validateChecksum(String argSha512, String argMd5, File argFile, SetOfHashes argHashes) {
        // SHA-512 takes precedence: when it is present the MD5 value is ignored even if given.
        // argHashes must be non-null whenever either expected hash is non-empty.
        if (!StringUtils.isEmpty(argSha512)) {
            LOG.info("Verifying SHA-512 of {}", argFile.getAbsolutePath());
            return argHashes.verify("SHA-512", argSha512);
        }
        else if (!StringUtils.isEmpty(argMd5)) {
            LOG.info("Verifying MD5 of {}", argFile.getAbsolutePath());
            return argHashes.verify("MD5", argMd5);
        }
        else {
            LOG.info("Verifying hash: missing all hashes");
            // With no expected hash at all the download is treated as invalid, never accepted
            // unchecked.
            return false;
        }
    }

    /**
     * Creates a marker file for an update type if the given marker exists in the system.
     *
     * @param argUpdateType The type of update.
     * @param argMarkerFile The marker for the given update.
     */
    private void createMarkerFileIfNeeded(final String argUpdateType, final File argMarkerFile) {
        // A null marker means this apply priority and update type have no marker, so nothing is
        // written.
        if (argMarkerFile != null) {
            LOG.info("Creating marker file {}", argMarkerFile);
            // The marker file is created or overwritten with a short UTF-8 text naming the update
            // type. A write failure is only logged and does not fail the download.
            try (FileOutputStream markerFile = new FileOutputStream(argMarkerFile)) {
                markerFile.write(("Marker file for " + argUpdateType).getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException e) {
                LOG.error("Unable to write marker file!", e);
            }
        }
    }

    private void downloadAndApplyImmediateDeploymentsIfNotClosing() {
        // At this point deployment manifest file has been processed.
        // Check if we have any IMMEDIATE priority update files, if so start the download & apply action.
        // But only if the store is not closing
        if (_currentSystemState.getCurrentStoreState() == SystemState.StoreState.STORE_CLOSING) {
            LOG.info("Will not download IMMEDIATE deployments, store is closing.");
            return;
        }

        try {
            if (downloadDeployments(DeploymentPriority.IMMEDIATE)) {
                LOG.info("Deployments were downloaded, applying any IMMEDIATE deployments now...");

                // The configured wait action runs first, then the IMMEDIATE download-and-apply
                // chain is routed. Both run only when downloadDeployments reports at least one
                // completed attempt.
                _actionFactory.executeAction(_xenvConfig.getDeploymentRetrieverWaitAction(), Optional.empty(), Optional.empty());
                _actionFactory.routeAction(_xenvConfig.getXadminDeploymentImmediateDownloadAndApplyChain());
            }
        }
        catch (Exception ex) {
            // Errors from downloading or starting the actions are logged and swallowed, so the
            // caller still goes on to expire old deployments.
            LOG.catching(ex);
        }
    }

    private SetOfHashes downloadFileViaHttp(String argRelativeUrl, File argDestinationFile) throws IOException {
        HttpFileDownloader downloader = new HttpFileDownloader();

        downloader.setUserName(_xenvConfig.getXadminDeploymentDownloadUsername());
        // The password is supplied through a lambda, so the configuration is read only when the
        // downloader asks for it.
        downloader.setPasswordHolder(() -> _xenvConfig.getXadminDeploymentDownloadPassword());

        // The same timeout value is used for both connecting and reading.
        downloader.setConnectTimeout(_xenvConfig.getXadminDeploymentTimeoutMillis());
        downloader.setReadTimeout(_xenvConfig.getXadminDeploymentTimeoutMillis());

        downloader.setNumberOfRetries(_xenvConfig.getXadminDeploymentRetries());
        downloader.setIntervalBetweenRetriesInMillis(_xenvConfig.getXadminDeploymentRetryIntervalMillis());

        // The relative URL is joined to the configured base URL with exactly one slash between
        // them; see UrlBuilder.
        URL url = UrlBuilder.makeUrl(_xenvConfig.getXadminDeploymentDownloadURL(), argRelativeUrl);

        LOG.info("Downloading update file {} from {} to {}", argRelativeUrl, url, argDestinationFile.getAbsolutePath());

        try {
            return downloader.downloadFile(url, argDestinationFile);
        }
        catch (Exception ex) {
            LOG.catching(ex);

            // Delete a partially downloaded resource (if exists)
            if (argDestinationFile.exists()) {
                LOG.info("Deleting partial file [" + argDestinationFile.getAbsolutePath() + "]");
                FileUtils.forceDelete(argDestinationFile);
            }

            throw new IOException(ex);
        }
    }

    /**
     * No timeouts, credentials or base URL are set here; the request carries only the relative
     * URL, the retry settings and the destination file, and the hashes come back in the service
     * response.
     */
    private SetOfHashes downloadFileViaService(String argRelativeUrl, File argDestinationFile) {
        DownloadServiceRequest req = new DownloadServiceRequest();

        req.setRelativeUrl(argRelativeUrl);
        req.setNumberOfRetries(_xenvConfig.getXadminDeploymentRetries());
        req.setIntervalBetweenRetriesInMillis(_xenvConfig.getXadminDeploymentRetryIntervalMillis());
        req.setDestinationFile(argDestinationFile);

        IDownloadServiceResponse response = _services.downloadFile(req);
        return response.getHashes();
    }

    private void expireOldDeployments() throws JAXBException, IOException {
        // The configured expiry is in seconds; for example, 3600 becomes 3,600,000 ms. Multiplying
        // by 1000L keeps the product in long arithmetic.
        long expirationMillis = _xenvConfig.getXadminDeploymentRetryExpiration() * 1000L;

        try (Closeable ignored = DeploymentFileMapPersistence.lock()) {
            DeploymentFileDataMap dfdm = _deploymentFileMapPersistence.load();
            Iterator<Map.Entry<String, DeploymentFileData>> iterator = dfdm.getMap().entrySet().iterator();
            HashSet<String> expiredDeploymentIDs = new HashSet<>();
            long now = System.currentTimeMillis();
            // Entries that were never attempted never expire by time. Once one file of a deployment
            // expires, all entries of the same deployment are removed too.
            for (Map.Entry<String, DeploymentFileData> entry : dfdm.getMap().entrySet()) {
                if (entry.getValue().downloadAttempted() && (entry.getValue().getInitialDownloadAttempt() + expirationMillis < now)) {
                    expiredDeploymentIDs.add(XenvFileUtils.getDeploymentIdFromFilename(entry.getKey()).toString());
                }
            }
            while (iterator.hasNext()) {
                Map.Entry<String, DeploymentFileData> currentEntry = iterator.next();
                DeploymentFileData currentData = currentEntry.getValue();
                String currentFilename = currentEntry.getKey();
                // The deployment id is parsed from the map key, which is the file name, not read
                // from the entry's Update.
                String currentFileDeploymentId = XenvFileUtils.getDeploymentIdFromFilename(currentFilename).toString();
                if (expiredDeploymentIDs.contains(currentFileDeploymentId)) {
                    LOG.warn("Removing file {} from pending downloads because either it has been longer than {} seconds.  or one of the entries from this deployment is expired.",
                            currentFilename, expirationMillis / 1000, currentFileDeploymentId);
                    // The default text is used only when the entry has no stored error; any
                    // recorded error replaces it in the ERROR event.
                    String lastError = "File expired before any attempt to download.";
                    if (!StringUtils.isEmpty(currentData.getLastError())) {
                        LOG.warn(" --> Last error: {}", currentData.getLastError());
                        lastError = currentData.getLastError();
                    }
                    Update update = currentData.getUpdate();
                    _eventQueue.persistMessage(_eventLogMessageFactory.newDeploymentFileDownloadLogMessage(update.getDeploymentId(), currentFilename,
                            DeploymentFileStatus.ERROR, lastError));
                    LOG.info("Removing {} from deployment data store.", update.getRelativeUrl());
                    // Every file of an expired deployment is removed and reported, including files
                    // that were never attempted.
                    iterator.remove();
                }
            }
            // Source cleanup and the save happen only when something expired. The ids are joined
            // with "|", for example {"12","15"} becomes "12|15" in HashSet order, which is
            // unspecified.
            if (!expiredDeploymentIDs.isEmpty()) {
                _updateHelper.deleteDeploymentFromSource(String.join("|", expiredDeploymentIDs));
                _deploymentFileMapPersistence.save(dfdm);
                LOG.info("Deployments removed: {}", expiredDeploymentIDs);
            }
        }
    }

    /**
     * The cloud setting alone decides whether downloads go through the Xcenter service or plain
     * HTTP.
     */
    private boolean isRestDeploymentServer() {
        return _xenvConfig.isCloud();
    }

    private static boolean isWithinDirectory(String argDirectory, File argFile) {
        // Both paths are made absolute and normalized, so ".." segments are resolved before
        // comparing. A null directory is treated as the current working directory.
        Path base = new File(argDirectory == null ? "" : argDirectory).toPath().toAbsolutePath().normalize();
        Path target = argFile.toPath().toAbsolutePath().normalize();
        // startsWith on Path compares whole name elements, so /d2/x is not inside /d. The
        // directory itself is excluded, so an empty or "." relative URL is rejected.
        return target.startsWith(base) && !target.equals(base);
    }

    private boolean isUpdateCancelled(List<Long> argCancelledDeploymentIds, Update argUpdate) {
        // A null or empty list, which happens for any non-STORE_CLOSE run, means no update is
        // cancelled.
        return argCancelledDeploymentIds != null && !argCancelledDeploymentIds.isEmpty()
                && argCancelledDeploymentIds.contains(argUpdate.getDeploymentId());
    }

    /**
     * Cancelled, success and hash-mismatch results are each queued as a deployment file download
     * event with a fixed status and message.
     */
    private void notifyXadminCancelledFileDownload(long argDeploymentId, String argRelativeUrl) throws IOException {
        _eventQueue.persistMessage(_eventLogMessageFactory.newDeploymentFileDownloadLogMessage(argDeploymentId, argRelativeUrl, DeploymentFileStatus.CANCELLED,
                "Deployment cancelled, file not downloaded."));
    }

    private void notifyXadminFileDownload(long argDeploymentId, String argRelativeUrl) throws IOException {
        _eventQueue.persistMessage(_eventLogMessageFactory.newDeploymentFileDownloadLogMessage(argDeploymentId, argRelativeUrl, DeploymentFileStatus.SUCCESS,
                "File downloaded."));
    }

    private void notifyXadminInvalidFileDownload(long argDeploymentId, String argRelativeUrl) throws IOException {
        _eventQueue.persistMessage(_eventLogMessageFactory.newDeploymentFileDownloadLogMessage(argDeploymentId, argRelativeUrl, DeploymentFileStatus.ERROR,
                "Hash of downloaded file does not match"));
        LOG.info("HashMismatch occured for :" + argDeploymentId);
    }

    static class UrlBuilder {
        static URL makeUrl(String argBaseUrl, String argResource) throws MalformedURLException,
                UnsupportedEncodingException {
            StringBuilder url = new StringBuilder();
            url.append(argBaseUrl);
            boolean baseEndsWithSlash = argBaseUrl.endsWith("/");
            boolean resourceStartsWithSlash = argResource.startsWith("/");
            if (!baseEndsWithSlash && !resourceStartsWithSlash) {
                url.append('/');
            }
            else if (baseEndsWithSlash && resourceStartsWithSlash) {
                url.setLength(url.length() - 1);
            }
            url.append(argResource);
            return new URL(url.toString());
        }
    }
}
