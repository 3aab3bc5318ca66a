// Stand-in for the maker's class of this name, which cannot be had: downloads over HTTP(S) with Basic credentials,
// retrying failed attempts and resuming a partly received file with a Range request.
package dtv.util.net.download;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.crypto.EncString;
import dtv.util.net.ContentRange;
import dtv.util.net.HttpClient;
import dtv.util.password.BasicAuthCredentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each download makes 1 + numberOfRetries attempts at most. A 404 ends it at once with FileNotFoundException, any
 * other 4xx (but 408 and 429) with an IOException. Host names are not checked by default: registers are addressed
 * by IP.
 */
public class HttpFileDownloader extends HttpClient {
  private static final Logger LOG = LogManager.getLogger();
  /** Response header with the SHA-1 (hex) of the file, checked when {@link #setHash(boolean)} is on. */
  public static final String SHA1_HEADER = "X-Xenvironment-SHA1";

  private String _userName;
  private Supplier<EncString> _passwordHolder;
  private int _numberOfRetries = 0;
  private int _intervalBetweenRetriesInMillis = 5000;
  private boolean _hash;

  public HttpFileDownloader() {
    setTrustAnyHostname(true);
  }

  public void setUserName(String argUserName) {
    _userName = argUserName;
  }

  public void setUserName(EncString argUserName) {
    _userName = (argUserName == null) ? null : EncString.getSensitiveData(argUserName);
  }

  /** @param argHolder gives the password each time a request is made */
  public void setPasswordHolder(Supplier<EncString> argHolder) {
    _passwordHolder = argHolder;
  }

  public void setPasswordHolder(IIpcSecretHolder argHolder) {
    _passwordHolder = argHolder::currentPassword;
  }

  public int getNumberOfRetries() {
    return _numberOfRetries;
  }

  public void setNumberOfRetries(int argRetries) {
    _numberOfRetries = Math.max(0, argRetries);
  }

  public int getIntervalBetweenRetriesInMillis() {
    return _intervalBetweenRetriesInMillis;
  }

  public void setIntervalBetweenRetriesInMillis(int argMillis) {
    _intervalBetweenRetriesInMillis = Math.max(0, argMillis);
  }

  /** @param argHash true to compare the file with the SHA-1 the server sends in {@value #SHA1_HEADER} */
  public void setHash(boolean argHash) {
    _hash = argHash;
  }

  @Override
  protected String getAuthorization() {
    if (_userName == null) {
      return super.getAuthorization();
    }
    EncString pwd = (_passwordHolder == null) ? null : _passwordHolder.get();
    return BasicAuthCredentials.encodeBasicCredentialsHeader(_userName, pwd, StandardCharsets.UTF_8);
  }

  /**
   * Downloads the URL into the file (parent folders are made). A retry resumes after the bytes already received.
   * @return the hashes of the whole file
   * @throws FileNotFoundException if the server answers 404
   * @throws IOException if every attempt failed; the partial file is then removed
   */
  public SetOfHashes downloadFile(URL argUrl, File argFile) throws IOException {
    File dir = argFile.getAbsoluteFile().getParentFile();
    if (dir != null) {
      Files.createDirectories(dir.toPath());
    }
    Files.deleteIfExists(argFile.toPath());
    for (int attempt = 0;; attempt++) {
      try {
        String sha1 = fetchToFile(argUrl, argFile);
        SetOfHashes hashes = new SetOfHashes();
        hashes.update(argFile);
        if (_hash && sha1 != null && !hashes.verify("SHA-1", sha1)) {
          Files.deleteIfExists(argFile.toPath());
          throw new IOException("SHA-1 of " + argUrl + " does not match " + sha1);
        }
        if (_hash && sha1 == null) {
          LOG.warn("{} sent no {} header; hash not compared", argUrl, SHA1_HEADER);
        }
        return hashes;
      } catch (IOException ex) {
        if (!shouldRetry(ex, attempt, argUrl)) {
          Files.deleteIfExists(argFile.toPath());
          throw ex;
        }
      }
    }
  }

  /** Downloads the URL into memory. */
  public byte[] downloadFileToByteArray(URL argUrl) throws IOException {
    return downloadFileToByteArray(argUrl, null);
  }

  /** Downloads the URL into memory, sending the Accept header given (null for none). */
  public byte[] downloadFileToByteArray(URL argUrl, String argAccept) throws IOException {
    for (int attempt = 0;; attempt++) {
      try {
        HttpURLConnection cxn = openConnection(argUrl, "GET");
        try {
          if (argAccept != null) {
            cxn.setRequestProperty("Accept", argAccept);
          }
          int status = cxn.getResponseCode();
          if (status != HttpURLConnection.HTTP_OK) {
            throw statusFailure(cxn, status);
          }
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          try (InputStream in = cxn.getInputStream()) {
            checkLength(cxn, in.transferTo(bytes));
          }
          return bytes.toByteArray();
        } finally {
          cxn.disconnect();
        }
      } catch (IOException ex) {
        if (!shouldRetry(ex, attempt, argUrl)) {
          throw ex;
        }
      }
    }
  }

  /** One attempt; appends to what the file holds. @return the SHA-1 header, if sent */
  private String fetchToFile(URL argUrl, File argFile) throws IOException {
    long have = argFile.length();
    HttpURLConnection cxn = openConnection(argUrl, "GET");
    try {
      if (have > 0) {
        cxn.setRequestProperty("Range", "bytes=" + have + "-");
      }
      int status = cxn.getResponseCode();
      boolean append = false;
      if (status == HttpURLConnection.HTTP_PARTIAL && have > 0) {
        String range = cxn.getHeaderField("Content-Range");
        if (startOf(range) != have) {
          Files.deleteIfExists(argFile.toPath());
          throw new IOException("Unexpected range " + range + " from " + argUrl + "; restarting");
        }
        append = true;
        LOG.info("Resuming {} at byte {}", argUrl, have);
      } else if (status == HttpURLConnection.HTTP_NO_CONTENT && have > 0) {
        return cxn.getHeaderField(SHA1_HEADER); // the file was complete
      } else if (status == 416) {
        Files.deleteIfExists(argFile.toPath());
        throw new IOException("Range not satisfiable at " + argUrl + "; restarting");
      } else if (status != HttpURLConnection.HTTP_OK) {
        throw statusFailure(cxn, status);
      }
      try (InputStream in = cxn.getInputStream(); OutputStream out = new FileOutputStream(argFile, append)) {
        checkLength(cxn, in.transferTo(out));
      }
      return cxn.getHeaderField(SHA1_HEADER);
    } finally {
      cxn.disconnect();
    }
  }

  /** The connection may end early without an error; then the body is shorter than its Content-Length. */
  private static void checkLength(HttpURLConnection argCxn, long argReceived) throws IOException {
    long expected = argCxn.getContentLengthLong();
    if (expected >= 0 && argReceived < expected) {
      throw new IOException("Connection ended after " + argReceived + " of " + expected + " bytes from "
          + argCxn.getURL());
    }
  }

  private static long startOf(String argContentRange) {
    try {
      return (argContentRange == null) ? -1 : new ContentRange(argContentRange).getStart();
    } catch (IllegalArgumentException ex) {
      return -1;
    }
  }

  private static IOException statusFailure(HttpURLConnection argCxn, int argStatus) throws IOException {
    IOException ex = statusException(argCxn, argStatus);
    boolean fatal = argStatus >= 400 && argStatus < 500 && argStatus != HttpURLConnection.HTTP_CLIENT_TIMEOUT && argStatus != 429;
    return (fatal && !(ex instanceof FileNotFoundException)) ? new FinalStatusException(ex.getMessage()) : ex;
  }

  /** Logs the failure and sleeps before the next attempt. @return false if no attempt is left or none can help */
  private boolean shouldRetry(IOException argEx, int argAttempt, URL argUrl) throws InterruptedIOException {
    if (argEx instanceof FileNotFoundException || argEx instanceof FinalStatusException
        || argAttempt >= _numberOfRetries) {
      return false;
    }
    LOG.warn("Attempt {} to download {} failed: {}; retrying in {} ms", argAttempt + 1, argUrl, argEx.toString(),
        _intervalBetweenRetriesInMillis);
    try {
      Thread.sleep(_intervalBetweenRetriesInMillis);
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Interrupted while waiting to retry " + argUrl);
    }
    return true;
  }

  /** A status that another attempt would not change. */
  private static final class FinalStatusException extends IOException {
    private static final long serialVersionUID = 1L;

    FinalStatusException(String argMessage) {
      super(argMessage);
    }
  }
}
