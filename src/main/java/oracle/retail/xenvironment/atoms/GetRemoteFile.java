/*
 * Downloads one file from a named register's file server over https to a local path, with retries,
 * an optional hash comparison and IPC-secret authentication supplied by IpcHttpFileDownloader.
 * runAtomImpl resolves the register by host name, builds the URL from its IP address, file server
 * port and remote_file_path, then configures and runs a single download.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.net.download.HttpFileDownloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.update.IpcHttpFileDownloader;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Downloads a file from a remote register via the file server.
 */
public class GetRemoteFile extends Atom {
    public static final String COMPARE_FILE_HASH = "compare_file_hash";
    public static final String LOCAL_FILE_PATH = "local_file_path";
    public static final String REMOTE_FILE_PATH = "remote_file_path";
    public static final String REMOTE_REGISTER = "remote_register";
    public static final String RETRIES = "retries";
    public static final String RETRY_INTERVAL = "retry_interval";

    @Inject
    private RegistrationDataManager _registrationDataManager;
    @Inject
    private IIpcSecretHolder _ipcSecretHolder;

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // getRemoteRegister looks the register up again on each call, so the IP address and the
        // port come from two separate lookups.
        String remoteIp = getRemoteRegister().getIpAddress();
        int port = getRemoteRegister().getFileServerPort();
        String path = getRemoteFilePath();

        URL remoteURL = new URL("https", remoteIp, port, path);

        HttpFileDownloader downloader = new IpcHttpFileDownloader(_ipcSecretHolder);
        downloader.setNumberOfRetries(getNumberOfRetries());
        downloader.setIntervalBetweenRetriesInMillis(getRetryIntervalInMillis());
        downloader.setHash(shouldCompareFileHash());
        // An IOException from the download is not caught in runAtomImpl, so a failed download
        // gives no warning result here.
        downloader.downloadFile(remoteURL, getLocalFile());

        return ActionResult.success("File " + getLocalFile().getAbsolutePath() + " downloaded successfully.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(REMOTE_REGISTER);
        assertSet(REMOTE_FILE_PATH);
        assertSet(LOCAL_FILE_PATH);
    }

    private File getLocalFile() {
        return XenvFileUtils.toCanonicalFile(config().get(LOCAL_FILE_PATH));
    }

    private int getNumberOfRetries() {
        // One retry is used when retries is not set.
        return config().integer(RETRIES, () -> 1);
    }

    private String getRemoteFilePath() {
        return config().get(REMOTE_FILE_PATH);
    }

    private SystemInformation getRemoteRegister() {
        return _registrationDataManager.getRegisterDataByHostname(config().get(REMOTE_REGISTER));
    }

    private int getRetryIntervalInMillis() {
        // Falls back to 60 when retry_interval is not set, before conversion to milliseconds.
        return config().secondsToIntMillis(RETRY_INTERVAL, () -> 60);
    }

    private boolean shouldCompareFileHash() {
        return config().bool(COMPARE_FILE_HASH);
    }

}
