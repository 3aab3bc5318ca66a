package oracle.retail.xenvironment.ui;

import static oracle.retail.xenvironment.ui.TestUi.await;
import static oracle.retail.xenvironment.ui.TestUi.keys;
import static oracle.retail.xenvironment.ui.TestUi.type;
import static oracle.retail.xenvironment.ui.TestUi.window;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.dialogs.AcknowledgeMessageDialog;
import oracle.retail.xenvironment.ui.dialogs.ConfirmationMessageDialog;
import oracle.retail.xenvironment.ui.dialogs.EntryMessageDialog;
import oracle.retail.xenvironment.ui.dialogs.LoginDialog;
import oracle.retail.xstore.passwd.PasswordEntry;
import oracle.retail.xstore.passwd.PasswordFile;

import org.junit.jupiter.api.Test;

/** Job: protected keys - confirmation, login against the passwds file with lockout, text entry, idle dialogs. */
class ProtectedKeysTest {

  @Test
  void confirmLoginLockoutAndEntry() throws Exception {
    TestUi.start();
    File launched = TestUi.fresh("ui-launched.flg");
    keys(KeyEvent.VK_F4); // Terminal asks to confirm: declined, then left idle (hidden by its timer), then confirmed
    TestUi.focused(ConfirmationMessageDialog.class);
    keys(KeyEvent.VK_ESCAPE);
    await(() -> window(ConfirmationMessageDialog.class) == null);
    keys(KeyEvent.VK_F4);
    await(() -> window(ConfirmationMessageDialog.class));
    await(() -> window(ConfirmationMessageDialog.class) == null);
    assertFalse(launched.exists());
    keys(KeyEvent.VK_F4);
    TestUi.focused(ConfirmationMessageDialog.class);
    keys(KeyEvent.VK_ENTER);
    await(launched::isFile);

    // Run action asks for a login: three wrong passwords lock the user (LoginSecurity---AccountLockout---Retries)
    String passwds = TestEngine.bean(XenvConfig.class).getPasswdFilePath();
    PasswordFile.main(new String[] {passwds, "lockme", "right", "2"});
    keys(KeyEvent.VK_F5);
    for (int i = 0; i < 3; i++) {
      TestUi.focused(LoginDialog.class);
      type("2\twrong\n");
      TestUi.focused(AcknowledgeMessageDialog.class);
      keys(KeyEvent.VK_ENTER);
    }
    await(() -> lockedOut(passwds));

    // a good login, then the entry prompt's text is the action the engine runs
    File marker = TestUi.fresh("marker/tiUiMark.flg");
    keys(KeyEvent.VK_F5);
    TestUi.focused(LoginDialog.class);
    type("1\tadmin\n");
    TestUi.focused(EntryMessageDialog.class);
    type("tiUiMark\n");
    await(marker::isFile);
  }

  private static boolean lockedOut(String argPasswds) {
    try (Reader r = new FileReader(argPasswds)) {
      PasswordEntry entry = PasswordFile.load(r).getByEmployeeId("2");
      return entry != null && entry.isLockedOut();
    } catch (IOException | RuntimeException ex) { // read while being rewritten
      return false;
    }
  }
}
