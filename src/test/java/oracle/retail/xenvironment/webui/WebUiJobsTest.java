/*
 * These tests check the web UI's jobs on the engine's IPC port over HTTPS, with plain JDK
 * HttpClient calls. Each Web holds its own CookieManager, so the session cookie that a form login
 * sets is sent on later calls, the way a browser keeps it. web() first writes the two password
 * users and then aims a new client at the IPC Server bean's port. loggedIn() adds a form login
 * that must succeed. Each test then asserts status codes and JSON trees for one job, mostly as
 * employee 41 (XenvAdmin) or 42 (no role).
 */
package oracle.retail.xenvironment.webui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dtv.ipc.server.Server;
import dtv.util.net.SslUtils;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.util.List;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xstore.BaseVersion;
import oracle.retail.xstore.passwd.PasswordFile;

import org.junit.jupiter.api.Test;

/** The jobs of the web application on the engine's IPC port, called as a browser keeping its session cookie does. */
class WebUiJobsTest {

  /** A client keeping its cookies, not following redirects; a body is a form, or JSON when it starts with "{". */
  record Web(String base, HttpClient http) {
    /**
     * Each Web gets a new CookieManager, so two Web objects on the same base are separate
     * sessions, as job2 uses for its anonymous client. HttpClient's default redirect policy is
     * NEVER, so 302 answers come back as they are. The SslUtils default context is used for the
     * HTTPS connection to 127.0.0.1.
     */
    Web(String argBase) throws Exception {
      this(argBase, HttpClient.newBuilder().sslContext(SslUtils.getDefaultSSLContext()).cookieHandler(new CookieManager()).build());
    }

    /**
     * A null body sends no body and no Content-Type. Otherwise the first character picks the type:
     * "name=heartbeat&synchronous=true" goes as a form, and "{\"1\":{...}}" goes as JSON.
     */
    HttpResponse<String> send(String argMethod, String argPath, String argBody) throws Exception {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + argPath))
          .method(argMethod, argBody == null ? BodyPublishers.noBody() : BodyPublishers.ofString(argBody));
      if (argBody != null) {
        b.header("Content-Type", argBody.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
      }
      // The status code is not checked here, so callers assert it themselves. Only transport
      // failures throw.
      return http.send(b.build(), BodyHandlers.ofString());
    }

    int status(String argMethod, String argPath) throws Exception {
      // Sends no body and keeps only the status code, so the response text is dropped.
      return send(argMethod, argPath, null).statusCode();
    }

    JsonNode json(String argPath) throws Exception {
      HttpResponse<String> r = send("GET", argPath, null);
      // The response body is the assertion message, so a failing call shows the server's own error
      // text.
      assertEquals(200, r.statusCode(), r.body());
      return parse(r.body());
    }

    /** @return where the login form sends the browser */
    String login(String argUser, String argPassword) throws Exception {
      // The values are not URL-encoded, so user names and passwords must stay plain, like "41" and
      // "pw41". Redirects are not followed, so the Location header gives the outcome, for example
      // a URL ending "/login.html?error=1" on a bad password. A missing header gives "".
      return send("POST", "/j_security_check", "j_username=" + argUser + "&j_password=" + argPassword).headers()
          .firstValue("Location").orElse("");
    }
  }

  static JsonNode parse(String argJson) throws Exception {
    // JsonNode equality compares the trees, so the expected objects built by parse() match
    // whatever key order the server sends.
    return new ObjectMapper().readTree(argJson);
  }

  /** Puts the passwds users of employee ids 41 (XenvAdmin) and 42 (no role). */
  static void users(XenvConfig argConfig) throws Exception {
    // This runs on every web() call, so every test rewrites the same two users before it connects.
    PasswordFile.main(new String[] {argConfig.getPasswdFilePath(), "webadmin", "pw41", "41", "XenvAdmin"});
    PasswordFile.main(new String[] {argConfig.getPasswdFilePath(), "webuser", "pw42", "42"});
  }

  static Web web() throws Exception {
    users(TestEngine.bean(XenvConfig.class));
    // The base points at the engine's IPC Server port, the same port the web UI is served on.
    return new Web("https://127.0.0.1:" + TestEngine.bean(Server.class).getPort());
  }

  static Web loggedIn(String argEmployee) throws Exception {
    Web web = web();
    // The password is always "pw" plus the employee id, matching users(). A Location without
    // "error" counts as a good login.
    assertFalse(web.login(argEmployee, "pw" + argEmployee).contains("error"));
    return web;
  }

  @Test
  void job1LogsInAndOut() throws Exception {
    Web web = web();
    // The login page must carry the form-login action, or the browser flow cannot start.
    assertTrue(web.send("GET", "/login.html", null).body().contains("action=\"j_security_check\""));
    assertEquals(401, web.status("GET", "/rest/userData"));
    // A wrong password redirects to the error page and leaves the session unauthenticated, which
    // the next 401 confirms.
    assertTrue(web.login("42", "wrong").endsWith("/login.html?error=1"));
    assertEquals(401, web.status("GET", "/rest/userData"));
    assertTrue(web.login("42", "pw42").endsWith("/"));
    assertEquals(200, web.status("GET", "/rest/userData"));
    // Logout answers 200 and ends the session, so userData goes back to 401.
    assertEquals(200, web.status("GET", "/logout"));
    assertEquals(401, web.status("GET", "/rest/userData"));
  }

  @Test
  void job1SessionTimesOutUnlessKeptAlive() throws Exception {
    Web web = loggedIn("42");
    for (int i = 0; i < 3; i++) { // 4.5 s, over the tests' timeout of 3 s (test/web-override.xml)
      // Each keepalive answers 204 with no body and restarts the idle timer, so the session
      // outlives the 3 s timeout.
      assertEquals(204, web.status("GET", "/rest/keepalive"));
      Thread.sleep(1500);
    }
    // The loop ends with a 1.5 s sleep, so with these 2 s the session has been idle for 3.5 s,
    // past the timeout. The keepalive after that gets 401, which shows that a keepalive cannot
    // revive a session that has already expired.
    Thread.sleep(2000);
    assertEquals(401, web.status("GET", "/rest/keepalive"));
    assertEquals(401, web.status("GET", "/rest/userData"));
  }

  @Test
  void job2ListsAndDeletesAlertsAndTellsTheStore() throws Exception {
    // The marker file's name becomes the alert id, and its text becomes the alert's detail.
    File marker = TestEngine.file("marker/DISK_SPACE_LOW");
    Files.writeString(marker.toPath(), "disk nearly full");
    Web web = loggedIn("41");
    Web anonymous = new Web(web.base());
    // The alert shows up asynchronously, so this polls every 100 ms for up to about 10 s until the
    // list is not empty.
    for (int i = 0; i < 100 && web.json("/orest/alerts").isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertEquals("disk nearly full", web.json("/orest/alerts").get(0).get("detail").asText());
    // The alert list is open to anonymous users, but they get it without the detail field.
    assertFalse(anonymous.json("/orest/alerts").get(0).has("detail"));
    assertEquals(403, anonymous.status("DELETE", "/orest/alerts/DISK_SPACE_LOW"));
    // The encoded "../" is refused with 403 even for the admin, so a delete cannot reach outside
    // the marker folder.
    assertEquals(403, web.status("DELETE", "/orest/alerts/..%2Fcust_config"));
    assertEquals(204, web.status("DELETE", "/orest/alerts/DISK_SPACE_LOW"));
    assertFalse(marker.exists());
    XenvConfig config = TestEngine.bean(XenvConfig.class);
    // Store info needs no login, and storeLang is expected as "en-US".
    assertEquals(parse("{\"storeNumber\":\"" + config.getStoreNumber() + "\",\"storeName\":\"" + config.getStoreName()
        + "\",\"storeLang\":\"en-US\"}"), anonymous.json("/orest/storeinfo"));
  }

  @Test
  void job3ListsTheDevices() throws Exception {
    Web web = loggedIn("41");
    long reg = TestEngine.bean(XenvConfig.class).getRegisterNumber();
    // The list must hold this engine's own register plus the mobile workstations 201 and 202.
    assertTrue(web.json("/rest/devices").findValuesAsText("regNum").containsAll(List.of(String.valueOf(reg), "201", "202")));
    assertEquals("DESKTOP", web.json("/rest/devices/" + reg).get("type").asText());
    assertEquals("MOBILE", web.json("/rest/devices/201").get("type").asText());
  }

  @Test
  void job4ListsAndRunsActions() throws Exception {
    Web web = loggedIn("41");
    JsonNode run = web.json("/rest/run");
    // This is the position of "heartbeat" in the list of action names, used as an index back into
    // the run array.
    int heartbeat = run.findValuesAsText("actionName").indexOf("heartbeat");
    assertEquals("Checks that the engine answers.", run.get(heartbeat).get("actionDescription").asText());
    HttpResponse<String> sync = web.send("POST", "/rest/run", "name=heartbeat&synchronous=true");
    // A synchronous run answers 202 and puts the action's own message in the body.
    assertTrue(sync.statusCode() == 202 && sync.body().contains("\"message\":\"Successfully did nothing.\""), sync.body());
    File marker = TestEngine.file("marker/twRouted.flg");
    // The marker is deleted first, so its reappearance proves that this twRouted run wrote it. The
    // reply "Routed action." comes before the work is done, hence the 10 s poll below.
    marker.delete();
    assertTrue(web.send("POST", "/rest/run", "name=twRouted").body().contains("\"message\":\"Routed action.\""));
    for (int i = 0; i < 100 && !marker.exists(); i++) {
      Thread.sleep(100);
    }
    assertTrue(marker.exists());
    // An unknown action name gives 404, even when the run is synchronous.
    assertEquals(404, web.send("POST", "/rest/run", "name=noSuchAction&synchronous=true").statusCode());
  }

  @Test
  void job5ListsAndRunsStartStopActions() throws Exception {
    Web web = loggedIn("41");
    JsonNode item = web.json("/rest/appcontrol").get(0);
    assertTrue(item.has("running") && item.get("appName").asText().equals("POS application"), item.toString());
    // Posting the item's own stopAction name is accepted with 200. heartbeat is not one of the
    // start/stop actions, so it is refused with 403.
    assertEquals(200, web.send("POST", "/rest/appcontrol", "name=" + item.get("stopAction").asText()).statusCode());
    assertEquals(403, web.send("POST", "/rest/appcontrol", "name=heartbeat").statusCode());
  }

  @Test
  void job6MakesListsDownloadsAndDeletesSupportCaptures() throws Exception {
    Web web = loggedIn("41");
    // The POST makes a capture, which the list then names "support.tar.gz".
    assertEquals(200, web.status("POST", "/rest/supportcap"));
    assertEquals("support.tar.gz", web.json("/rest/supportcap").get(0).get("name").asText());
    HttpResponse<String> file = web.send("GET", "/rest/supportcap/support.tar.gz", null);
    // The download's Content-Length must equal the file's size on disk. A missing header gives -1,
    // which fails the check.
    assertEquals(TestEngine.file("supportcapture/support.tar.gz").length(),
        file.headers().firstValueAsLong("Content-Length").orElse(-1));
    // An encoded "../" in the file name is refused with 403 rather than served.
    assertEquals(403, web.status("GET", "/rest/supportcap/..%2Fcust_config"));
    assertEquals(204, web.status("DELETE", "/rest/supportcap/support.tar.gz"));
    // Once deleted, the capture answers 404.
    assertEquals(404, web.status("GET", "/rest/supportcap/support.tar.gz"));
  }

  @Test
  void job7AnswersTheUserAndRoles() throws Exception {
    Web admin = loggedIn("41");
    // The admin's display name is built as "User 41", and avatar is an empty string.
    assertEquals(parse("{\"avatar\":\"\",\"prefLang\":\"en\",\"displayName\":\"User 41\",\"userId\":\"41\"}"),
        admin.json("/rest/userData"));
    assertEquals(List.of("XenvAdmin", "XenvAppControl"), admin.json("/rest/roles").findValuesAsText("roleName"));
    // Employee 42 was given no role, yet still gets XenvAppControl, and 41 gets it in addition to
    // XenvAdmin.
    assertEquals(List.of("XenvAppControl"), loggedIn("42").json("/rest/roles").findValuesAsText("roleName"));
  }

  @Test
  void job8AnswersTheVersionAndReplacesRegistrationData() throws Exception {
    // The client is not logged in, because the version and registration data calls are anonymous.
    Web web = web();
    assertEquals(parse("{\"version\":\"" + BaseVersion.getBaseVersion() + "\",\"tsVersion\":\""
        + TestEngine.bean(XenvConfig.class).getTsVersion() + "\"}"), web.json("/orest/version"));
    RegistrationDataManager data = TestEngine.bean(RegistrationDataManager.class);
    ObjectNode local = (ObjectNode) web.json("/orest/registrationData");
    String reg = local.get("regNum").asText();
    // This builds a map keyed by register number: the local register's own data, plus a copy
    // posing as register 7 with role "nonlead". With regNum "1" it gives
    // {"1":{...},"7":{...,"regNum":7,"role":"nonlead"}}.
    String both = "{\"" + reg + "\":" + local + ",\"7\":" + local.deepCopy().put("regNum", 7).put("role", "nonlead") + "}";
    try {
      assertEquals(200, web.send("POST", "/orest/registrationData", both).statusCode());
      assertEquals("nonlead", data.getDataForRegister(7L).getRole());
    } finally {
      // Posting back only the local entry must drop register 7. The assertNull below shows that
      // the POST replaces the whole set instead of merging into it.
      assertEquals(200, web.send("POST", "/orest/registrationData", "{\"" + reg + "\":" + local + "}").statusCode());
    }
    assertNull(data.getDataForRegister(7L));
  }
}
