// Stand-in for the maker's class of this name, which cannot be had: enrolls the store with the central server over HTTPS.
package oracle.retail.xstore.auth.idcs.enroll;

import dtv.util.crypto.EncString;
import dtv.util.net.SslUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import oracle.retail.deployment.enrollstore.EnrollStoreInfo;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.UnknownHttpStatusCodeException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Enrolls a store: {@code POST https://<server>:<port>/enrollStore} with Basic credentials of the given user and the
 * JSON body {@code {"organizationId":..,"retailLocationId":..,"tenancyId":..}}; the JSON answer is read as
 * {@link EnrollStoreInfo}. An HTTP error status is thrown as Spring's {@code HttpStatusCodeException}; an unknown
 * host or a refused connection as {@code UnknownHostException} / {@code ConnectException}. TLS trust is
 * {@link SslUtils#getDefaultSSLContext()} (the JDK's and the configured trust store).
 */
public class EnrollmentHelper {

  public static final String ENROLL_PATH = "/enrollStore";

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final Builder _builder;

  private EnrollmentHelper(Builder argBuilder) {
    _builder = argBuilder;
  }

  /**
   * @param argRetailLocationId the store number
   * @return the credentials issued to the store
   */
  public EnrollStoreInfo enrollStore(int argRetailLocationId)
      throws IOException, GeneralSecurityException {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("organizationId", _builder._organizationId);
    body.put("retailLocationId", argRetailLocationId);
    body.put("tenancyId", _builder._tenancyId);
    char[] user = EncString.getSensitiveDataChars(_builder._user);
    char[] password = EncString.getSensitiveDataChars(_builder._password);
    String auth = Base64.getEncoder().encodeToString(
        (new String(user) + ':' + new String(password)).getBytes(StandardCharsets.UTF_8));
    Arrays.fill(user, (char) 0);
    Arrays.fill(password, (char) 0);

    HttpsURLConnection con = (HttpsURLConnection) new URL("https", _builder._server, _builder._port, ENROLL_PATH).openConnection();
    con.setSSLSocketFactory(SslUtils.getDefaultSSLContext().getSocketFactory());
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    con.setConnectTimeout(30000);
    con.setReadTimeout(60000);
    con.setRequestProperty("Authorization", "Basic " + auth);
    con.setRequestProperty("Content-Type", "application/json");
    con.setRequestProperty("Accept", "application/json");
    if (_builder._acceptGzip) {
      con.setRequestProperty("Accept-Encoding", "gzip");
    }
    try {
      try (OutputStream out = con.getOutputStream()) {
        MAPPER.writeValue(out, body);
      }
      int code = con.getResponseCode();
      if (code >= 200 && code < 300) {
        return MAPPER.readValue(read(con, con.getInputStream()), EnrollStoreInfo.class);
      }
      throw statusException(code, con.getResponseMessage(), read(con, con.getErrorStream()));
    }
    finally {
      con.disconnect();
    }
  }

  private static byte[] read(HttpURLConnection argCon, InputStream argIn)
      throws IOException {
    if (argIn == null) {
      return new byte[0];
    }
    try (InputStream in = "gzip".equalsIgnoreCase(argCon.getContentEncoding()) ? new GZIPInputStream(argIn) : argIn) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toByteArray();
    }
  }

  private static RuntimeException statusException(int argCode, String argText, byte[] argBody) {
    HttpStatus status = HttpStatus.resolve(argCode);
    if (status == null) {
      return new UnknownHttpStatusCodeException(argCode, argText, HttpHeaders.EMPTY, argBody, StandardCharsets.UTF_8);
    }
    return status.is5xxServerError()
        ? HttpServerErrorException.create(status, argText, HttpHeaders.EMPTY, argBody, StandardCharsets.UTF_8)
        : HttpClientErrorException.create(status, argText, HttpHeaders.EMPTY, argBody, StandardCharsets.UTF_8);
  }

  /** Collects the enrollment settings. */
  public static class Builder {
    private long _organizationId;
    private String _server;
    private int _port = 443;
    private String _tenancyId;
    private EncString _user = EncString.blank();
    private EncString _password = EncString.blank();
    private boolean _acceptGzip = true;

    public Builder setOrganizationId(long argOrganizationId) {
      _organizationId = argOrganizationId;
      return this;
    }

    /** @param argServer host name of the central server */
    public Builder setServer(String argServer) {
      _server = argServer;
      return this;
    }

    public Builder setPort(int argPort) {
      _port = argPort;
      return this;
    }

    public Builder setTenancyId(String argTenancyId) {
      _tenancyId = argTenancyId;
      return this;
    }

    public Builder setUser(EncString argUser) {
      _user = argUser;
      return this;
    }

    public Builder setPassword(EncString argPassword) {
      _password = argPassword;
      return this;
    }

    public Builder setAcceptGzip(boolean argAcceptGzip) {
      _acceptGzip = argAcceptGzip;
      return this;
    }

    public EnrollmentHelper build() {
      if (_server == null || _server.isEmpty()) {
        throw new IllegalStateException("no server");
      }
      return new EnrollmentHelper(this);
    }
  }
}
