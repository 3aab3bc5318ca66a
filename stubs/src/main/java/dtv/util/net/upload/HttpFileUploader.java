// Stand-in for the maker's class of this name, which cannot be had: sends a file with an HTTP(S) PUT to the
// request URL, streaming it with a fixed length.
package dtv.util.net.upload;

import dtv.util.net.HttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpFileUploader extends HttpClient {
  private static final Logger LOG = LogManager.getLogger();

  /**
   * Puts the file to the request URL.
   * @param argFile the file to send
   * @throws IOException if it cannot be read or sent, or the server answers other than 2xx
   */
  public void put(File argFile) throws IOException {
    if (!argFile.isFile()) {
      throw new FileNotFoundException(argFile.getAbsolutePath());
    }
    HttpURLConnection cxn = openConnection(getRequestUrl(), "PUT");
    try {
      cxn.setDoOutput(true);
      cxn.setRequestProperty("Content-Type", "application/octet-stream");
      cxn.setFixedLengthStreamingMode(argFile.length());
      try (InputStream in = Files.newInputStream(argFile.toPath()); OutputStream out = cxn.getOutputStream()) {
        in.transferTo(out);
      }
      int status = cxn.getResponseCode();
      if (status < 200 || status > 299) {
        throw statusException(cxn, status);
      }
      LOG.debug("PUT {} to {}: {}", argFile, getRequestUrl(), status);
    } finally {
      cxn.disconnect();
    }
  }
}
