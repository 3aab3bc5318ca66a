package oracle.retail.xenvironment.atoms.http;

import dtv.util.NioFileUtils;
import dtv.util.crypto.EncString;
import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.net.upload.HttpFileUploader;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.net.ssl.SSLContext;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.ConfigSet;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.IXenvWebSocketMessage;
import oracle.retail.xenvironment.websocket.protocol.XenvWebSocketFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.util.UriUtils;

/**
 * This atom uploads files to the Lead server.
 *
 */
public class UploadFilesToLead extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    /** ConfigSet key for the password used to authenticate the upload. */
    public static final String PASSWORD = "password";

    /**
     * ConfigSet key for the username used to authenticate the upload. This is optional - if left unset, will default to
     * the XStore client code.
     */
    public static final String USERNAME = "username";

    /**
     * ConfigSet key for the authentication mechanism to use for the upload. Non-required. See {@link
     * IHttpAuthorizationProviderFactory} for available authentication mechanisms. If unset, the default {@value
     * AUTH_TYPE_DEFAULT} value is used.
     */
    public static final String AUTH_TYPE = "auth_type";

    /**
     * Default authorization provider. Used if {@value AUTH_TYPE} is unset.
     */
    public static final String AUTH_TYPE_DEFAULT = "xenv";

    /**
     * ConfigSet key for the directory where files should be moved after the upload. Required if {@value
     * ARCHIVE_ON_SUCCESS} is {@code true}.
     */
    public static final String ARCHIVE_DIR = "archive_dir";

    /**
     * ConfigSet key for whether the files to upload should be archived (moved) after the upload has completed
     * successfully.
     */
    public static final String ARCHIVE_ON_SUCCESS = "archive_on_success";

    /**
     * ConfigSet key for whether the files to upload should be deleted after the upload has completed successfully.
     */
    public static final String DELETE_ON_SUCCESS = "delete_on_success";

    /** ConfigSet key for the directory in which the files to upload are located. */
    public static final String DIR = "dir";

    /** ConfigSet key for the file spec of the files to upload. */
    public static final String FILE_SPEC = "file_spec";

    /**
     * ConfigSet key indicating the encoding of string data in the request. This key is optional, and when unspecified
     * the default platform character set is used. The value must be set to the name of the desired character set, e.g.
     * UTF-8.
     */
    public static final String REQUEST_ENCODING = "request_encoding";

    /** ConfigSet key for the number of times to try the upload if it fails. */
    public static final String RETRIES = "retries";

    /** Default number of retries. */
    public static final int RETRIES_DEFAULT = 10;

    /** ConfigSet key for the retry interval in seconds. */
    public static final String RETRY_INTERVAL = "retry_interval";

    /** Default retry interval in seconds. */
    public static final int RETRY_INTERVAL_DEFAULT = 60;

    /** ConfigSet key for the connect and read timeout for file upload requests in seconds. */
    public static final String TIMEOUT = "timeout";

    /** Default timeout for file upload requests, in seconds. */
    public static final int TIMEOUT_DEFAULT = 30;

    /** ConfigSet key for whether any server hostname is trusted. */
    public static final String TRUST_ANY_SERVER = "trust_any_server";

    /** ConfigSet key for the upload URL. */
    public static final String UPLOAD_URL = "url";

    @Inject
    private IHttpAuthorizationProviderFactory _authFactory;

    private Callable<SSLContext> _sslContextProvider;

    @Inject
    private XenvConfig _xenvConfig;

    static EncString getPassword(ConfigSet argConfigs) {
        return argConfigs.decrypt(PASSWORD);
    }

    static Charset getRequestEncoding(ConfigSet argConfigs) {
        String encodingName = argConfigs.get(REQUEST_ENCODING);
        if (encodingName == null) {
            return Charset.defaultCharset();
        }
        return Charset.forName(encodingName);
    }

    static EncString getUsername(ConfigSet argConfigs) {
        if (argConfigs.get(USERNAME, () -> "").isEmpty()) {
            return EncString.valueOf(SecretKeyCipherManager.getInstance().getClientCode().getBytes(StandardCharsets.UTF_8));
        }
        return argConfigs.decrypt(USERNAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {
        File archive = getArchiveDir();
        if (getArchiveOnSuccess() && !archive.isDirectory()) {
            if (!archive.mkdirs() && !archive.exists()) {
                LOG.warn("unable to create {}", archive);
            }
        }
        File dir = getDir();
        File[] filesToUpload = dir.listFiles((FileFilter) new WildcardFileFilter(getFileSpec()));
        if (filesToUpload == null || filesToUpload.length == 0) {
            LOG.info("No files to upload.");
            return ActionResult.success("No files to upload");
        }

        int errors = 0;
        for (File file : filesToUpload) {
            LOG.info(() -> "Found file to upload: " + file);
            boolean success = false;
            int maxRetries = getMaxRetries();

            retryloop:
            for (int retries = 0; retries < maxRetries; retries++) {
                try {
                    if (retries > 0) {
                        try {
                            Thread.sleep(getRetryIntervalMillis());
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return ActionResult.error("Interrupted", e);
                        }
                    }
                    if (_xenvConfig.isTempStoreRegister()) {
                        LOG.info("Uploading file via websocket.");
                        IXenvWebSocketMessage msg = new XenvWebSocketFile("upload", file);
                        XenvWebSocketMessenger.getInstance().sendXenvMessage(msg);
                        success = true;

                    } else {
                        LOG.info("Uploading file via HTTP.");
                        HttpFileUploader fileUploader = new HttpFileUploader();
                        if (_sslContextProvider != null) {
                            fileUploader.setSslSocketFactory(_sslContextProvider.call().getSocketFactory());
                        }
                        getHttpAuthorizationProvider().addAuth(fileUploader, config());
                        fileUploader.setConnectTimeout(getTimeoutMillis());
                        fileUploader.setReadTimeout(getTimeoutMillis());
                        fileUploader.setTrustAnyHostname(getTrustAnyServer());
                        String baseUrl = getUrl().toString();
                        fileUploader.setRequestUrl(new URL((baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                                + UriUtils.encode(file.getName(), "UTF8")));
                        fileUploader.put(file);
                        success = true;
                        LOG.info("Successfully uploaded file.");
                    }
                    // failures while deleting or archiving are handled like upload failures and retried
                    if (getDeleteOnSuccess()) {
                        FileUtils.forceDelete(file);
                    } else if (getArchiveOnSuccess()) {
                        NioFileUtils.moveFileToDir(file.toPath(), archive.toPath(),
                                new CopyOption[] {StandardCopyOption.ATOMIC_MOVE});
                    }
                    break retryloop;
                } catch (SocketException socketEx) {
                    LOG.error("A connection error occurred.", socketEx);
                } catch (SocketTimeoutException ex) {
                    LOG.error("Connection to " + config().get(UPLOAD_URL) + " timed out.", ex);
                } catch (Exception ex) {
                    LOG.catching(ex);
                }
            } // end retry loop

            if (!success) {
                errors += 1;
            }
        } // end file loop

        return errors > 0 ? ActionResult.error("One or more files failed to upload.") : ActionResult.success("All files " +
                "were uploaded successfully.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(UPLOAD_URL);
        assertSet(DIR);
        assertSet(FILE_SPEC);
        if (getArchiveOnSuccess()) {
            assertSet(ARCHIVE_DIR);
        }
        getHttpAuthorizationProvider().validateConfigs(config());
    }

    void setSslContextProvider(Callable<SSLContext> argSslContextProvider) {
        _sslContextProvider = argSslContextProvider;
    }

    private File getArchiveDir() {
        return XenvFileUtils.toCanonicalFile(config().get(ARCHIVE_DIR, () -> "."));
    }

    private boolean getArchiveOnSuccess() {
        return config().bool(ARCHIVE_ON_SUCCESS);
    }

    private String getAuthType() {
        return config().get(AUTH_TYPE, () -> AUTH_TYPE_DEFAULT);
    }

    private boolean getDeleteOnSuccess() {
        return config().bool(DELETE_ON_SUCCESS);
    }

    private File getDir() {
        return XenvFileUtils.toCanonicalFile(config().get(DIR));
    }

    private String getFileSpec() {
        return config().get(FILE_SPEC);
    }

    private IHttpAuthorizationProvider getHttpAuthorizationProvider() {
        return _authFactory.get(getAuthType());
    }

    private int getMaxRetries() {
        return config().integer(RETRIES, () -> RETRIES_DEFAULT);
    }

    private int getRetryIntervalMillis() {
        return config().secondsToIntMillis(RETRY_INTERVAL, () -> RETRY_INTERVAL_DEFAULT);
    }

    private int getTimeoutMillis() {
        return config().secondsToIntMillis(TIMEOUT, () -> TIMEOUT_DEFAULT);
    }

    private boolean getTrustAnyServer() {
        return config().bool(TRUST_ANY_SERVER);
    }

    private URL getUrl() throws MalformedURLException {
        return new URL(config().get(UPLOAD_URL));
    }
}
