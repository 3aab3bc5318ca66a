/*
 * Exercises the engine's HTTPS file server on loopback with basic sign-in. It checks whole files
 * and byte ranges, directory listings as RSS or HTML chosen by the Accept header, PUT and DELETE,
 * and refusal of paths above the root, of missing or wrong credentials and of users without the
 * needed role. It also checks the ShutdownFileServer action. The users are written to the passwds
 * file by users(), and FileTransferJobsTest reuses the static helpers defined here.
 */
package oracle.retail.xenvironment.fileserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.ActionState;
import dtv.ipc.server.IIpcSecretHolder;
import dtv.util.crypto.EncString;
import dtv.util.net.SslUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xstore.passwd.PasswordFile;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The engine's HTTPS file server as registers, curl or a browser call it on loopback. */
class FileServerJobsTest {
  /**
   * The user:password pair for the admin user that users() adds.
   */
  static final String ADMIN = "tfAdmin:pw";

  /**
   * Holds the status, the body text and the connection, so tests can also read response headers.
   */
  record Answer(int status, String body, HttpsURLConnection con) {
  }

  /** Calls the file server; headers are name/value pairs. */
  static Answer call(String argMethod, String argAuth, String argPath, String argBody, String... argHeaders)
      throws Exception {
    // The socket factory comes from the default SSL context of SslUtils, so the client uses the
    // same trust setup as the engine.
    HttpsURLConnection c = (HttpsURLConnection) new URL(base() + argPath).openConnection();
    c.setSSLSocketFactory(SslUtils.getDefaultSSLContext().getSocketFactory());
    c.setRequestMethod(argMethod);
    if (argAuth != null) {
      c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(argAuth.getBytes(UTF_8)));
    }
    // Headers come as name/value pairs; an odd count runs past the end of the array and throws.
    for (int i = 0; i < argHeaders.length; i += 2) {
      c.setRequestProperty(argHeaders[i], argHeaders[i + 1]);
    }
    if (argBody != null) {
      // setDoOutput must be called before the output stream is opened; with a body, the request is
      // sent when the response code is first read.
      c.setDoOutput(true);
      c.getOutputStream().write(argBody.getBytes(UTF_8));
    }
    // getInputStream throws on statuses of 400 and above, so the error stream is read instead.
    // That stream can be null, which gives an empty body.
    InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
    return new Answer(c.getResponseCode(), in == null ? "" : new String(in.readAllBytes(), UTF_8), c);
  }

  static String base() {
    return "https://127.0.0.1:" + TestEngine.bean(XenvConfig.class).getEnvironmentFileServerPort();
  }

  /**
   * Fields are name/value pairs; when a name repeats, the later value replaces the earlier one.
   */
  static ActionState run(String argAction, String... argFields) {
    Map<String, String> fields = new HashMap<>();
    for (int i = 0; i < argFields.length; i += 2) {
      fields.put(argFields[i], argFields[i + 1]);
    }
    return TestEngine.bean(ActionFactory.class).executeAction(argAction, fields, Optional.empty(), Optional.empty())
        .getActionState();
  }

  static void write(String argPath, String argText) throws IOException {
    FileUtils.writeStringToFile(TestEngine.file(argPath), argText, UTF_8);
  }

  static String read(String argPath) throws IOException {
    return FileUtils.readFileToString(TestEngine.file(argPath), UTF_8);
  }

  /** Users of the passwds file, added as bin/xenv.sh adds its first one. */
  @BeforeAll
  static void users() throws IOException {
    String passwds = TestEngine.bean(XenvConfig.class).getPasswdFilePath();
    // tfAdmin gets the XenvAdmin role and tfClerk the Clerk role. The 403 case below depends on
    // this difference.
    PasswordFile.main(new String[] {passwds, "tfAdmin", "pw", "91", "XenvAdmin"});
    PasswordFile.main(new String[] {passwds, "tfClerk", "pw", "92", "Clerk"});
  }

  @Test
  void servesListsTakesAndDeletesFiles() throws Exception {
    TestEngine.clean("www/tf");
    write("www/tf/a.bin", "0123456789");
    assertEquals("0123456789", call("GET", ADMIN, "/tf/a.bin", null).body());
    // The range bytes=2-5 includes both ends: 4 of the 10 bytes, "2345", answered with 206 and
    // Content-Range "bytes 2-5/10".
    Answer part = call("GET", ADMIN, "/tf/a.bin", null, "Range", "bytes=2-5");
    assertEquals(206, part.status());
    assertEquals("bytes 2-5/10", part.con().getHeaderField("Content-Range"));
    assertEquals(4, part.con().getContentLengthLong());
    assertEquals("2345", part.body());
    // The suffix range -3 asks for the last three bytes, "789".
    assertEquals("789", call("GET", ADMIN, "/tf/a.bin", null, "Range", "bytes=-3").body());
    write("www/tf/a+b.bin", "plus");
    // %2B must decode to a plus sign, not a space, or the server would look for "a b.bin".
    assertEquals("plus", call("GET", ADMIN, "/tf/a%2Bb.bin", null).body());

    Answer rss = call("GET", ADMIN, "/tf/", null, "Accept", "*/*");
    assertEquals("application/rss+xml", rss.con().getContentType());
    assertTrue(rss.body().contains("<link>" + base() + "/tf/a.bin</link>"), rss.body());
    // A directory path without a closing slash also lists, here as HTML.
    assertTrue(call("GET", ADMIN, "/tf", null, "Accept", "text/html").body()
        .contains("<a href=\"" + base() + "/tf/a.bin\">a.bin</a>"));

    // PUT creates the missing directory "in" and answers 201.
    assertEquals(201, call("PUT", ADMIN, "/tf/in/b.txt", "B").status());
    assertEquals("B", read("www/tf/in/b.txt"));
    // A directory cannot be deleted (403). Deleting the file answers 204, and deleting it again
    // answers 404.
    assertEquals(403, call("DELETE", ADMIN, "/tf/in", null).status());
    assertEquals(204, call("DELETE", ADMIN, "/tf/in/b.txt", null).status());
    assertFalse(TestEngine.file("www/tf/in/b.txt").exists());
    assertEquals(404, call("DELETE", ADMIN, "/tf/in/b.txt", null).status());
  }

  @Test
  void refusesPathsOutsideItsRootAndUsersWithoutLoginOrRole() throws Exception {
    // The encoded ".." is refused with 403, so the request cannot reach the passwds file above the
    // web root.
    assertEquals(403, call("GET", ADMIN, "/%2e%2e/cust_config/version1/passwds", null).status());
    Answer none = call("GET", null, "/", null);
    assertEquals(401, none.status());
    assertEquals("Basic realm=\"Xenvironment\"", none.con().getHeaderField("WWW-Authenticate"));
    assertEquals(401, call("GET", "tfAdmin:bad", "/", null).status());
    // A correct password without the needed role gives 403, not 401.
    assertEquals(403, call("GET", "tfClerk:pw", "/", null).status());
    // The engine's own user signs in with the current IPC secret, taken as plain text through
    // EncString.
    String totp = EncString.getSensitiveData(TestEngine.bean(IIpcSecretHolder.class).currentPassword());
    assertEquals(200, call("GET", "xenv_engine:" + totp, "/", null).status());
  }

  @Test
  void shutdownFileServerStopsIt() throws Exception {
    try {
      assertEquals(ActionState.SUCCESS, run("ShutdownFileServer"));
      // Once the server is down, the connection itself fails with an IOException rather than
      // returning a status.
      assertThrows(IOException.class, () -> call("GET", ADMIN, "/", null));
    } finally {
      // The restart sits in finally, so a failed assertion does not leave the file server down for
      // later tests.
      TestEngine.restart();
    }
    assertEquals(200, call("GET", ADMIN, "/", null).status());
  }
}
