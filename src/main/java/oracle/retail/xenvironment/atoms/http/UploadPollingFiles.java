/*
 * Finds the files in a configured directory that match a wildcard pattern and uploads each one.
 * When no URL is configured, files go through the injected Xcenter services; otherwise each is
 * sent with an HTTP PUT to that URL. runAtomImpl picks one uploader for the whole run. uploadFile
 * retries each file, and afterUpload deletes or archives it once it succeeds. Each file's state is
 * folded into one overall state, which decides the action result.
 */
package oracle.retail.xenvironment.atoms.http;

import dtv.ipc.ActionState;
import dtv.util.NioFileUtils;
import dtv.util.config.ConfigException;
import dtv.util.net.DtvHostnameVerifier;
import dtv.util.net.SslUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.IXcenterServices;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.util.UriUtils;

public class UploadPollingFiles
    extends Atom
{
  private static final Logger LOG = LogManager.getLogger();

  public static final String PASSWORD = "password";
  public static final String USERNAME = "username";
  public static final String AUTH_TYPE = "auth_type";

  public static final String NON_SERVICE_AUTH_TYPE_DEFAULT = "basic";

  public static final String ARCHIVE_DIR = "archive_dir";
  public static final String ARCHIVE_ON_SUCCESS = "archive_on_success";
  public static final String DELETE_ON_SUCCESS = "delete_on_success";
  public static final String DIR = "dir";
  public static final String FILE_SPEC = "file_spec";
  public static final String REQUEST_ENCODING = "request_encoding";
  public static final String RETRIES = "retries";
  public static final int RETRIES_DEFAULT = 10;
  public static final String RETRY_INTERVAL = "retry_interval";
  public static final int RETRY_INTERVAL_DEFAULT = 60;
  public static final String TIMEOUT = "timeout";
  public static final int TIMEOUT_DEFAULT = 30;
  public static final String TRUST_ANY_SERVER = "trust_any_server";
  public static final String URL = "url";
  @Inject
  private IHttpAuthorizationProviderFactory _authFactory;
  @Inject
  private IXcenterServices _services;

  @Override
  protected ActionResult runAtomImpl()
  {
    // File.listFiles returns null when the directory is missing or unreadable, so that case is
    // reported as "no files" success, not as an error.
    File[] filesToUpload = getFilesToUpload();
    if (filesToUpload != null && filesToUpload.length != 0)
    {
      ActionResult result;
      // Done once before any upload so that afterUpload can move files into the archive directory;
      // a failure here is only logged and shows up later as a per-file WARNING.
      makeArchiveDirectoryIfRequired();
      try {
        Consumer<File> uploader;
        // The uploader is chosen once, so every file in this run uses the same transport, and a
        // single HttpPut instance is shared by all of them.
        if (useService())
        {
          uploader = _services::uploadPollingFile;
        }
        else
        {
          HttpPut put = new HttpPut();
          uploader = (pollingFile) -> put.upload(pollingFile);
        }

        // Starts at SUCCESS and is only ever replaced by the worst state seen, so one failed file
        // is enough to turn the whole result into a failure.
        ActionState overallState = ActionState.SUCCESS;
        for (File file : filesToUpload)
        {
          ActionState uploadState = uploadFile(file, uploader);
          overallState = overallState.worst(uploadState);
        }

        switch (overallState)
        {
        case SUCCESS:
          result = ActionResult.success("All files were uploaded successfully.");
          break;
        // WARNING can only come from afterUpload, meaning the bytes were sent but delete or
        // archive failed.
        case WARNING:
          result = ActionResult.warning("All files were uploaded, but there were problems cleaning up.");
          break;
        default:
          result = ActionResult.forState(overallState, "One or more files failed to upload.");
          break;
        }
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        result = ActionResult.error("Interrupted", e);
      }

      return result;
    }
    else
    {
      LOG.info("No files to upload.");
      return ActionResult.success("No files to upload");
    }
  }

  @Override
  protected void validateConfigs()
  {
    assertSet(DIR);
    assertSet(FILE_SPEC);

    // archive_dir is only required when archiving is enabled; getArchiveDir otherwise falls back
    // to ".".
    if (getArchiveOnSuccess())
    {
      assertSet(ARCHIVE_DIR);
    }

    // An empty or missing url selects the Xcenter service path, which needs its own connection
    // settings instead of HTTP auth settings.
    if (useService())
    {
      if (!XenvConfig.isXcenterConnectionConfigured())
      {
        throw new ConfigException("Xcenter connection has not been configured");
      }
    }
    else
    {
      // make sure our auth config is valid
      getNonServiceAuthorizationProvider().validateConfigs(config());
    }
  }

  /**
   * Delete takes precedence over archive when both flags are set. Any exception from either step
   * becomes WARNING, not ERROR, so the file is not uploaded again in this run and may stay in the
   * polling directory.
   */
  private ActionState afterUpload(File argFile)
  {
    LOG.info("Successfully uploaded file.");
    try
    {
      if (getDeleteOnSuccess())
      {
        // If this is configured to delete on success, delete.
        FileUtils.forceDelete(argFile);
      }
      else if (getArchiveOnSuccess())
      {
        // Otherwise, if this is configured to archive, move the file from the
        // PollingDir to the ArchiveDir.
        // If delete&archive are both configured, we default to delete.
        NioFileUtils.moveFileToDir(argFile.toPath(), getArchiveDir().toPath(),
            new CopyOption[] {StandardCopyOption.ATOMIC_MOVE});
      }
    }
    catch (Exception ex)
    {
      // warn if we can't delete or archive for some reason.
      return ActionState.WARNING;
    }

    return ActionState.SUCCESS;
  }

  private File getArchiveDir()
  {
    return XenvFileUtils.toCanonicalFile(config().get(ARCHIVE_DIR, () -> "."));
  }

  private boolean getArchiveOnSuccess()
  {
    return config().bool(ARCHIVE_ON_SUCCESS);
  }

  private boolean getDeleteOnSuccess()
  {
    return config().bool(DELETE_ON_SUCCESS);
  }

  private File getDir()
  {
    return XenvFileUtils.toCanonicalFile(config().get(DIR));
  }

  private String getFileSpec()
  {
    return config().get(FILE_SPEC);
  }

  private File[] getFilesToUpload()
  {
    // file_spec is a wildcard pattern matched against file names, for example "*.xml";
    // subdirectories that match are returned too.
    return getDir().listFiles((FileFilter) new WildcardFileFilter(getFileSpec()));
  }

  private int getMaxRetries()
  {
    return config().integer(RETRIES, () -> RETRIES_DEFAULT);
  }

  private IHttpAuthorizationProvider getNonServiceAuthorizationProvider()
  {
    String authType = config().get(AUTH_TYPE, () -> NON_SERVICE_AUTH_TYPE_DEFAULT);
    return _authFactory.get(authType);
  }

  private int getRetryIntervalMillis()
  {
    return config().secondsToIntMillis(RETRY_INTERVAL, () -> RETRY_INTERVAL_DEFAULT);
  }

  private String getUrl()
  {
    String url = config().get(URL);
    if ((url != null) && (!url.endsWith("/")))
    {
      url = url + "/";
    }

    return url;
  }

  private void makeArchiveDirectoryIfRequired()
  {
    if (getArchiveOnSuccess())
    {
      File archive = getArchiveDir();
      // The final exists() check covers mkdirs returning false because the directory appeared at
      // the same moment, which is not treated as a failure.
      if (!archive.isDirectory() && !archive.mkdirs() && !archive.exists())
      {
        LOG.warn("Unable to create {}.", archive);
      }
    }
  }

  /**
   * retries is the total number of attempts, not the number of extra ones. With the defaults of 10
   * attempts and 60 s, a file that keeps failing sleeps 9 times, for 540 s in all, before it
   * returns ERROR. A value of 0 or less makes no attempt and returns ERROR straight away.
   */
  private ActionState uploadFile(File argFile, Consumer<File> argUploader)
      throws InterruptedException
  {
    LOG.info("Found file to upload {}.", argFile);
    int maxRetries = getMaxRetries();
    for (int retryIndex = 1; retryIndex <= maxRetries;++retryIndex)
    {
      try {
        if (retryIndex > 1) {
          // The interval is read again on each retry and is only waited before attempts 2 and
          // later.
          int retryIntervalMillis = getRetryIntervalMillis();
          LOG.info("Will retry after {} ms.", retryIntervalMillis);
          Thread.sleep(retryIntervalMillis);
        }

        argUploader.accept(argFile);
        return afterUpload(argFile);
      } catch (RuntimeException ex) {
        LOG.error("Upload attempt {} of {} failed.", retryIndex, maxRetries, ex);
      }

    }

    return ActionState.ERROR;
  }

  private boolean useService()
  {
    return StringUtils.isEmpty(config().get(URL));
  }

  // Uploads a single file to the configured URL with an HTTP PUT
  private class HttpPut
  {
    HttpPut()
    {
    }

    void upload(File argFile)
    {
      try
      {
        // The file name is percent-encoded as a path segment, so spaces and reserved characters in
        // names do not break the URL.
        URL url = new URL(getUrl() + UriUtils.encode(argFile.getName(), "UTF8"));
        LOG.info("URL: " + url);

        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
        // The same timeout setting, 30 s by default (30000 ms), is applied to both connect and
        // read.
        httpCon.setConnectTimeout(getTimeoutMillis());
        httpCon.setReadTimeout(getTimeoutMillis());

        if (httpCon instanceof HttpsURLConnection)
        {
          HttpsURLConnection connection = (HttpsURLConnection) httpCon;
          SSLSocketFactory factory;
          try
          {
            // Only HTTPS connections get this socket factory; plain HTTP skips this block.
            factory = SslUtils.getSSLContext(null, null, (SecureRandom) null).getSocketFactory();
          }
          catch (KeyManagementException | NoSuchAlgorithmException ex1)
          {
            throw new IOException(ex1);
          }

          connection.setSSLSocketFactory(factory);
          // When trust_any_server is set, the default hostname verifier is replaced.
          if (getTrustAnyServer())
          {
            connection.setHostnameVerifier(new DtvHostnameVerifier());
          }

        }

        // The Authorization header has to be set before connect(), and this call uses the same
        // auth_type that validateConfigs checked.
        getNonServiceAuthorizationProvider().addAuth(httpCon, config());
        try {
          httpCon.setRequestMethod("PUT");
          httpCon.setDoInput(true);
          httpCon.setDoOutput(true);

          final long fileSize = argFile.length();
          LOG.debug(() -> "File size/content length [" + fileSize + "]");

          // avoid buffering the file to send it to the server
          httpCon.setFixedLengthStreamingMode(fileSize);

          httpCon.setRequestProperty("Content-Type", "application/octet-stream");
          httpCon.setRequestProperty("Content-Length", String.valueOf(fileSize));
          // The SHA-1 of the file is sent so the receiver can check the content; the file is read
          // once here and again for the body.
          httpCon.setRequestProperty("X-Xenvironment-SHA1", dtv.util.FileUtils.calculateSHA1(argFile));

          httpCon.connect();

          // copy file to stream
          try (OutputStream out = httpCon.getOutputStream(); FileInputStream inputStream = new FileInputStream(argFile))
          {
            IOUtils.copy(inputStream, out);
          }

          // check response code
          int httpResponseCode = httpCon.getResponseCode();
          // Any status outside 200..299, such as 3xx redirects, counts as a failure.
          boolean failed = (httpResponseCode < 200) || (httpResponseCode >= 300);

          byte[] response = null;
          // getErrorStream can return null, for example when there is no body, which is why the
          // stream is checked before copying.
          try (InputStream in = failed ? httpCon.getErrorStream() : httpCon.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream())
          {
            if (in != null)
            {
              IOUtils.copy(in, out);
              response = out.toByteArray();
            }
          }
          catch (IOException ex)
          {
            LOG.warn("Could not read response uploading to " + url, ex);
          }

          if (failed)
          {
            // The returned IOException is thrown, caught by the outer handler and wrapped, so
            // uploadFile sees it as a retryable failure.
            throw buildFailureException(httpResponseCode, response, getResponseCharset(httpCon));
          }

        }
        // DISCONNECT
        finally {
          httpCon.disconnect();
        }

      } catch (IOException ex) {
        // The Consumer interface cannot throw checked exceptions, so I/O failures are wrapped
        // here.
        throw new UncheckedIOException(ex);
      }
    }

    private IOException buildFailureException(int argResponseCode, byte[] argResponse, String argCharset)
        throws UnsupportedEncodingException
    {
      StringBuilder msg = new StringBuilder();
      msg.append("Received HTTP Response Code ").append(argResponseCode);
      if (argResponse != null)
      {
        // An unknown charset name throws UnsupportedEncodingException, and that exception, not the
        // status message, is what reaches uploadFile.
        msg.append(": ").append(argCharset == null ? new String(argResponse, Charset.defaultCharset()) : new String(argResponse, argCharset));
      }

      return new IOException(msg.toString());
    }

    /**
     * For example, "text/plain; charset=\"UTF-8\"" splits into "text/plain" and
     * "charset=\"UTF-8\""; the second yields UTF-8 once the quotes are stripped. Returns null when
     * there is no charset parameter, and the platform default is then used.
     */
    private String getResponseCharset(HttpURLConnection argCon)
    {
      String contentType = argCon.getContentType();
      if (contentType != null)
      {
        for (String param : contentType.split(";"))
        {
          String[] kv = param.trim().split("=", 2);
          if ((kv.length == 2) && "charset".equalsIgnoreCase(kv[0].trim()))
          {
            return StringUtils.strip(kv[1].trim(), "\"");
          }
        }
      }
      return null;
    }

    private int getTimeoutMillis()
    {
      return config().secondsToIntMillis(TIMEOUT, () -> TIMEOUT_DEFAULT);
    }

    private boolean getTrustAnyServer()
    {
      return config().bool(TRUST_ANY_SERVER);
    }
  }
}
