/*
 * Opens and closes two dialogs using keys only: Alt+V shows the version dialog and Enter closes
 * it; F3 opens the list menu, where the 2 key picks the task list, and Escape closes it. Each
 * close is confirmed by waiting until no window of that type is showing.
 */
package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;
import static oracle.retail.xenvironment.ui.TestUi.window;

import java.awt.event.KeyEvent;

import oracle.retail.xenvironment.ui.dialogs.ListMenuDialog;
import oracle.retail.xenvironment.ui.dialogs.TaskListDialog;
import oracle.retail.xenvironment.ui.dialogs.VersionMessageDialog;

import org.junit.jupiter.api.Test;

/** Job: the version dialog (Alt+V) and the task list (Tools, 2) open and close. */
class VersionTaskListTest {

  @Test
  void versionAndTaskListOpenAndClose() throws Exception {
    TestUi.start();
    keys(KeyEvent.VK_ALT, KeyEvent.VK_V);
    TestUi.focused(VersionMessageDialog.class);
    keys(KeyEvent.VK_ENTER);
    await(() -> window(VersionMessageDialog.class) == null);

    keys(KeyEvent.VK_F3);
    TestUi.focused(ListMenuDialog.class);
    keys(KeyEvent.VK_2);
    TestUi.focused(TaskListDialog.class);
    keys(KeyEvent.VK_ESCAPE);
    await(() -> window(TaskListDialog.class) == null);
  }
}
