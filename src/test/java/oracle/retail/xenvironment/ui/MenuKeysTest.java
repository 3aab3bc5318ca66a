package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.io.File;

import oracle.retail.xenvironment.ui.dialogs.ListMenuDialog;

import org.junit.jupiter.api.Test;

/** Job: the button bar's keys switch contexts, open a pop-up menu, run an engine action; a global hot key fires. */
class MenuKeysTest {

  @Test
  void keysSwitchContextsOpenMenusAndRunActions() throws Exception {
    TestUi.start();
    TestUi.menu("_SupportMenuItemSysInfo");
    await(() -> TestUi.context().equals("MAIN_SYSTEM_INFO_CONTEXT"));
    keys(KeyEvent.VK_F1); // Main screen
    await(() -> TestUi.context().equals("MAIN_CONTEXT"));

    keys(KeyEvent.VK_F3); // Tools: a pop-up menu of keys
    TestUi.focused(ListMenuDialog.class);
    keys(KeyEvent.VK_ESCAPE);
    await(() -> TestUi.window(ListMenuDialog.class) == null);

    File marker = TestUi.fresh("marker/tiUiMark.flg");
    keys(KeyEvent.VK_F6); // an IPC key: the engine runs its action (/gui/ipcrunatom)
    await(marker::isFile);

    // a global hot key: grabbed from the X server, it runs while the window has no say
    File launched = TestUi.fresh("ui-hotkey.flg");
    keys(KeyEvent.VK_F11);
    await(launched::isFile);
    assertEquals("MAIN_CONTEXT", TestUi.context());
  }
}
