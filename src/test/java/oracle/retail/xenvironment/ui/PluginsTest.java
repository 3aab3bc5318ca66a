/*
 * Drives the plugins of the Apps list with real key strokes on the running program and checks what
 * each one shows. The database monitor test adds event log rows dated in the future, reads them
 * back from the plugin's table and sorts them with a header click, and its finally block deletes
 * them whatever the outcome. The network test runs netstat, ping and trace route, then drives the
 * idle time-out by calling the plugin's time-out task through tick instead of waiting for the
 * scheduler. Every step waits with await, because key strokes reach the program asynchronously.
 */
package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import oracle.retail.xenvironment.ui.plugin.IPlugin;
import oracle.retail.xenvironment.ui.plugin.PluginListMessageDialog;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;
import oracle.retail.xenvironment.ui.task.TaskTypes;

import org.junit.jupiter.api.Test;

/** Job: the plugins of the Apps list - database monitor, network connections, ping, trace route - and their time-out. */
class PluginsTest {

  @Test
  void databaseMonitorListsTheNewestRowsSorted() throws Exception {
    // Screens.start also sends Initialize to the engine, so the data the engine feeds can reach
    // the plugin's screens.
    Screens.start();
    String[] messages = {"tiUiD", "tiUiA", "tiUiC", "tiUiB"}; // oldest first; 3 rows are read (ctlLimitRowsEventLog)
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection("StorePrimary");
        PreparedStatement st = c.prepareStatement("INSERT INTO ctl_event_log (organization_id, rtl_loc_id, wkstn_id,"
            + " log_level, log_timestamp, source, logger_category, log_message) VALUES (1, 101, 1, 'INFO', ?, 'ti', 'ti', ?)")) {
      for (int i = 0; i < messages.length; i++) {
        // Row i is dated (i + 1) days ahead: tiUiD is +1 day, tiUiA +2, tiUiC +3 and tiUiB +4, so
        // tiUiB is the newest row and tiUiD the oldest.
        st.setTimestamp(1, new Timestamp(System.currentTimeMillis() + (i + 1) * 86_400_000L));
        st.setString(2, messages[i]);
        st.executeUpdate();
      }
    }
    try {
      // Item 0 of the Apps list, sorted by name, is the database monitor.
      IPlugin plugin = open(0);
      keys(KeyEvent.VK_F2);
      // Only the showing table is taken, because the plugin holds one table for each view and F4
      // switches between them.
      JTable table = await(() -> Screens.all(plugin.getRootComponent(), JTable.class).filter(JTable::isShowing).findFirst()
          .orElse(null));
      // With the limit of 3, newest first gives B (+4), C (+3) and A (+2); D (+1) is left out.
      await(() -> column(table, 7).equals("tiUiB|tiUiC|tiUiA"));
      assertTrue(Screens.shows(plugin.getRootComponent(), "The newest 3 rows"));
      JTableHeader header = table.getTableHeader();
      Point at = header.getLocationOnScreen();
      Rectangle cell = header.getHeaderRect(7);
      // The click lands in the centre of column 7's header: the header's screen origin plus that
      // cell's offset within the header.
      Robot robot = new Robot();
      robot.mouseMove(at.x + cell.x + cell.width / 2, at.y + cell.height / 2);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      // One click on the header sorts the same three rows in ascending text order.
      await(() -> column(table, 7).equals("tiUiA|tiUiB|tiUiC"));

      keys(KeyEvent.VK_F4); // the other table, with its own limit (ctlLimitRowsVersionHistory)
      keys(KeyEvent.VK_F2);
      // This waits instead of asserting, because the view switch and the new query land later.
      await(() -> Screens.shows(plugin.getRootComponent(), "The newest 2 rows"));
      keys(KeyEvent.VK_F1);
      await(() -> TestUi.context().equals("MAIN_CONTEXT"));
    } finally {
      // Cleanup runs in finally, so rows left by a failed run cannot change which rows count as
      // newest in a later run.
      try (Connection c = JDBCDataSourceMgr.getInstance().getConnection("StorePrimary");
          PreparedStatement st = c.prepareStatement("DELETE FROM ctl_event_log WHERE log_message LIKE ?")) {
        st.setString(1, "tiUi%");
        st.executeUpdate();
      }
    }
  }

  @Test
  void networkPluginsShowTheirCommandsAndTimeOut() throws Exception {
    Screens.start();
    // Item 2 of the Apps list is network connections.
    IPlugin ports = open(2);
    keys(KeyEvent.VK_F2); // netstat
    // The text area is captured before F1, so its text can still be read after the plugin has
    // closed.
    JTextArea text = Screens.all(ports.getRootComponent(), JTextArea.class).findFirst().get();
    await(() -> text.getText().contains("Completed"));
    String shown = text.getText();
    keys(KeyEvent.VK_F1); // the exit key starts no new run
    await(() -> TestUi.context().equals("MAIN_CONTEXT"));
    assertEquals(shown, text.getText());

    for (int item : new int[] {3, 4}) { // ping, trace route to the host typed in
      IPlugin plugin = open(item);
      JTextField host = Screens.all(plugin.getRootComponent(), JTextField.class).findFirst().get();
      // Focus and select-all run on the event thread, so the typed address replaces whatever the
      // field held.
      EventQueue.invokeAndWait(() -> {
        host.requestFocusInWindow();
        host.selectAll();
      });
      TestUi.type("127.0.0.1");
      await(() -> host.getText().equals("127.0.0.1"));
      keys(KeyEvent.VK_F2);
      JList<?> output = Screens.all(plugin.getRootComponent(), JList.class).findFirst().get();
      // The items are joined with "|", so this matches a "completed - " line anywhere in the
      // output.
      await(() -> Screens.items(output).contains("completed - "));
      keys(KeyEvent.VK_F1);
      await(() -> TestUi.context().equals("MAIN_CONTEXT"));
      // The output is still there after exit.
      assertTrue(Screens.items(output).contains("completed - "));
    }

    // an idle plugin returns to the main screen after its context's TIMEOUT (10) ticks; a key restarts the count
    IPlugin plugin = open(4);
    // 8 of the 10 ticks pass.
    tick(plugin, 8);
    AtomicBoolean shiftSeen = new AtomicBoolean(); // the key reaches the program after the robot returns
    // compareAndSet only changes the flag while it is false, so once a shift release is seen the
    // flag stays true.
    AWTEventListener listener = e -> shiftSeen.compareAndSet(false, e.getID() == KeyEvent.KEY_RELEASED
        && ((KeyEvent) e).getKeyCode() == KeyEvent.VK_SHIFT);
    Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK);
    keys(KeyEvent.VK_SHIFT);
    await(shiftSeen::get);
    Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
    // Without the key this would make 16 ticks; because the key restarted the count, only 8 have
    // passed and the plugin stays open.
    tick(plugin, 8);
    assertEquals("MAIN_PLUGIN_CONTEXT", TestUi.context());
    // 12 ticks have now passed since the key, which is more than 10.
    tick(plugin, 4);
    assertEquals("MAIN_CONTEXT", TestUi.context());
  }

  /** Opens the plugin of this item of the Apps list (F7; sorted by name). */
  private static IPlugin open(int argItem) {
    // The dialog must hold the focus before the arrow keys are pressed, or the keys go elsewhere.
    keys(KeyEvent.VK_F7);
    TestUi.focused(PluginListMessageDialog.class);
    IntStream.range(0, argItem).forEach(i -> keys(KeyEvent.VK_DOWN));
    keys(KeyEvent.VK_ENTER);
    await(() -> TestUi.context().equals("MAIN_PLUGIN_CONTEXT"));
    // Once the context has changed, the manager's current plugin is the one just opened.
    return TestUi.bean(PluginServiceManager.class).getCurrentPlugin();
  }

  /** Runs the plugin's time-out task as the program's scheduler does every 30 s. */
  private static void tick(IPlugin argPlugin, int argTimes) throws Exception {
    // invokeAndWait finishes each tick on the event thread, so every tick's effect is in place
    // before the next tick and before the caller checks the context.
    for (int i = 0; i < argTimes; i++) {
      EventQueue.invokeAndWait(() -> argPlugin.timerTaskUpdate(TaskTypes.PluginTimeoutTask));
    }
  }

  /**
   * Returns the column's cell values in view order, joined with "|". A null cell becomes "null"
   * and an empty table gives "".
   */
  private static String column(JTable argTable, int argColumn) {
    return IntStream.range(0, argTable.getRowCount()).mapToObj(r -> String.valueOf(argTable.getValueAt(r, argColumn)))
        .collect(Collectors.joining("|"));
  }
}
