/*
 * Downloads update files listed in per-category RSS feeds into staging directories. It checks the
 * configured category, or all categories when none is configured, and fetches each feed using the
 * lead register's system information. Each feed item is compared with a per-category download
 * history XML file to decide whether it must be fetched. A needed file is downloaded into a
 * temporary file from this machine, Xcenter or the lead register, depending on the register's
 * role. Once its checksum validates, it is moved to its staged name, given the feed's timestamp
 * and recorded in the history. The atom returns success if anything was downloaded, and otherwise
 * bypass or success according to bypass_if_none_found.
 */
package oracle.retail.xenvironment.atoms.update;

import dtv.ipc.ActionState;
import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.FileUtils;
import dtv.util.StringUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.config.ConfigException;
import dtv.util.jaxb.JaxbHelper;
import dtv.util.net.download.HttpFileDownloader;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.atoms.update.rss.Channel;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.deployment.DeploymentRetriever;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.XenvContainerUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Atom will check an RSS feed to see if we have gotten any new updates. If so it will download
 * them to a staging directory. If not, it will bypass when bypass_if_none_found is set.
 *
 */

public class CheckUpdates extends Atom {

    public static final String CATEGORY = "category";
    public static final String RETRIES = "retries";
    public static final String RETRY_INTERVAL = "retry_interval";
    public static final String BYPASS_IF_NONE_FOUND = "bypass_if_none_found";
    public static final int DEFAULT_RETRIES = 5;
    /**
     * Default retry interval, read in seconds and converted by getRetryIntervalMillis.
     */
    public static final int DEFAULT_RETRY_INTERVAL = 15;
    private static final Logger LOG = LogManager.getLogger();
    private static final String USE_HOSTNAME = "use_hostname";


    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private IIpcSecretHolder _ipcSecretHolder;
    @Inject
    private RegistrationDataManager _registrationDataManager;
    @Inject
    private UpdateHelper _updateHelper;
    @Inject
    private DeploymentRetriever _deploymentRetriever;
    
    /**
     * Only the exact names MD5, SHA-1 and SHA-512 are accepted, and any other name throws
     * IllegalArgumentException, which is not caught here. An IOException is logged and gives null.
     */
    private static String calculateHash(File argFile, String argHashType) {
        try {
            switch (argHashType) {
                case "MD5":
                    return FileUtils.calculateMd5(argFile);
                case "SHA-1":
                    return FileUtils.calculateSHA1(argFile);
                case "SHA-512":
                    return FileUtils.calculateSha512(argFile);
                default:
                    throw new IllegalArgumentException("unsupported hash type " + argHashType);
            }
        } catch (IOException ex) {
            LOG.catching(ex);
        }

        return null;
    }

    private static String getHashType(Item argItem) {
        String hashType = argItem.getHashType();
        // An item with a hash but no hash type is treated as SHA-1. If both are empty, the empty
        // type is returned unchanged.
        if (StringUtils.isEmpty(hashType) && !StringUtils.isEmpty(argItem.getHash())) {
            hashType = "SHA-1"; // must be a legacy feed
        }
        return hashType;
    }

    private static boolean isFileNewer(long argLastModifiedTimeStamp, File argDestinationFile) {
        // The comparison is strict, so equal timestamps count as not newer and the file is not
        // downloaded again.
        return argLastModifiedTimeStamp > argDestinationFile.lastModified();
    }

    private static boolean verifyHash(File argFile, String argHash, String argHashType) {
        // A null computed hash (read failure) never equals the expected hash, so verification
        // fails.
        return argHash.equals(calculateHash(argFile, argHashType));
    }

    @Override
    protected ActionResult runAtomImpl()
            throws IOException, JAXBException {
        String configuredCategory = getCategory();
        // A configured category limits the run to that single category.
        Collection<String> categories =configuredCategory == null ? _updateHelper.getCategories() :
        Collections.singleton(configuredCategory);
        LOG.debug("Categories: {}", categories);
        boolean itemsDownloaded = false;
        SystemInformation leadRegisterSystemInformation;
        try {
            // A failure here is logged and treated as null, which skips every category and leads
            // to the no-downloads result.
            leadRegisterSystemInformation = _registrationDataManager.getLeadRegisterSystemInformation();
        } catch (Exception ex) {
            LOG.warn(ex);
            leadRegisterSystemInformation = null;
        }
        if (leadRegisterSystemInformation != null) {
            for (String category : categories) {
                LOG.info("Getting feed data for {}", category);
                try {
                    EnvRSS rssFeed = _updateHelper.getRssFeed(category, leadRegisterSystemInformation, getDownloader(), getUseHostname());
                    if (downloadAllItemsForCategory(category, rssFeed)) {
                        itemsDownloaded |= true;
                    } else {
                        LOG.info("No updates downloaded for category " + category + ".");
                    }
                } catch (FileNotFoundException ignored) {
                    LOG.warn("No feed was found for category {}", category);
                }
            }
        }
        if (itemsDownloaded) {
            return ActionResult.success("Downloaded updates successfully.");
        } else {
            // Without bypass_if_none_found set to true, finding nothing still counts as success.
            return ActionResult.forState(
                    shouldBypassIfNoneFound() ? ActionState.BYPASS : ActionState.SUCCESS,
                    "No updates needed to be downloaded.");
        }

    }

    @Override
    protected void validateConfigs() {
        // all configs are optional
    }

    private URL changeToIpAddress(String argLink,boolean argLocalhost) throws MalformedURLException {
        URL url = new URL(argLink);
        SystemInformation register;
        register = _registrationDataManager.getRegisterDataByHostname(url.getHost());
        String host;
        if ( argLocalhost) {
            host = "127.0.0.1";
        } else {
            host = register == null ? null : register.getIpAddress();
        }
        if (host == null) {
            host = url.getHost();
            LOG.warn("Host [" + host + "] is unknown and could not be resolved");
        }
        return new URL(url.getProtocol(), host, url.getPort(), url.getFile());
    }

    /**
     * Returns true when there is no history, when the title is not in the history, or when the
     * feed hash differs from the recorded one. When the staged file exists and timestamp checking
     * is on, it returns true only if the feed timestamp is newer. Otherwise it returns true only
     * if a local file is required and its hash does not match. All other cases return false,
     * including a missing staged file.
     */
    private boolean doWeNeedToDownloadThisUpdate(String argCategory, String argUpdateName,
            String argUpdateHash, String argHashType, long argUpdateTimeStamp, Channel argLocalRssChannel) {
        if (argLocalRssChannel == null) return true;
        
        Optional<Item> found = argLocalRssChannel.getItems().stream()
                .filter(item -> item.getTitle().equals(argUpdateName))
                .findAny();
        
        if (!found.isPresent()) {
            LOG.info(() -> "Update " + argUpdateName + " has never been downloaded.");
            return true;
        }
        
        Item localItem = found.get();
        if (!localItem.getHash().equals(argUpdateHash)) {
            LOG.info(() -> "Update " + argUpdateName
                    + " has already been downloaded but the file hash has changed on the server.");
            return true;
        }
        File stagedFile = new File(_updateHelper.getStagingDirectory(argCategory), localItem.getTitle());
        if (stagedFile.exists()) {
            // With timestamp checking on, the staged file's hash is never checked.
            if (_updateHelper.getCheckTimeStampForCategory(argCategory)) {
                return isFileNewer(argUpdateTimeStamp, stagedFile);
            } else if (!_updateHelper.getLocalFileNotRequired(argCategory)
                           && !verifyHash(stagedFile, argUpdateHash, argHashType)) {
                LOG.info(() -> "Update "
                        + localItem.getTitle()
                        + " already exists in "
                        + _updateHelper.getDestinationDirectory(argCategory)
                        + " but the hash does not match.");
                return true;
            }
        }

        LOG.info("Update " + argUpdateName + " has already been downloaded and will not be downloaded again.");
        return false;
    }

    private boolean downloadAllItemsForCategory(String category, EnvRSS rss) throws JAXBException {
        boolean itemsDownloaded = false;
        for (Item item : rss.getChannel().getItems()) {
            String title = item.getTitle();
            LOG.debug("Checking download history for {}", title);
            String hash = item.getHash();
            String hashType = getHashType(item);
            if (doWeNeedToDownloadThisUpdate(category, title, hash, hashType, item.getLastModifiedTimeStamp(),
                    getLocalRssChannel(category))) {
                File downloadStagingArea = _updateHelper.getStagingDirectory(category);
                File stagedFile = new File(downloadStagingArea, title);

                // The download goes into the set's temporary file and reaches the staged name only
                // through moveToFinalName after validation.
                try (TemporaryFileSet stagedFileSet = new TemporaryFileSet(stagedFile)) {
                    try {
                        boolean fileValidated = false;
                        // A temp store register fetches from itself when the category is pushed
                        // from the lead, and from Xcenter otherwise. Every other register fetches
                        // from the lead register.
                        if (_xenvConfig.isTempStoreRegister()) {
                            if (_updateHelper.isPushFromLead(category)) {
                                fileValidated = downloadItemFromSelf(item, stagedFileSet);
                            } else {
                                fileValidated = downloadItemFromXcenter(item, stagedFileSet);
                            }
                        } else {
                            fileValidated = downloadItemFromLead(item, stagedFileSet);
                        }
                        if (fileValidated) {
                            stagedFileSet.moveToFinalName();
                            // Stamping the staged file with the feed's timestamp makes later
                            // isFileNewer checks compare like with like.
                            stagedFile.setLastModified(item.getLastModifiedTimeStamp());
                            itemsDownloaded = true;
                            // The history is updated only after a validated file has been moved
                            // into place. A JAXBException while saving it ends the whole run.
                            saveToDownloadHistory(category, item);
                        } else {
                            LOG.error("Hash of the downloaded file did not match hash from the feed!");
                        }
                    } catch (IOException | ConfigException ex) {
                        LOG.error("Couldn't download file " + item.getLink(), ex);
                    }
                }
            }
        }

        return itemsDownloaded;
    }

    private boolean downloadItemAndVerify(URL downloadURL, Item item, TemporaryFileSet stagedFileSet)
            throws IOException {
        LOG.info(() -> "Downloading " + downloadURL + " to "
                + stagedFileSet.getTempFile());
                
        String sha512hash = ""; 
        String md5hash = "";
        // Only an MD5 type, matched case-insensitively, fills the MD5 slot. Any other type,
        // including the SHA-1 default, fills the SHA-512 slot.
        if ("md5".equalsIgnoreCase(getHashType(item))) {
            md5hash = item.getHash();
        } else {
            sha512hash = item.getHash();
        }
        // Each call builds a new downloader carrying the configured retry count and interval.
        SetOfHashes hashes = getDownloader().downloadFile(downloadURL, stagedFileSet.getTempFile());
        return _deploymentRetriever.validateChecksum(sha512hash, md5hash, 
                                        stagedFileSet.getTempFile(), hashes);
    }

    private boolean downloadItemFromLead(Item item, TemporaryFileSet stagedFileSet)
            throws IOException {
        URL toDownload = changeToIpAddress(item.getLink(),false);
        return downloadItemAndVerify(toDownload, item, stagedFileSet);
    }

    private boolean downloadItemFromSelf(Item item, TemporaryFileSet stagedFileSet)
            throws IOException {
        URL toDownload = changeToIpAddress(item.getLink(),true);
        return downloadItemAndVerify(toDownload, item, stagedFileSet);
    }

    private boolean downloadItemFromXcenter(Item item, TemporaryFileSet stagedFileSet)
            throws IOException {
        LOG.info("This is a popup register, downloading from central.");
        String sha512hash = ""; 
        String md5hash = "";
        if ("md5".equalsIgnoreCase(getHashType(item))) {
            md5hash = item.getHash();
        } else {
            sha512hash = item.getHash();
        }
        return _deploymentRetriever.downloadUpdateFile(item.getTitle(), stagedFileSet, sha512hash, md5hash, false);
    }

    private String getCategory() {
        return config().get(CATEGORY);
    }

    private HttpFileDownloader getDownloader() {
        HttpFileDownloader fileDownloader = new IpcHttpFileDownloader(_ipcSecretHolder);
        fileDownloader.setNumberOfRetries(getRetries());
        fileDownloader.setIntervalBetweenRetriesInMillis(getRetryIntervalMillis());
        return fileDownloader;
    }

    private File getHistoryFile(String argCategory) {
        // For category xstore, this gives update-download-history-xstore.xml under res/data in the
        // environment data directory.
        return new File(_xenvConfig.getEnvDataDir(), "res/data/update-download-history-" + argCategory + ".xml");
    }

    private Channel getLocalRssChannel(String argCategory) {
        File historyFile = getHistoryFile(argCategory);
        LOG.info("Retrieving history for category [" + argCategory + "] from [" + historyFile.getAbsolutePath() + "]");
        if (!historyFile.exists()) {
            LOG.info("No history for this category.");
            return null;
        }

        try {
            EnvRSS rss = JaxbHelper.unmarshalXml(EnvRSS.class, historyFile);
            return rss.getChannel();
        } catch (Exception ex) {
            LOG.error("Unable to unmarshal the update history file: " + historyFile, ex);
            if (!historyFile.delete()) {
                // A failed delete is reported only if the file still exists afterwards.
                if (historyFile.exists()) {
                    LOG.error("unable to delete the update history file: " + historyFile);
                }
            }

            return null;
        }
    }

    private int getRetries() {
        return config().integer(RETRIES, () -> DEFAULT_RETRIES);
    }

    private int getRetryIntervalMillis() {
        return config().secondsToIntMillis(RETRY_INTERVAL, () -> DEFAULT_RETRY_INTERVAL);
    }

    private boolean getUseHostname() {
        // Inside a container the hostname is always used, and the use_hostname setting is ignored.
        if (XenvContainerUtils.isRunningInsideContainer()) {
            return true;
        } else {
            return config().bool(USE_HOSTNAME);
        }
    }

    private void saveToDownloadHistory(String argCategory, Item argItem) throws JAXBException, IOException {
        File historyFile = getHistoryFile(argCategory);
        LOG.debug(() -> "Saving [" + argItem.getLink() + "] to download history.");
        EnvRSS historyRSS;
        if (!historyFile.exists()) {
            historyRSS = new EnvRSS();
            historyRSS.setChannel(new Channel());
        } else {
            historyRSS = JaxbHelper.unmarshalXml(EnvRSS.class, historyFile);
        }

        // if there is already an item with the same title from a previous download, remove it
        historyRSS.getChannel().getItems().removeIf(currentItem -> argItem.getTitle().equals(currentItem.getTitle()));

        // After the removal above, the history holds at most one entry per title, and that entry
        // is the latest download.
        historyRSS.getChannel().getItems().add(argItem);
        JaxbHelper.marshal(historyRSS, historyFile, new File(_xenvConfig.getEnvDataDir(), "tmp"));
    }

    private boolean shouldBypassIfNoneFound() {
        return config().bool(BYPASS_IF_NONE_FOUND);
    }
}
