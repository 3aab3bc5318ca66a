package oracle.retail.xenvironment.atoms.update;

import dtv.util.FileUtils;
import dtv.util.crypto.EncString;
import dtv.util.jaxb.JaxbHelper;
import dtv.util.net.download.HttpFileDownloader;
import dtv.util.signature.SignatureValidator;
import dtv.util.zip.Zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.atoms.update.rss.Channel;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.deployment.manifest.ApplicationPriority;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Xenvironment Update Rss Helper
 *
 */
public class UpdateHelper {

    /**
     * Log entries from this class appear under the Atom logger's name, not UpdateHelper's.
     */
    private static final Logger LOG = LogManager.getLogger(Atom.class);

    public final static String RSS_CATEGORY_PATH = "rss.category.";

    private static final String XSTORE_INSTALL_PROPS = "xstore.install.properties";
    private static final String JRE_RELEASE_PROPS = "jre/release";
    private static final String PRE_STAGE_CONFIG = "pre_stage_directory";

    private File _directoryForTesting;

    /**
     * Validate signatures on the iterable of files.
     *
     * @param argUpdateList the files to verify.
     * @param argTruststore the signature's truststore.
     * @param argTruststorePassword the truststore's password.
     * @return true if all the files validate.
     */
    public static boolean validateSignatures(Iterable<File> argUpdateList, String argTruststore, EncString argTruststorePassword) {
        // Stops at the first file that fails, so later files are never checked. An empty iterable
        // returns true.
        for (File updateFile : argUpdateList) {
            if (!validateSignature(updateFile, argTruststore, argTruststorePassword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the signature of a file.
     *
     * @param argUpdateFile the file to validate.
     * @param argTruststore the signature's truststore.
     * @param argTruststorePassword the truststore's password.
     * @return true if the signature is validated.
     */
    static boolean validateSignature(File argUpdateFile, String argTruststore, EncString argTruststorePassword) {
        LOG.info("Validating signature on {}", argUpdateFile);

        // A new validator is built for every file. Any exception thrown during validation is
        // logged and counted as a failed signature; it is never passed to the caller.
        SignatureValidator sv = new SignatureValidator(argTruststore, argTruststorePassword);
        try {
            return sv.validateSignature(argUpdateFile);
        } catch (Exception ex) {
            LOG.error("Signature Validation Failed.", ex);
            return false;
        }
    }

    @Inject
    private XenvProperties _xenvironmentProperties;
    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Given a regular expression, removes matching ZIP files from the deployment
     * center.
     *
     * @param argDeploymentRegex Regex
     * @throws IOException when something internal fails.
     */
    public void deleteDeploymentFromSource(String argDeploymentRegex) throws IOException {
        String deploymentInboxDirectory = _xenvConfig.getXadminDeploymentDownloadInboxDirectory();

        // Files.walk recurses into subdirectories and throws if the inbox directory does not
        // exist.
        try (Stream<Path> walk = Files.walk(Paths.get(deploymentInboxDirectory))) {
        walk
                .filter(path -> XenvFileUtils.deploymentFileMatches(path, argDeploymentRegex)).forEach(path -> {
            // A failed delete is logged and the walk goes on, so the method can return normally
            // with some matching files still in place.
            try {
                LOG.warn("Deleting {}", path);
                Files.delete(path);
            } catch (IOException ex) {
                LOG.catching(ex);
            }
        });
        }
    }

    /**
     * Returns a new, empty RSS feed if there isn't an existing RSS file.
     *
     * @param argCategory the category you are retrieving the Rss feed for.
     * @return an Rss object representing the Rss feed for the specified category.
     * @throws JAXBException if the RSS feed cannot be unmarshalled.
     * @throws IOException if the RSS feed file cannot be read.
     */
    public EnvRSS getRssFeed(String argCategory) throws JAXBException, IOException {
        // The path is checked here and resolved again for the unmarshal. A missing file is not an
        // error.
        if (getRssFeedFile(argCategory).exists()) {
            return JaxbHelper.unmarshalXml(EnvRSS.class, getRssFeedFile(argCategory));
        } else {
            // The new feed gets a non-null, empty item list, so callers can add items without
            // checking for null.
            EnvRSS rss = new EnvRSS();
            Channel channel = new Channel();
            channel.setItems(new ArrayList<>());
            rss.setChannel(channel);
            return rss;
        }
    }

    /**
     * Downloads the RSS feed from the source system, retrying when it cannot be unmarshalled.
     * On a temporary store register the local feed is returned instead.
     *
     * @param argCategory the category you are retrieving the Rss feed for.
     * @param argSourceSystem the system to download the feed from.
     * @param argDownloader the downloader to use.
     * @param argUseHostname whether to use hostname instead of IP address.
     * @return an Rss object representing the Rss feed for the specified category.
     * @throws IOException if the RSS file cannot be downloaded.
     * @throws JAXBException if the RSS file cannot be unmarshaled.
     */
    public EnvRSS getRssFeed(String argCategory, SystemInformation argSourceSystem, HttpFileDownloader argDownloader, boolean argUseHostname) throws IOException, JAXBException {
        // A temporary store register reads its own local feed file and never contacts the source
        // system.
        if (_xenvConfig.isTempStoreRegister()) {
            return getRssFeed(argCategory);
        }

        // Retries only cover XML that fails to unmarshal. An IOException from the download is not
        // caught and leaves on the first attempt.
        int retries = argDownloader.getNumberOfRetries();
        URL url = getRssFeedUrl(argCategory, argSourceSystem, argUseHostname);

        JAXBException jaxbEx = null;
        for (int i = 0; i < Math.max(1, retries); i++) {
            // Each attempt downloads the feed again, so a partial or garbled response is replaced
            // on the next pass.
            byte[] xml = argDownloader.downloadFileToByteArray(url);
            try {
                return JaxbHelper.unmarshalXml(EnvRSS.class, xml);
            } catch (JAXBException ex) {
                jaxbEx = ex;
                LOG.warn("CAUGHT EXCEPTION - will retry", ex);
                try {
                    // The pause also runs after the final failed attempt, before the exception is
                    // thrown. An interrupt is logged, the flag is restored and the loop stops.
                    Thread.sleep(argDownloader.getIntervalBetweenRetriesInMillis());
                } catch (InterruptedException ie) {
                    LOG.info("CAUGHT EXCEPTION", ie);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Reached only after every attempt failed to unmarshal. The last parse error is rethrown.
        throw jaxbEx;
    }

    /**
     * @param category the category for which to you wish the RSS file object for.
     * @return a File representing the Rss XML file for the category specified.
     */
    public File getRssFeedFile(String category) {
        // For category "r2put" with web_location "feeds", this is <wwwroot>/feeds/r2put-rss.xml.
        // It uses the same location and file name that getRssFeedUrl requests remotely.
        return new File(getWwwRootDirectoryForCategoryLocation(getWebLocation(category)), category + "-rss.xml");
    }

    /**
     * Returns a File object representing the specified directory path location under the
     * application root directory.
     *
     * @param argCategory the update category this directory will coincide with
     * @return a File
     */
    public File getUpdateDirectory(String argCategory) {
        // For example, <wwwroot>/updates/r2put. The web location property is not used here.
        return new File(getWwwRootDirectoryForCategoryLocation("updates"), argCategory);
    }

    /**
     * Check to see if the category is configured to be "push from lead".<br>
     * Generally, the push happens from the Xenvironment that uploaded the file.
     * However, if this is true, the upload happens on the lead.
     *
     * @param argCategory A category of xstore package in the updates/ directory of the lead (e.g. r2put, orads.)
     * @return true - if atom is to "push from lead"
     */
    public boolean isPushFromLead(String argCategory) {
        return _xenvironmentProperties.bool(RSS_CATEGORY_PATH + argCategory + ".push_from_lead");
    }

    /**
     * Returns a collection of all category names currently configured for updates.
     *
     * @return update categories
     */
    Collection<String> getCategories() {
        // Categories exist only as prefixes of property names. No separate list of categories is
        // kept.
        Set<XenvConfigKey<?>> propSet = _xenvironmentProperties.getPropertyNames();

        return propSet.stream().map(XenvConfigKey::getName)
                .filter(name -> name.startsWith(RSS_CATEGORY_PATH))
                .map(name -> name.split("\\.")[2])
                .filter(this::getIncludeInAll)
                .collect(Collectors.toSet());
    }

    /**
     * Check to see if the category is configured to check xstore.install.properties in an update to see if it is older
     * than the current build on this system - if it is, the current build will not be uninstalled.
     *
     * @param argCategory Xstore update jar category to check
     * @return true if the Xstore.install.properties file is being checked
     */
    boolean getCheckTimeStampForCategory(String argCategory) {
        return _xenvironmentProperties.bool(RSS_CATEGORY_PATH + argCategory + ".check_timestamp");
    }

    /**
     * Gets the destination directory.
     *
     * @param argCategory the RSS category to find the destination directory for.
     * @return a File to the destination directory for the desired category.
     */
    File getDestinationDirectory(String argCategory) {
        // While a test directory is set, destination, source and staging all return that one
        // directory, whatever the category or priority.
        if (_directoryForTesting != null) {
            return _directoryForTesting;
        }

        // Reads "rss.category.<category>.destination_directory" and resolves it to a canonical
        // file.
        return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + ".destination_directory"));
    }

    /**
     * Get the file extension filter.
     *
     * @param argCategory the name of the template Rss category.
     * @return the file extension suffix to filter with, like "runtime" or '.orupgr".
     */
    String getFilter(String argCategory) {
        return _xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + ".filter");
    }

    /**
     * Retrieves the java version string from the update jar. If jre/release does not exist,
     * this will return an empty Optional.
     *
     * @param argUpdateZip the update zip to read jre/release from
     * @return an optional containing the java version if present, or empty if not.
     * @throws IOException Any exception encountered updating the jar
     *
     */
    Optional<String> getJavaVersionFromUpdateJar(File argUpdateZip) throws IOException {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            // If jre/release is absent or empty, nothing is written to the stream, and an empty
            // Optional is returned.
            Zip.unzip(argUpdateZip, JRE_RELEASE_PROPS, stream);

            if (stream.size() > 0) {
                Properties props = new Properties();
                props.load(new ByteArrayInputStream(stream.toByteArray()));

                String ver = props.getProperty("JAVA_VERSION");

                // jre/release stores values in quotes, e.g. JAVA_VERSION="1.8.0_202". Stripping
                // them gives 1.8.0_202. A value without a leading quote is returned as is.
                if (ver.charAt(0) == '"') {
                    ver = StringUtils.strip(ver, "\"");
                }

                return Optional.of(ver);
            }
        }
        return Optional.empty();
    }

    /**
     * Check to see if the category is configured to not require a local (pre-staged) file to be present - generally
     * There will be a local file to stage, but when it is enough to know that the remote version has changed, then
     * there may be no local file to "stage".
     *
     * @param argCategory Xstore update jar category to check
     * @return true if no local file is required
     */
    boolean getLocalFileNotRequired(String argCategory) {
        return _xenvironmentProperties.bool(RSS_CATEGORY_PATH + argCategory + ".local_file_not_required");
    }

    /**
     * Gets the pre-stage directory.
     *
     * @param argCategory the RSS category to find the pre-stage directory for.
     * @return a File to the pre-stage directory for the desired category, or null if none is configured.
     */
    File getPreStageDirectory(String argCategory) {
        // Returns null when the property is unset. Callers of getPreStageDirectory must allow for
        // no pre-stage directory.
        String preStageDirectory = _xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + "." + PRE_STAGE_CONFIG);

        return preStageDirectory == null ? null : new File(preStageDirectory);
    }

    /**
     * Returns all the files in a pre-stage directory for a specific category
     *
     * @param argCategory the RSS category to find the pre-stage directory for.
     * @return a File List of all the files in the pre-stage directory
     */
    File[] getPreStageFileList(String argCategory) {
        // Lists the pre-stage directory using the same per-category filter as the source and
        // staging listings.
        return FileUtils.getFileList(getPreStageDirectory(argCategory), getFilter(argCategory), 0);
    }

    /**
     * Get the ready marker file.
     *
     * @param argCategory the category of special ready marker files.
     * @param argApplicationPriority the application priority.
     * @return a ready marker file object.
     */
    File getReadyMarkerFile(String argCategory, ApplicationPriority argApplicationPriority) {
        // The key includes the priority's string form, e.g.
        // "rss.category.r2put.<priority>.ready_marker", so each priority has its own marker.
        return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + "." + argApplicationPriority + ".ready_marker"));
    }

    /**
     * Gets the source directory.
     *
     * @param argCategory the RSS category to find the source directory for.
     * @param argApplicationPriority the application priority.
     * @return a File to the source directory for the desired category.
     */
    File getSourceDirectory(String argCategory, ApplicationPriority argApplicationPriority) {
        if (_directoryForTesting != null) {
            return _directoryForTesting;
        }

        // Like the ready marker, the source directory is configured separately for each
        // application priority.
        return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + "." + argApplicationPriority + ".source_directory"));
    }

    /**
     * Returns all the files in a source directory for a specific category
     *
     * @param argCategory the RSS category to find the source directory for.
     * @param argApplicationPriority the application priority.
     * @return a File List of all the files in the source  directory
     */
    File[] getSourceFileList(String argCategory, ApplicationPriority argApplicationPriority) {
        // Source files are listed from the priority-specific directory, but filtered by the
        // category-wide filter.
        return FileUtils.getFileList(getSourceDirectory(argCategory, argApplicationPriority), getFilter(argCategory), 0);
    }

    /**
     * Gets the staging directory.
     *
     * @param argCategory the RSS category to find the staging directory for.
     * @return a File to the staging directory for the desired category.
     */
    File getStagingDirectory(String argCategory) {
        if (_directoryForTesting != null) {
            return _directoryForTesting;
        }

        return XenvFileUtils.toCanonicalFile(_xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + ".staging_directory"));
    }

    /**
     * Returns all the files in a staging directory for a specific category
     *
     * @param argCategory the RSS category to find the staging directory for.
     * @return a File List of all the files in the staging directory
     */
    File[] getStagingFileList(String argCategory) {
        return FileUtils.getFileList(getStagingDirectory(argCategory), getFilter(argCategory), 0);
    }

    /**
     * Check to see if the category has deployment ids in the file name that should be stripped.
     *
     * @param argCategory Xstore package category to check
     * @return true if the deployment information should be stripped
     */
    boolean getStripDeploymentInfoFromFilename(String argCategory) {
        return _xenvironmentProperties.bool(RSS_CATEGORY_PATH + argCategory + ".strip_deployment_info");
    }

    /**
     * Gets the Web location.
     *
     * @param argCategory the RSS category to find the web location for.
     * @return a String representing the web location directory for an RSS category. This path will be later appended
     *      to the srv server on the specified port from the XSource object.
     */
    String getWebLocation(String argCategory) {
        // This relative path is used both under the local www root and as the path part of the
        // remote feed URL. A change here moves both.
        return _xenvironmentProperties.get(RSS_CATEGORY_PATH + argCategory + ".web_location");
    }

    /**
     * Returns a File object representing the specified directory path location under the
     * application root directory.
     *
     * @param location the file or drectory location beneath the web root location to resolve into
     *        a File object.
     * @return a File
     */
    File getWwwRootDirectoryForCategoryLocation(String location) {
        return new File(_xenvConfig.getWwwRootDirectory(), location);
    }

    /**
     * Retrieves the Xstore version from the update jar. If xstore.install.properties does not exist,
     * this will return an empty Optional.
     *
     * @param argUpdateJar A zip file that contains info about the update jar
     * @return version info from the update jar
     * @throws IOException Any exception encountered updating the jar
     *
     */
    Optional<UpdateVersion> getXstoreVersionFromUpdateJar(File argUpdateJar) throws IOException {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            // An absent xstore.install.properties leaves the stream empty and gives an empty
            // Optional, not an error.
            Zip.unzip(argUpdateJar, XSTORE_INSTALL_PROPS, stream);

            if (stream.size() > 0) {
                Properties props = new Properties();
                props.load(new ByteArrayInputStream(stream.toByteArray()));

                UpdateVersion ver = new UpdateVersion();

                // Any of the three keys that is missing leaves its field null. The Optional is
                // still present.
                ver.setBaseVersion(props.getProperty("x.version"));
                ver.setCustVersion(props.getProperty("cust.version"));
                ver.setPatchVersion(props.getProperty("patch.version"));

                return Optional.of(ver);
            }
        }
        return Optional.empty();
    }

    /**
     * Lets tests redirect the destination, source and staging lookups to a single directory,
     * skipping the configured properties.
     */
    void setDirectoryForTesting(File argDirectoryForTesting) {
        _directoryForTesting = argDirectoryForTesting;
    }

    /**
     * Check to see if the category should be included when processing all categories.
     *
     * @param argCategory the category name.
     * @return true if the category should be included in processing when All is specified.
     */
    private boolean getIncludeInAll(String argCategory) {
        // The disabled flag is checked first and wins. A disabled category is excluded even if
        // exclude_from_all is false.
        if (_xenvironmentProperties.bool(RSS_CATEGORY_PATH + argCategory + ".disabled")) {
            LOG.debug(() -> "Category [" + argCategory + "] is disabled.");
            return false;
        }
        // A category is included in "all" unless it is explicitly excluded, so an unset flag means
        // included.
        return !_xenvironmentProperties.bool(RSS_CATEGORY_PATH + argCategory + ".exclude_from_all");
    }

    /**
     * Get the URL where the RSS XML file can be retrieved.
     *
     * @param argCategory the template Rss category.
     * @param argSource the source location.
     * @param useHostname whether to use hostname instead of IP address.
     * @return a fully-formed URL endpoint for the file.
     * @throws MalformedURLException when something gets messed up in assembly.
     */
    private URL getRssFeedUrl(String argCategory, SystemInformation argSource, boolean useHostname) throws MalformedURLException {
        // Hostname or IP is chosen per call, so the same source can be reached either way
        // depending on the caller.
        String hostString = useHostname ? argSource.getHostName() : argSource.getIp();
        return new URL("https", hostString, argSource.getFileServerPort(), getWebLocation(argCategory) + "/" + argCategory + "-rss.xml");
    }
}
