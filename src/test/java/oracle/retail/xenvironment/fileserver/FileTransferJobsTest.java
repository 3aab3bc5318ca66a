/*
 * Runs the file-transfer actions against the engine's own file server, or against a small local
 * HTTPS server, so one engine acts as both the sending register and the lead. UploadFilesToLead
 * and UploadPollingFiles push files from tt directories, while GetFilesFromGroup and GetRemoteFile
 * pull files from www/tcollect. Results are checked on disk through the helpers of
 * FileServerJobsTest. Before each test, setUp adds the passwds users again and empties the working
 * directories, so no test depends on another's leftovers.
 */
package oracle.retail.xenvironment.fileserver;

import static dtv.ipc.ActionState.ERROR;
import static dtv.ipc.ActionState.SUCCESS;
import static oracle.retail.xenvironment.TestEngine.file;
import static oracle.retail.xenvironment.fileserver.FileServerJobsTest.base;
import static oracle.retail.xenvironment.fileserver.FileServerJobsTest.read;
import static oracle.retail.xenvironment.fileserver.FileServerJobsTest.run;
import static oracle.retail.xenvironment.fileserver.FileServerJobsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.registration.RegistrationDataManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Files between registers over the file servers; the test engine is the lead and the other register at once. */
class FileTransferJobsTest {

  @BeforeEach
  void setUp() throws Exception {
    FileServerJobsTest.users();
    TestEngine.clean("tt");
    TestEngine.clean("www/upload");
    TestEngine.clean("www/tcollect");
  }

  @Test
  void uploadFilesToLeadWithXenvOrBasicSignInThenArchivesOrDeletes() throws Exception {
    write("tt/up/a.txt", "A");
    write("tt/up/b.log", "B");
    String url = base() + "/upload/";
    // The file_spec *.txt selects only a.txt. It is put under /upload/ with the default sign-in
    // and copied to tt/sent, while b.log stays.
    assertEquals(SUCCESS, run("UploadFilesToLead", "url", url, "dir", "tt/up", "file_spec", "*.txt",
        "archive_dir", "tt/sent", "retries", "1"));
    assertEquals("A", read("www/upload/a.txt"));
    assertEquals("A", read("tt/sent/a.txt"));
    assertTrue(file("tt/up/b.log").exists());
    // Without file_spec, b.log is sent with basic sign-in. Because deletion is on and archiving
    // off, b.log is removed from tt/up.
    assertEquals(SUCCESS, run("UploadFilesToLead", "url", url, "dir", "tt/up", "auth_type", "basic",
        "username", "tfAdmin", "password", "pw", "archive_on_success", "false", "delete_on_success", "true",
        "retries", "1"));
    assertEquals("B", read("www/upload/b.log"));
    assertFalse(file("tt/up/b.log").exists());
    // An unknown auth_type fails the whole action with ERROR.
    assertEquals(ERROR, run("UploadFilesToLead", "url", url, "dir", "tt/up", "auth_type", "bogus"));
    write("tt/up/c d.txt", "C"); // a url without its closing slash, a name with a space
    // Without the closing slash, the file still lands as upload/c d.txt.
    assertEquals(SUCCESS, run("UploadFilesToLead", "url", base() + "/upload", "dir", "tt/up", "retries", "1"));
    assertEquals("C", read("www/upload/c d.txt"));
  }

  @Test
  void failedUploadIsRetriedAsConfiguredAndKept() throws Exception {
    write("tt/up/c.txt", "C");
    int closed;
    // The socket is bound to a free port and closed right away, leaving a port where nothing
    // listens.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    long start = System.currentTimeMillis();
    assertEquals(ERROR, run("UploadFilesToLead", "url", "https://127.0.0.1:" + closed + "/upload/", "dir", "tt/up",
        "retries", "3", "retry_interval", "1"));
    // With retries 3 and retry_interval 1, the run lasts at least two 1-second pauses, which is
    // 2000 ms, so the waits between tries really happen.
    assertTrue(System.currentTimeMillis() - start >= 2000);
    // A file whose upload failed stays in its directory; it is neither archived nor deleted.
    assertTrue(file("tt/up/c.txt").exists());
  }

  @Test
  void uploadPollingFilesPutsEachFileWithItsSha1() throws Exception {
    write("tt/poll/p 1.xml", "P");
    Map<String, String> got = new ConcurrentHashMap<>();
    // The server binds to loopback on a free port and uses the file server's SSL context, so the
    // client accepts its certificate. The handler records the raw path, the SHA-1 header, the
    // Authorization header and the body, then answers 201 with no body (-1).
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(TestEngine.bean(HttpsFileServer.class).makeSslContext()));
    server.createContext("/", x -> {
      got.put("path", x.getRequestURI().getRawPath());
      got.put("sha1", x.getRequestHeaders().getFirst("X-Xenvironment-SHA1"));
      got.put("auth", x.getRequestHeaders().getFirst("Authorization"));
      got.put("body", new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      x.sendResponseHeaders(201, -1);
      x.close();
    });
    server.start();
    try {
      assertEquals(SUCCESS, run("UploadPollingFiles", "url", "https://127.0.0.1:" + server.getAddress().getPort()
          + "/in", "dir", "tt/poll", "archive_dir", "tt/polled", "auth_type", "digest", "username", "tfAdmin",
          "password", "pw", "retries", "1"));
    } finally {
      server.stop(0);
    }
    // The space in "p 1.xml" is sent percent-encoded as %20 in the raw path.
    assertEquals("/in/p%201.xml", got.get("path"));
    assertEquals("P", got.get("body"));
    assertEquals(hex("SHA-1", "P"), got.get("sha1"));
    // For digest sign-in, the header carries the user and the hex MD5 of the password, for example
    // "Digest tfAdmin:" followed by the MD5 of "pw".
    assertEquals("Digest tfAdmin:" + hex("MD5", "pw"), got.get("auth"));
    assertTrue(file("tt/polled/p 1.xml").exists());
  }

  @Test
  void getFilesFromGroupCollectsArchivesAndReportsFailures() throws Exception {
    // The group names this engine's own host, so the engine fetches from itself.
    String host = TestEngine.bean(RegistrationDataManager.class).getLocalRegisterData().getHostName();
    write("www/tcollect/a.txt", "A");
    write("www/tcollect/empty.txt", "");
    write("www/tcollect/sub/d.txt", "D");
    // Name/value pairs. Index 3 holds the remote_directory value, which is changed further down.
    String[] group = {"registers", host, "remote_directory", "/tcollect/", "local_directory", "tt/got",
        "missing_packages_file", "tt/got/missing.csv", "retries", "0", "retry_interval", "0"};
    assertEquals(SUCCESS, run("GetFilesFromGroup", group));
    // Only a.txt arrives: empty.txt and the sub directory are left out. The local name is prefixed
    // with the host, so host "r1" would give "r1-a.txt".
    assertEquals(List.of(host + "-a.txt"), List.of(file("tt/got").list()));
    assertEquals("A", read("tt/got/" + host + "-a.txt"));
    // After a successful fetch, the source is moved into archive/ on the remote side.
    assertEquals("A", read("www/tcollect/archive/a.txt"));
    assertFalse(file("www/tcollect/a.txt").exists());

    assertEquals(SUCCESS, run("GetRemoteFile", "remote_register", host, "remote_file_path",
        "/tcollect/archive/a.txt", "local_file_path", "tt/one/a.txt", "compare_file_hash", "true"));
    assertEquals("A", read("tt/one/a.txt"));

    // A remote directory that does not exist still leaves the action at SUCCESS, but a line is
    // appended to missing.csv.
    group[3] = "/none/";
    assertEquals(SUCCESS, run("GetFilesFromGroup", group));
    assertTrue(read("tt/got/missing.csv").endsWith("," + host + ",\"*\",\"Unable to retrieve directory listing.\",active\n"));
  }

  /**
   * Returns the digest of the UTF-8 text as lowercase hex, the form the server receives in its
   * SHA-1 and digest headers.
   */
  private static String hex(String argAlgorithm, String argText) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance(argAlgorithm).digest(argText.getBytes(StandardCharsets.UTF_8)));
  }
}
