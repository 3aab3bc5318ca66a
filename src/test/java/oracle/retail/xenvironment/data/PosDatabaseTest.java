/*
 * Exercises the POS-database jobs against the StorePrimary data source. It covers business dates,
 * the mobile-device JSON of the web UI, the data loader, download processing and purge actions,
 * the maintenance SQL check, and switching the data source offline and back. Actions are run by
 * name through ActionFactory and judged only by their ActionState. Database effects are checked by
 * counting ctl_event_log rows per message, so each step writes its own message. For the offline
 * case, a local IPC server answers setDBStatus the way the POS application would.
 */
package oracle.retail.xenvironment.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.data2.access.impl.jdbc.DataSourceStatusService;
import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;
import dtv.ipc.ActionState;
import dtv.ipc.server.Server;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.BusinessDateHelper;
import oracle.retail.xenvironment.webui.Devices;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Jobs: the POS database (prepared by the init script) - business dates, mobile devices, loading, purging, SQL. */
class PosDatabaseTest {
  /**
   * This zone turns the helper's Dates into LocalDates. It must be the same default zone that
   * LocalDate.now uses, or the two dates could differ near midnight.
   */
  private static final ZoneId ZONE = ZoneId.systemDefault();

  /**
   * Runs the named action with the given fields and two empty Optionals, and keeps only the state
   * the action finished in.
   */
  private static ActionState run(String argName, Map<String, String> argFields) {
    return TestEngine.bean(ActionFactory.class).executeAction(argName, argFields, Optional.empty(), Optional.empty())
        .getActionState();
  }

  /**
   * COUNT(*) always returns exactly one row, so rs.next() is called without checking its result.
   */
  private static long eventLogRows(String argMessage) throws SQLException {
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection("StorePrimary");
        PreparedStatement st = c.prepareStatement("SELECT COUNT(*) FROM ctl_event_log WHERE log_message = ?")) {
      st.setString(1, argMessage);
      try (ResultSet rs = st.executeQuery()) {
        rs.next();
        return rs.getLong(1);
      }
    }
  }

  /**
   * Writes a single INSERT statement that ends with a semicolon and a newline. The message is
   * placed between single quotes as it is, so callers pass messages without quotes.
   */
  private static void sqlFile(String argPath, String argMessage) throws IOException {
    FileUtils.writeStringToFile(TestEngine.file(argPath), "INSERT INTO ctl_event_log (log_message, log_timestamp)"
        + " VALUES ('" + argMessage + "', CURRENT_TIMESTAMP);\n", "UTF-8");
  }

  @Test
  void businessDateIsReadFromTheStateJournalElseToday() {
    BusinessDateHelper helper = TestEngine.bean(BusinessDateHelper.class);
    // Register 1 has a business date of yesterday in the prepared data. Register 99 has none, so
    // the helper falls back to today.
    assertEquals(LocalDate.now().minusDays(1), LocalDate.ofInstant(helper.getBusinessDate(1).toInstant(), ZONE));
    assertEquals(LocalDate.now(), LocalDate.ofInstant(helper.getBusinessDate(99).toInstant(), ZONE));
  }

  @Test
  void devicesListTheMobileDevicesOfTheDatabase() throws IOException {
    // createBean builds a new Devices with its dependencies autowired, rather than looking up a
    // registered bean.
    Devices devices = TestEngine.get().getAutowireCapableBeanFactory().createBean(Devices.class);
    ObjectMapper json = new ObjectMapper();
    int mobiles = 0;
    for (JsonNode d : json.readTree(devices.getDevicesJson())) {
      if ("MOBILE".equals(d.get("type").asText())) {
        mobiles++;
        long n = d.get("regNum").asLong();
        // Of the mobile devices, only register 201 is expected to be open and Active. Every other
        // mobile device, 202 included, must be closed and Inactive.
        assertEquals(n == 201, d.get("registerOpen").asBoolean(), "open by the newest workstation state");
        assertEquals(n == 201 ? "Active" : "Inactive", d.get("onlineType").asText());
      }
    }
    assertEquals(2, mobiles);
    JsonNode one = json.readTree(devices.getDeviceJsonById(202));
    assertEquals(202, one.get("regNum").asLong());
    assertFalse(one.get("registerOpen").asBoolean());
    assertThrows(NotFoundException.class, () -> devices.getDeviceJsonById(999)); // answered 404
  }

  @Test
  void loadersLoadAndArchiveFilesAndThePurgeDeletesTheGroupsOldRows() throws Exception {
    // Both directories are emptied first, so files left over from an earlier run cannot change the
    // row counts or the archive checks.
    TestEngine.clean("pdload");
    TestEngine.clean("pddl");
    sqlFile("pdload/a.sql", "pd-new");
    // b.sql inserts a row dated 40 days back. Its statement has no trailing semicolon or newline,
    // unlike the files written by sqlFile.
    FileUtils.writeStringToFile(TestEngine.file("pdload/b.sql"), "INSERT INTO ctl_event_log (log_message, log_timestamp)"
        + " VALUES ('pd-old', DATEADD(DAY, -40, CURRENT_TIMESTAMP))", "UTF-8");
    assertEquals(ActionState.SUCCESS, run("DataLoaderService",
        Map.of("dataloader_directory", "pdload", "dataloader_directory_archive", "pdload/archive")));
    assertTrue(TestEngine.file("pdload/archive/b.sql").isFile());
    sqlFile("pddl/x1.sql", "pd-dl-1");
    sqlFile("pddl/x2.sql", "pd-dl-2");
    // other.txt holds a valid statement but lacks the .sql ending.
    sqlFile("pddl/other.txt", "pd-dl-other");
    assertEquals(ActionState.SUCCESS, run("ProcessDownloads", Map.of("download_directory", "pddl",
        "processing_directory", "pddl", "archive_directory", "pddl/archive")));
    // Worked count: x1 and x2 each add one row and other.txt adds none, so 1 + 1 + 0 = 2.
    assertEquals(2, eventLogRows("pd-dl-1") + eventLogRows("pd-dl-2") + eventLogRows("pd-dl-other"));
    assertTrue(TestEngine.file("pddl/archive/x2.sql").isFile());
    assertTrue(TestEngine.file("pddl/archive").list((d, n) -> n.matches("success\\.\\d+\\.dat")).length > 0);

    // With days=50, the 40-day-old row is inside the window and survives. The run with no fields
    // then deletes it, so the default window is shorter than 40 days. The fresh pd-new row
    // outlives both runs.
    assertEquals(ActionState.SUCCESS, run("DataPurgeService", Map.of("additional_params", "days=50")));
    assertEquals(1, eventLogRows("pd-old"));
    assertEquals(ActionState.SUCCESS, run("DataPurgeService", Map.of()));
    assertEquals(0, eventLogRows("pd-old"));
    assertEquals(1, eventLogRows("pd-new"));
  }

  @Test
  void maintenanceMapsANonZeroResultToError() {
    // With no sql field the action succeeds. A query or callable that returns 0 gives SUCCESS, and
    // a non-zero result such as 2 or ABS(-4) = 4 gives ERROR.
    assertEquals(ActionState.SUCCESS, run("DatabaseMaintenance", Map.of()));
    assertEquals(ActionState.SUCCESS, run("DatabaseMaintenance", Map.of("sql", "SELECT 0")));
    assertEquals(ActionState.ERROR, run("DatabaseMaintenance", Map.of("sql", "SELECT 2")));
    assertEquals(ActionState.SUCCESS, run("DatabaseMaintenance", Map.of("sql", "{? = call ABS(0)}")));
    assertEquals(ActionState.ERROR, run("DatabaseMaintenance", Map.of("sql", "{? = call ABS(-4)}")));
  }

  @Test
  void dataSourceIsForcedOfflineAndBackByThePosApplication() throws Exception {
    // The server listens on the configured POS IPC port and offers only the setDBStatus service,
    // which the offline and online actions call.
    Server pos = new Server();
    pos.setPort(TestEngine.bean(XenvConfig.class).getXstoreIpcPort());
    pos.setServices(Map.of("setDBStatus", new DataSourceStatusService()));
    // The IPC connection runs without SSL here; the property is cleared in the finally block so it
    // does not reach later tests.
    System.setProperty("dtv.ipc.ssl", "false");
    pos.startServer();
    try {
      assertEquals(ActionState.SUCCESS, run("DataSourceOffline", Map.of()));
      // While the data source is offline, the maintenance check reports ERROR.
      assertEquals(ActionState.ERROR, run("DatabaseMaintenance", Map.of()));
      assertEquals(ActionState.SUCCESS, run("DataSourceOnline", Map.of()));
      assertEquals(ActionState.SUCCESS, run("DatabaseMaintenance", Map.of()));
    }
    finally {
      pos.stopServer();
      System.clearProperty("dtv.ipc.ssl");
      // The data source is forced back online even if DataSourceOnline failed, so later tests can
      // still query StorePrimary.
      JDBCDataSourceMgr.getInstance().setOffline("StorePrimary", false);
    }
    // By now the server has stopped, and the offline action reports WARNING instead of ERROR.
    assertEquals(ActionState.WARNING, run("DataSourceOffline", Map.of()), "no POS application answers");
  }
}
