package oracle.retail.xenvironment.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JTextArea;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.ui.alerts.AlertData;
import oracle.retail.xenvironment.ui.alerts.AlertsController;
import oracle.retail.xenvironment.ui.alerts.AlertsView;
import oracle.retail.xenvironment.ui.dialogs.LoginDialog;
import oracle.retail.xenvironment.ui.focusbar.FocusbarPanel;
import oracle.retail.xenvironment.ui.infostatus.InfoView;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job: the engine's alert markers as alerts - texts and prompt, paging, detail, delete by a login and by the engine. */
class AlertsTest {

  @Test
  void alertsFollowTheMarkers() throws Exception {
    Screens.start();
    AlertsView view = TestUi.bean(AlertsController.class).getView();
    File disk = TestUi.fresh("marker/DISK_SPACE_LOW");
    File db = TestUi.fresh("marker/DATABASE_UNAVAILABLE");
    try {
      FileUtils.writeStringToFile(disk, "97% full", UTF_8);
      await(() -> Screens.shows(view, "1 alert(s)"));
      assertTrue(db.createNewFile());
      await(() -> Screens.shows(view, "2 alert(s)", "The store database is not available"));
      await(() -> Screens.shows(TestUi.bean(FocusbarPanel.class), "Alert", "Look at the alert above"));

      keys(KeyEvent.VK_UP); // previous, then view: the marker's text in the alert detail tab
      await(() -> Screens.shows(view, "call the help desk at 555-0100"));
      keys(KeyEvent.VK_INSERT);
      JTextArea detail = await(() -> Screens.all(TestUi.bean(InfoView.class), JTextArea.class)
          .filter(t -> t.isShowing() && t.getText().equals("97% full")).findFirst().orElse(null));
      keys(KeyEvent.VK_DOWN); // an alert without detail shows none, not the one before
      keys(KeyEvent.VK_INSERT);
      await(() -> detail.getText().isEmpty());

      keys(KeyEvent.VK_DELETE); // asks for a login; the engine deletes the marker
      TestUi.focused(LoginDialog.class);
      TestUi.type("1\tadmin\n");
      await(() -> !db.exists() && Screens.shows(view, "1 alert(s)"));
      assertTrue(disk.delete()); // the engine takes the alert of a deleted marker away
      await(() -> Screens.shows(view, "0 alert(s)"));

      // an alert this program has no settings for shows its id, once, until the engine deletes it
      UIMessenger engine = TestEngine.bean(UIMessenger.class);
      engine.send(AlertData.makeHeaderMessage("TI_UNDEFINED", false));
      engine.send(AlertData.makeHeaderMessage("TI_UNDEFINED", false));
      keys(KeyEvent.VK_DOWN);
      await(() -> Screens.shows(view, "1 alert(s)", "TI_UNDEFINED"));
      engine.send(AlertData.makeDeleteMessage("TI_UNDEFINED"));
      await(() -> Screens.shows(view, "0 alert(s)"));
    } finally {
      disk.delete();
      db.delete();
    }
  }
}
