package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;
import static oracle.retail.xenvironment.ui.TestUi.window;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.stream.Stream;

import javax.swing.JLabel;

import oracle.retail.xenvironment.ui.body.SystemInfoBodyPanel;
import oracle.retail.xenvironment.ui.dialogs.LoginDialog;
import oracle.retail.xenvironment.ui.dialogs.TaskListDialog;
import oracle.retail.xenvironment.ui.dialogs.VersionMessageDialog;

import org.junit.jupiter.api.Test;

/** Job: System Info after a login shows this machine's probes; print screen; its dialogs; the menu bar's items. */
class SystemInfoTest {

  @Test
  void systemInfoPrintScreenAndMenuBar() throws Exception {
    TestUi.start();
    keys(KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_I);
    TestUi.focused(LoginDialog.class);
    // This is user 1 with password admin, created by TestUi.start. The tab moves to the password
    // field and the newline submits.
    TestUi.type("1\tadmin\n");
    await(() -> TestUi.context().equals("MAIN_SYSTEM_INFO_CONTEXT"));
    // its dialogs take keys
    keys(KeyEvent.VK_F10);
    TestUi.focused(VersionMessageDialog.class);
    keys(KeyEvent.VK_ENTER);
    await(() -> window(VersionMessageDialog.class) == null);
    keys(KeyEvent.VK_F9);
    TestUi.focused(TaskListDialog.class);
    keys(KeyEvent.VK_ESCAPE);
    await(() -> window(TaskListDialog.class) == null);
    // the OS version probe (uname -r) is what Java reads as os.version
    String osVersion = System.getProperty("os.version");
    // The labels may be filled after the screen opens, so this waits for any label text that holds
    // os.version. Null texts are skipped.
    await(() -> labels(TestUi.bean(SystemInfoBodyPanel.class).getBodyPanel()).anyMatch(t -> t != null && t.contains(osVersion)));

    // fresh deletes the file first, so a non-zero length shows that F8 wrote it during this run.
    File shot = TestUi.fresh("log/printscreen.jpg");
    keys(KeyEvent.VK_F8);
    await(() -> shot.length() > 0);

    // The support menu's main view item leaves System Info for MAIN_CONTEXT.
    TestUi.menu("_SupportMenuItemMainView");
    await(() -> TestUi.context().equals("MAIN_CONTEXT"));
    TestUi.menu("_FileMenuItemVersion");
    TestUi.focused(VersionMessageDialog.class);
    keys(KeyEvent.VK_ENTER);
    await(() -> window(VersionMessageDialog.class) == null);
  }

  /**
   * Returns the texts of every JLabel from the component down through all its descendants, each
   * parent before its children. A text may be null.
   */
  private static Stream<String> labels(Component argComponent) {
    Stream<String> own = argComponent instanceof JLabel ? Stream.of(((JLabel) argComponent).getText()) : Stream.empty();
    return argComponent instanceof Container
        ? Stream.concat(own, Stream.of(((Container) argComponent).getComponents()).flatMap(SystemInfoTest::labels)) : own;
  }
}
