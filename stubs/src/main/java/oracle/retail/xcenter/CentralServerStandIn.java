// Stand-in for the store's central server, which cannot be had: a small HTTPS (or HTTP) server on loopback that
// answers the engine's central-server calls from its own data folder and the requests.
package oracle.retail.xcenter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code CentralServerStandIn [port] [data folder]}: listens on 127.0.0.1 (port: the argument, else setting
 * {@code port}, else 9443; data folder: the argument, else the working folder). Settings are
 * {@code standin.properties} of the data folder, read at each use: {@code protocol} https (default) or http;
 * {@code keystore} (relative to the data folder, default {@code ../engine/res/ssl/.keystore}, the key store of the
 * engine that {@code bin/xenv.sh} starts in run/engine, whose certificate that engine trusts) and
 * {@code keystore.password} (default xenvironment); {@code clock.offset.seconds} (added to this machine's clock);
 * {@code user.<name>=<password>}, who may enroll stores (none set: admin, password admin).
 * <p>
 * A store's folder is {@code store/<org>-<loc>}. Endpoints, with org and loc as query parameters or JSON fields:
 * <ul>
 * <li>{@code POST /enrollStore} (Basic sign-in; {@code organizationId, retailLocationId, tenancyId}): issues a client
 * id (kept in {@code enrolled.properties}; {@code clientAlreadyExists} when the store had one) and a new secret;</li>
 * <li>{@code POST /xcenter/rest/eventlog}: an event log message, appended to the store's {@code eventlog.log} (one
 * JSON object a line); 400 without message, category or a log level;</li>
 * <li>{@code POST /xcenter/rest/deploystatus}: a deployment status, appended to the store's {@code deploystatus.log};
 * 409 when the same id, phase, path and status are there already;</li>
 * <li>{@code GET /xcenter/rest/datetime?time=..}: this server's clock (text, yyyy-MM-ddTHH:mm:ss+zz:zz);</li>
 * <li>{@code GET /xcenter/rest/configpath?wkstn=..[&wkstnStart=..&wkstnEnd=..]}: the store's
 * {@code configpath.properties} as a JSON object, without the workstation overrides
 * ({@code xstore.config.path.overrides.workstation.<n>}) of other workstations than the one or the range asked;
 * 404 without the file;</li>
 * <li>{@code GET /xcenter/rest/cancelled?date=yyyy-MM-dd}: JSON array of the ids in the store's
 * {@code cancelled.txt} (lines {@code <id> [<yyyy-MM-dd cancelled from>]}) cancelled by that date;</li>
 * <li>{@code GET /xcenter/rest/updates?date=..}: a zip of the files of the store's {@code updates/} (deployment
 * manifests and configurations);</li>
 * <li>{@code GET /xcenter/rest/download/<path>}: the file {@code download/<path>}, ranges answered with 206;</li>
 * <li>{@code PUT /xcenter/rest/upload/<name>}: stored as {@code upload/<name>}.</li>
 * </ul>
 */
public final class CentralServerStandIn {
  public static final String BASE = "/xcenter/rest/";
  private static final Logger LOG = LogManager.getLogger(CentralServerStandIn.class);
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final FastDateFormat TIME = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT;
  private static final Set<String> LEVELS = Set.of("FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE");
  private static final String WKSTN_OVERRIDE = "xstore.config.path.overrides.workstation.";

  private final File _dir;
  private final String _protocol;
  private final HttpServer _server;
  private final ExecutorService _threads = Executors.newCachedThreadPool();

  public static void main(String[] argArgs) throws Exception {
    File dir = new File(argArgs.length > 1 ? argArgs[1] : ".").toPath().toAbsolutePath().normalize().toFile();
    Properties s = settings(dir);
    int port = Integer.parseInt(argArgs.length > 0 ? argArgs[0] : s.getProperty("port", "9443"));
    File keyStore = "http".equalsIgnoreCase(s.getProperty("protocol")) ? null
        : new File(dir, s.getProperty("keystore", "../engine/res/ssl/.keystore"));
    start(port, dir, keyStore, s.getProperty("keystore.password", "xenvironment"));
  }

  /**
   * @param argPort the port (0: any free one)
   * @param argKeyStore the key store for HTTPS, null for HTTP
   */
  public static CentralServerStandIn start(int argPort, File argDir, File argKeyStore, String argPassword)
      throws IOException, GeneralSecurityException {
    return new CentralServerStandIn(argPort, argDir, argKeyStore, argPassword);
  }

  private CentralServerStandIn(int argPort, File argDir, File argKeyStore, String argPassword)
      throws IOException, GeneralSecurityException {
    _dir = argDir;
    InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), argPort);
    if (argKeyStore == null) {
      _protocol = "http";
      _server = HttpServer.create(address, 0);
    } else {
      _protocol = "https";
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(KeyStore.getInstance(argKeyStore, argPassword.toCharArray()), argPassword.toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer https = HttpsServer.create(address, 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      _server = https;
    }
    endpoint("/enrollStore", "POST", this::enroll);
    endpoint(BASE + "eventlog", "POST", this::eventLog);
    endpoint(BASE + "deploystatus", "POST", this::deployStatus);
    endpoint(BASE + "datetime", "GET", this::dateTime);
    endpoint(BASE + "configpath", "GET", this::configPath);
    endpoint(BASE + "cancelled", "GET", this::cancelled);
    endpoint(BASE + "updates", "GET", this::updates);
    endpoint(BASE + "download/", "GET", this::download);
    endpoint(BASE + "upload/", "PUT", this::upload);
    _server.setExecutor(_threads);
    _server.start();
    LOG.info("Central server stand-in on {}://127.0.0.1:{}, data folder {}", _protocol, getPort(), _dir);
  }

  public int getPort() {
    return _server.getAddress().getPort();
  }

  public void stop() {
    _server.stop(0);
    _threads.shutdownNow();
  }

  private interface Endpoint {
    void answer(HttpExchange argEx, Map<String, String> argQuery) throws IOException;
  }

  /** An answer other than success. */
  private static final class Status extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final int _code;

    Status(int argCode, String argMessage) {
      super(argMessage);
      _code = argCode;
    }
  }

  private void endpoint(String argPath, String argMethod, Endpoint argEndpoint) {
    _server.createContext(argPath, ex -> {
      try {
        if (!argMethod.equals(ex.getRequestMethod())) {
          throw new Status(405, "Use " + argMethod);
        }
        argEndpoint.answer(ex, query(ex.getRequestURI().getRawQuery()));
        LOG.info("{} {} -> {}", ex.getRequestMethod(), ex.getRequestURI(), ex.getResponseCode());
      } catch (Exception failure) {
        int code = (failure instanceof Status) ? ((Status) failure)._code : 500;
        LOG.info("{} {} -> {} {}", ex.getRequestMethod(), ex.getRequestURI(), code, failure.toString());
        if (code == 401) {
          ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Xcenter\"");
        }
        send(ex, code, "text/plain", String.valueOf(failure.getMessage()).getBytes(StandardCharsets.UTF_8));
      } finally {
        ex.close();
      }
    });
  }

  private static void send(HttpExchange argEx, int argCode, String argType, byte[] argBody) throws IOException {
    argEx.getResponseHeaders().set("Content-Type", argType);
    argEx.sendResponseHeaders(argCode, argBody.length == 0 ? -1 : argBody.length);
    if (argBody.length > 0) {
      argEx.getResponseBody().write(argBody);
    }
  }

  private static void sendJson(HttpExchange argEx, Object argValue) throws IOException {
    send(argEx, 200, "application/json", JSON.writeValueAsBytes(argValue));
  }

  private static Map<String, String> query(String argRaw) {
    Map<String, String> q = new HashMap<>();
    for (String pair : (argRaw == null) ? new String[0] : argRaw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }

  private static Properties settings(File argDir) throws IOException {
    return load(new File(argDir, "standin.properties"));
  }

  private static Properties load(File argFile) throws IOException {
    Properties p = new Properties();
    if (argFile.isFile()) {
      try (InputStream in = Files.newInputStream(argFile.toPath())) {
        p.load(in);
      }
    }
    return p;
  }

  private static String required(Map<String, ?> argValues, String argName) {
    Object value = argValues.get(argName);
    if (value == null || value.toString().isEmpty()) {
      throw new Status(400, "Missing " + argName);
    }
    return value.toString();
  }

  private static long number(Map<String, ?> argValues, String argName) {
    try {
      return Long.parseLong(required(argValues, argName));
    } catch (NumberFormatException ex) {
      throw new Status(400, "Not a number: " + argName);
    }
  }

  private static LocalDate date(Map<String, String> argQuery) {
    try {
      return LocalDate.parse(required(argQuery, "date"));
    } catch (java.time.format.DateTimeParseException ex) {
      throw new Status(400, "Not a date (yyyy-MM-dd): " + argQuery.get("date"));
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> body(HttpExchange argEx) {
    try {
      return JSON.readValue(argEx.getRequestBody(), Map.class);
    } catch (IOException ex) {
      throw new Status(400, "Not a JSON object: " + ex.getMessage());
    }
  }

  private File store(Map<String, ?> argValues) {
    return new File(_dir, "store/" + number(argValues, "org") + "-" + number(argValues, "loc"));
  }

  private static synchronized void append(File argFile, Object argValue) throws IOException {
    Files.createDirectories(argFile.getParentFile().toPath());
    Files.writeString(argFile.toPath(), JSON.writeValueAsString(argValue) + "\n", StandardCharsets.UTF_8,
        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  private synchronized void enroll(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    Properties settings = settings(_dir);
    Map<String, String> users = new HashMap<>();
    settings.stringPropertyNames().stream().filter(k -> k.startsWith("user."))
        .forEach(k -> users.put(k.substring(5), settings.getProperty(k)));
    if (users.isEmpty()) {
      users.put("admin", "admin");
    }
    String auth = argEx.getRequestHeaders().getFirst("Authorization");
    String[] userPassword = (auth == null || !auth.startsWith("Basic ")) ? new String[0]
        : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    if (userPassword.length != 2 || !userPassword[1].equals(users.get(userPassword[0]))) {
      throw new Status(401, "Sign-in refused");
    }
    Map<String, Object> request = body(argEx);
    String store = number(request, "organizationId") + "-" + number(request, "retailLocationId");
    File file = new File(_dir, "enrolled.properties");
    Properties enrolled = load(file);
    boolean exists = enrolled.containsKey(store);
    if (!exists) {
      enrolled.setProperty(store, UUID.randomUUID().toString());
      Files.createDirectories(_dir.toPath());
      try (var out = Files.newOutputStream(file.toPath())) {
        enrolled.store(out, "client ids of the enrolled stores (<org>-<loc>)");
      }
    }
    byte[] secret = new byte[32];
    new SecureRandom().nextBytes(secret);
    Object tenancy = request.get("tenancyId");
    Map<String, Object> answer = new TreeMap<>();
    answer.put("clientId", enrolled.getProperty(store));
    answer.put("clientSecret", Base64.getUrlEncoder().withoutPadding().encodeToString(secret));
    answer.put("idpConnectionUrl", _protocol + "://" + argEx.getRequestHeaders().getFirst("Host") + "/idp"
        + ((tenancy == null || tenancy.toString().isEmpty()) ? "" : "/" + tenancy));
    answer.put("clientAlreadyExists", exists);
    sendJson(argEx, answer);
  }

  private void eventLog(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    Map<String, Object> message = body(argEx);
    number(message, "time");
    required(message, "message");
    required(message, "category");
    if (!LEVELS.contains(required(message, "level"))) {
      throw new Status(400, "Unknown level " + message.get("level"));
    }
    append(new File(store(message), "eventlog.log"), message);
    send(argEx, 204, "text/plain", new byte[0]);
  }

  private void deployStatus(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    Map<String, Object> status = body(argEx);
    number(status, "id");
    required(status, "phase");
    File file = new File(store(status), "deploystatus.log");
    synchronized (CentralServerStandIn.class) {
      if (file.isFile()) {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
          Map<?, ?> known = JSON.readValue(line, Map.class);
          if (List.of("id", "phase", "path", "status").stream()
              .allMatch(k -> String.valueOf(known.get(k)).equals(String.valueOf(status.get(k))))) {
            throw new Status(409, "Already known");
          }
        }
      }
      append(file, status);
    }
    send(argEx, 204, "text/plain", new byte[0]);
  }

  private void dateTime(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    store(argQuery);
    try {
      // a '+' of the zone that came unencoded reads as a space
      TIME.parse(required(argQuery, "time").replace(' ', '+'));
    } catch (java.text.ParseException ex) {
      throw new Status(400, "Not a time: " + argQuery.get("time"));
    }
    long offset = Long.parseLong(settings(_dir).getProperty("clock.offset.seconds", "0").trim());
    send(argEx, 200, "text/plain", TIME.format(System.currentTimeMillis() + offset * 1000).getBytes(
        StandardCharsets.UTF_8));
  }

  private void configPath(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    File file = new File(store(argQuery), "configpath.properties");
    if (!file.isFile()) {
      throw new Status(404, "No config path for this store");
    }
    long wkstn = number(argQuery, "wkstn");
    boolean range = argQuery.containsKey("wkstnStart") && argQuery.containsKey("wkstnEnd");
    long start = range ? number(argQuery, "wkstnStart") : wkstn;
    long end = range ? number(argQuery, "wkstnEnd") : wkstn;
    Properties props = load(file);
    Map<String, String> answer = new TreeMap<>();
    for (String key : props.stringPropertyNames()) {
      if (key.startsWith(WKSTN_OVERRIDE)) {
        long n = Long.parseLong(key.substring(WKSTN_OVERRIDE.length()));
        if (n != wkstn && (n < start || n > end)) {
          continue;
        }
      }
      answer.put(key, props.getProperty(key));
    }
    sendJson(argEx, answer);
  }

  private void cancelled(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    File file = new File(store(argQuery), "cancelled.txt");
    LocalDate asked = date(argQuery);
    List<Long> ids = new ArrayList<>();
    for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
      String[] parts = line.trim().split("\\s+");
      if (!parts[0].isEmpty() && !parts[0].startsWith("#")
          && (parts.length < 2 || !LocalDate.parse(parts[1]).isAfter(asked))) {
        ids.add(Long.valueOf(parts[0]));
      }
    }
    sendJson(argEx, ids);
  }

  private void updates(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    date(argQuery);
    File[] files = new File(store(argQuery), "updates").listFiles(File::isFile);
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      for (File f : (files == null) ? new File[0] : files) {
        out.putNextEntry(new ZipEntry(f.getName()));
        Files.copy(f.toPath(), out);
        out.closeEntry();
      }
    }
    send(argEx, 200, "application/zip", zip.toByteArray());
  }

  private File underFolder(String argFolder, HttpExchange argEx, String argPrefix) throws IOException {
    File folder = new File(_dir, argFolder).getCanonicalFile();
    File file = new File(folder, argEx.getRequestURI().getPath().substring(argPrefix.length())).getCanonicalFile();
    if (!file.toPath().startsWith(folder.toPath()) || file.equals(folder)) {
      throw new Status(404, "Not found");
    }
    return file;
  }

  private void download(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    File file = underFolder("download", argEx, BASE + "download/");
    if (!file.isFile()) {
      throw new Status(404, "Not found");
    }
    long length = file.length();
    String range = argEx.getRequestHeaders().getFirst("Range");
    if (range == null || length == 0) {
      send(argEx, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
      return;
    }
    String[] bounds = range.replaceFirst("^bytes=", "").split("-", 2);
    long start = Long.parseLong(bounds[0].trim());
    long last = (bounds.length < 2 || bounds[1].isBlank()) ? length - 1
        : Math.min(Long.parseLong(bounds[1].trim()), length - 1);
    if (start > last) {
      argEx.getResponseHeaders().set("Content-Range", "bytes */" + length);
      throw new Status(416, "Range not satisfiable");
    }
    byte[] part = new byte[(int) (last - start + 1)];
    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
      in.seek(start);
      in.readFully(part);
    }
    argEx.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + last + "/" + length);
    send(argEx, 206, "application/octet-stream", part);
  }

  private void upload(HttpExchange argEx, Map<String, String> argQuery) throws IOException {
    File file = underFolder("upload", argEx, BASE + "upload/");
    Files.createDirectories(file.getParentFile().toPath());
    Files.copy(argEx.getRequestBody(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    send(argEx, 201, "text/plain", new byte[0]);
  }
}
