/*
 * Checks, through HTTP calls to the running engine, how the IPC server picks a service by path and
 * method, turns failures into status codes and admits callers. Tests make a user with user(...)
 * and send requests with call(...), both taken from IpcJobsTest, then read status, body and
 * headers from the returned Answer. Sign-in is checked two ways: with a user made by user(...),
 * and with a time-based password taken from the engine's own secret holder, so the engine and the
 * test must share a clock.
 */
package oracle.retail.xenvironment.ipc;

import static oracle.retail.xenvironment.ipc.IpcJobsTest.call;
import static oracle.retail.xenvironment.ipc.IpcJobsTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.ipc.server.IIpcSecretHolder;
import dtv.ipc.server.Server;
import dtv.util.crypto.EncString;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.ipc.IpcJobsTest.Answer;

import org.junit.jupiter.api.Test;

/** The IPC server's rules as the engine's services meet them: routing, method, status and sign-in. */
class IpcServerRulesTest {

  /**
   * Builds the user:password pair that call(...) expects, using the password the engine's secret
   * holder gives for the given instant, unwrapped from EncString so it can be sent as plain text.
   */
  private static String totp(String argUser, long argMillis) {
    return argUser + ":" + EncString.getSensitiveData(TestEngine.bean(IIpcSecretHolder.class).passwordAt(argMillis));
  }

  @Test
  void routesByPathAndMethod() throws Exception {
    user("tiRoute", "pw", new Date());
    // A trailing slash on the path and a method named in the query both still reach the
    // store-state service.
    assertEquals(200, call("tiRoute:pw", "/storestate/?method=getCurrentState", null).status());
    // The form's methodName is the method that runs, even though the query names an unknown method
    // x; the body holds the state only because getCurrentState ran.
    assertTrue(call("tiRoute:pw", "/storestate?method=x", "methodName=getCurrentState").body().contains("storeState"));
    assertEquals(404, call("tiRoute:pw", "/nothing", null).status());
    // no method: the service name, which the action service answers with its form
    assertTrue(call("tiRoute:pw", "/env", null, "Accept", "text/html").body().contains("<title>Action Service</title>"));
    // A form post to /gui/ipcrunatom runs the action named by methodName, here testSucceed.
    assertTrue(call("tiRoute:pw", "/gui/ipcrunatom", "methodName=testSucceed").body().contains("successfully launched"));
  }

  @Test
  void mapsFailuresToStatus() throws Exception {
    user("tiStatus", "pw", new Date());
    // An unknown chain is answered with 404, not treated as a failure of the service.
    Answer notFound = call("tiStatus:pw", "/resolve?chain=noSuchChain", null, "Accept", "text/html");
    assertEquals(404, notFound.status());
    // An invalid state makes the service fail; the server answers 500 and sets no result header.
    Answer thrown = call("tiStatus:pw", "/storestate", "methodName=setCurrentState&storeState=BOGUS");
    assertEquals(500, thrown.status());
    assertNull(thrown.con().getHeaderField(Server.RESULT_HEADER));
  }

  @Test
  void signsInByTimeBasedPasswordOrPasswdsUser() throws Exception {
    // With no credentials the server asks for Basic sign-in and still sends a Date header.
    Answer none = call(null, "/storestate", "methodName=getCurrentState");
    assertEquals(401, none.status());
    assertEquals("Basic realm=\"Xenvironment\"", none.con().getHeaderField("WWW-Authenticate"));
    assertTrue(none.con().getHeaderField("Date") != null);

    long now = System.currentTimeMillis();
    assertEquals(200, call(totp("IPC2", now), "/storestate", "methodName=getCurrentState").status());
    // 10 * 60 * 1000 = 600000 ms, ten minutes back, far enough that a password for that instant
    // fails against the server's clock.
    long skewed = now - 10 * 60 * 1000L;
    String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(skewed), ZoneOffset.UTC));
    assertEquals(401, call(totp("IPC2", skewed), "/storestate", "methodName=getCurrentState").status());
    // Sending the skewed instant as the request's Date header makes the same password pass.
    assertEquals(200, call(totp("IPC2", skewed), "/storestate", "methodName=getCurrentState", "Date", date).status());

    // A user that was never made is refused.
    assertEquals(401, call("tiNobody:pw", "/storestate", "methodName=getCurrentState").status());
    user("tiAgain", "pw", new Date());
    // Wrong passwords do not lock the user out: the expected codes run 401, 401, 200, 401, 200.
    for (String pw : new String[] {"bad", "bad", "pw", "bad", "pw"}) {
      assertEquals(pw.equals("pw") ? 200 : 401, call("tiAgain:" + pw, "/storestate", "methodName=getCurrentState").status());
    }
  }
}
