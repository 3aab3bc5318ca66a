/*
 * Downloads, from each chosen register's file server, every non-empty file in an RSS directory
 * listing of remote_directory into local_directory, naming each copy with the register's host name
 * and a hyphen before the file's title. runAtomImpl walks the registers from getRegisters, and
 * processSingleRegister sets up one authenticated downloader, fetches and unmarshals the listing,
 * then hands each item to processItem. processItem can also ask the remote engine to archive the
 * downloaded file. A failure for a register is raised as FailedHostDataException, collected, and
 * later written as a CSV row by writeMissingPackagesFile, while the atom's result stays a success.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.config.ConfigException;
import dtv.util.jaxb.JaxbHelper;
import dtv.util.net.download.HttpFileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.update.rss.Channel;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.atoms.update.rss.Item;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.RegistrationDataManager.RegisterFilter;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gets the files from a directory listing. For each of the given registers a package listing from
 * {@link #getRemoteDirectory()} is obtained. Each file will be downloaded to
 * {@link #getLocalDirectory()} by prepending the hostname of the register followed by "-" to the
 * filename. If configured, after each file is downloaded the remote file is archived by sending an
 * ArchiveDownloadedFile message to the remote engine.
 */
public class GetFilesFromGroup extends Atom {
    private static final Logger LOG = LogManager.getLogger();
    public static final String ARCHIVE_REMOTE_FILES = "archive_remote_files";
    public static final String CHECK_SHA1 = "check_sha1";
    public static final String INCLUDE_LOCAL = "include_local";
    public static final String LOCAL_DIRECTORY = "local_directory";
    public static final String MISSING_PACKAGES_FILE = "missing_packages_file";
    public static final String REGISTERS = "registers";
    public static final String REMOTE_DIRECTORY = "remote_directory";
    public static final String REPORT_IF_NO_MISSING_PACKAGES = "report_if_no_missing_packages";
    public static final String RETRIES = "retries";
    public static final String RETRY_INTERVAL = "retry_interval";
    @Inject
    private IpcMessageHelper _msgHelper;
    @Inject
    private RegistrationDataManager _registrationDataManager;
    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private IIpcSecretHolder _ipcSecretHolder;

    @Override
    protected ActionResult runAtomImpl() throws IOException, JAXBException {
        // Each entry carries the register, file name and message of the failure that ended that
        // register's processing; there is at most one per register, since the exception leaves
        // processSingleRegister.
        Collection<FailedHostDataException> failedHostsData = new ArrayList<>();

        for (SystemInformation register : getRegisters()) {
            try {
                LOG.info("Downloading files from register {}/{}", register.getFqdn(), register.getIpAddress());
                processSingleRegister(register);
            } catch (FailedHostDataException ex) {
                failedHostsData.add(ex);
            }
        }
        // The CSV is written when failures exist or when report_if_no_missing_packages is true; in
        // the latter case, with no failures, it holds only the header row.
        if (alwaysCreateMissingPackagesFile() || !failedHostsData.isEmpty()) {
            writeMissingPackagesFile(failedHostsData);
        }

        return ActionResult.success("Downloaded all files.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(REMOTE_DIRECTORY);
        assertSet(LOCAL_DIRECTORY);
        assertSet(RETRIES);
        assertSet(RETRY_INTERVAL);
        assertSet(REPORT_IF_NO_MISSING_PACKAGES);
    }

    private boolean alwaysCreateMissingPackagesFile() {
        return config().bool(REPORT_IF_NO_MISSING_PACKAGES);
    }

    private File getLocalDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(LOCAL_DIRECTORY));
    }

    private File getMissingPackagesFile() {
        return XenvFileUtils.toCanonicalFile(config().get(MISSING_PACKAGES_FILE));
    }

    private int getNumberOfRetries() {
        // One retry is used when retries is not supplied.
        return config().integer(RETRIES, () -> 1);
    }

    private Iterable<SystemInformation> getRegisters() {
        // An explicit registers list takes precedence over discovery: each hostname is looked up,
        // and one that raises ConfigException is logged and left out rather than failing the atom.
        final String[] array = config().array(REGISTERS);
        final Collection<SystemInformation> list;
        if (array.length > 0) {
            list = new LinkedList<>();
            for (String host : array) {
                try {
                    list.add(_registrationDataManager.getRegisterDataByHostname(host));
                } catch (ConfigException ex) {
                    LOG.catching(ex);
                }
            }
        } else {
            // Without an explicit list, every active register except the local one is used;
            // collecting into a LinkedList keeps the result mutable so the local register can be
            // appended below.
            list = _registrationDataManager
                    .getData(RegisterFilter.EXCLUDE_INACTIVE, RegisterFilter.EXCLUDE_LOCAL)
                    .collect(Collectors.toCollection(LinkedList::new));
        }
        // The local register is appended last, after either kind of list.
        if (shouldIncludeLocalRegister()) {
            list.add(_registrationDataManager.getLocalRegisterData());
        }
        return list;
    }

    private String getRemoteDirectory() {
        return config().get(REMOTE_DIRECTORY);
    }

    private int getRetryIntervalInMillis() {
        return config().secondsToIntMillis(RETRY_INTERVAL);
    }

    private void processItem(SystemInformation argRegister, HttpFileDownloader argDownloader, Item argFile)
            throws FailedHostDataException {
        // Directories and zero-length entries in the listing are skipped, so they never produce a
        // download or an archive request.
        if (argFile.getDirectory()) {
            LOG.debug(() -> "File " + argFile.getLink() + " is a directory, will not download.");
            return;
        }

        if (argFile.getLength() == 0) {
            LOG.debug(() -> "Length of " + argFile.getLink() + " is 0, will not download.");
            return;
        }
        LOG.info(() -> "Downloading file " + argFile.getTitle());

        try {
            URL url = new URL(argFile.getLink());
            // The local name is the register's host name, a hyphen and the item title; for
            // example, host reg1 and title data.zip give reg1-data.zip in local_directory, and
            // fileInDirectory rejects a title that would resolve outside that directory.
            File localFile = fileInDirectory(getLocalDirectory(), argRegister.getHostName() + "-" + argFile.getTitle());

            // The same downloader serves every item of a register, so the hash setting is applied
            // again before each download.
            argDownloader.setHash(shouldCheckSHA1());
            argDownloader.downloadFile(url, localFile);

            // Archiving is requested only after downloadFile returns, and it sends the URL's path,
            // not the full URL, as file_to_archive.
            if (shouldArchiveRemoteFiles()) {
                LOG.info("Archiving remote file.");
                LOG.debug(() -> "File to archive: " + url.getPath());

                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("file_to_archive", url.getPath());
                _msgHelper.sendMessageToXenvironmentEngine(argRegister.asEngineConnectInfo(),
                        "ArchiveDownloadedFile", paramMap);
            }

        } catch (IOException ex) {
            LOG.error("Unable to download file " + argFile.getTitle() + " from " + argRegister.getHostName() + "/"
                    + argRegister.getIpAddress(), ex);
            // Any IOException, including a rejected local path, is rethrown as
            // FailedHostDataException; it propagates out of the loop in processSingleRegister, so
            // the remaining items for this register are not attempted.
            throw new FailedHostDataException(argRegister, argFile.getTitle(), "Unable to download file.", ex);
        }

    }

    private void processSingleRegister(SystemInformation argRegister) throws JAXBException, FailedHostDataException {
        // One downloader per register carries the retry count, the retry interval and the
        // credentials used for the listing fetch and for all file downloads.
        HttpFileDownloader downloader = new HttpFileDownloader();
        downloader.setNumberOfRetries(getNumberOfRetries());
        downloader.setIntervalBetweenRetriesInMillis(getRetryIntervalInMillis());

        // Authenticate to the remote file server as the engine user with the IPC secret.
        downloader.setUserName("xenv_engine");
        downloader.setPasswordHolder(_ipcSecretHolder);

        byte[] envRSSBytes = readDirectoryList(argRegister, downloader);

        // The listing bytes are unmarshalled into EnvRSS, whose channel items give each remote
        // entry's link, title, length and directory flag.
        EnvRSS envRSS = JaxbHelper.unmarshalXml(EnvRSS.class, envRSSBytes);

        Channel channel = envRSS.getChannel();
        for (Item file : channel.getItems()) {
            processItem(argRegister, downloader, file);
        }

    }

    private byte[] readDirectoryList(SystemInformation argRegister, HttpFileDownloader argDownloader)
            throws FailedHostDataException {
        try {
            // The listing URL is built over https from the register's IP address and file server
            // port, with remote_directory as the path, and is requested as application/rss+xml.
            URL directoryListURL = new URL("https", argRegister.getIpAddress(), argRegister.getFileServerPort(),
                    getRemoteDirectory());
            LOG.debug("Getting directory listing from: {}", directoryListURL);
            return argDownloader.downloadFileToByteArray(directoryListURL, "application/rss+xml");
        } catch (IOException ex) {
            LOG.error("Unable to retrieve directory listing for " + argRegister.getFqdn() + "/"
                    + argRegister.getIpAddress(), ex);
            // A file name of * marks a failure of the whole listing rather than of one file.
            throw new FailedHostDataException(argRegister, "*", "Unable to retrieve directory listing.", ex);
        }
    }

    private static File fileInDirectory(File argDirectory, String argName) throws IOException {
        File file = new File(argDirectory, argName);
        // Both paths are canonicalised before the prefix check, so a name whose .. segments climb
        // out of the directory is refused with an IOException.
        if (!file.getCanonicalFile().toPath().startsWith(argDirectory.getCanonicalFile().toPath())) {
            throw new IOException("File " + argName + " resolves outside of " + argDirectory);
        }
        return file;
    }

    private boolean shouldArchiveRemoteFiles() {
        return config().bool(ARCHIVE_REMOTE_FILES);
    }

    private boolean shouldCheckSHA1() {
        return config().bool(CHECK_SHA1);
    }

    private boolean shouldIncludeLocalRegister() {
        return config().bool(INCLUDE_LOCAL);
    }

    private void writeMissingPackagesFile(Iterable<FailedHostDataException> argFailedHostData) throws IOException {
        // An existing report is deleted first so the new report starts from an empty file.
        if (getMissingPackagesFile().exists()) {
            FileUtils.forceDelete(getMissingPackagesFile());
        }
        try (Writer w = dtv.util.FileUtils.getFileWriter(getMissingPackagesFile())) {
            w.append("store,reg,hostname,filename,message,status\n");
            for (FailedHostDataException failedHostData : argFailedHostData) {
                // Each row follows the header order: store number, register number and host name,
                // then the file name and message wrapped in double quotes so that commas inside
                // them stay in one field.
                w.append(_xenvConfig.getStoreNumber()).append(",")
                        .append(String.valueOf(failedHostData.getHost().getRegNum())).append(",")
                        .append(failedHostData.getHost().getHostName()).append(",\"")
                        .append(failedHostData.getFilename()).append("\",\"")
                        .append(failedHostData.getErrorMsg()).append("\",");
                // The status column looks the register up again by host name at write time, so it
                // reflects the active flag at that moment rather than when the failure happened.
                if (_registrationDataManager.getRegisterDataByHostname(failedHostData.getHost().getHostName())
                        .isActive()) {
                    w.append("active");
                } else {
                    w.append("inactive");
                }
                w.append("\n");
            }
        }
    }

    /**
     * Checked exception that records one register's failure; _filename is the item title, or *
     * when the listing itself could not be read.
     */
    private static class FailedHostDataException extends Exception {

        private static final long serialVersionUID = 1L;

        private final String _errorMsg;
        private final String _filename;
        private final SystemInformation _host;

        public FailedHostDataException(SystemInformation argHost, String argFilename, String argErrorMsg,
                Throwable argCause) {
            super(argErrorMsg, argCause);
            _host = argHost;
            _filename = argFilename;
            _errorMsg = argErrorMsg;
        }

        public String getErrorMsg() {
            return _errorMsg;
        }

        public String getFilename() {
            return _filename;
        }

        public SystemInformation getHost() {
            return _host;
        }
    }
}
