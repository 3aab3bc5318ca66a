package oracle.retail.xenvironment.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.ui.footer.FrameFooterPanel;
import oracle.retail.xenvironment.ui.menu.MenuPanel;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** Job: start the desktop program (window, button bar, footer, Initialize to the engine), headless, its exit codes. */
class XenvMainTest {

  @Test
  void startsItsWindowAndEndsWithItsCodes() throws Exception {
    XenvFrame frame = TestUi.start();
    assertEquals("MAIN_CONTEXT", TestUi.context());
    assertTrue(SwingUtilities.isDescendingFrom(TestUi.bean(FrameFooterPanel.class), frame));
    assertEquals(6, ((Container) TestUi.bean(MenuPanel.class).getRootMenuPanel().getComponent(0)).getComponentCount(),
        "the main button bar's keys");

    // a second program in its own folder (and IPC port): headless, it shows no window, still tells the engine it
    // runs, and Ctrl+Shift+End ends it with 0; with its window, File > Exit ends it with 4
    TestEngine.bean(UIMessenger.class).setUiUnavailable();
    assertEquals("window shown: false", child(true, 0));
    assertTrue(TestEngine.bean(UIMessenger.class).isUiAvailable());
    assertEquals("window shown: true", child(false, 4));
  }

  private static String child(boolean argHeadless, int argExitCode) throws Exception {
    File dir = TestEngine.file("ui-child");
    FileUtils.copyDirectory(TestEngine.file("res/ssl"), new File(dir, "res/ssl"));
    FileUtils.writeStringToFile(new File(dir, "cust_config/version1/local_configupdate.properties"),
        "environment.gui.port=0\nHeadlessApp=" + argHeadless + "\n", UTF_8);
    File out = new File(dir, "child.out");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "-Dxstore.config.path.global.extensions=test", Child.class.getName())
        .directory(dir).redirectErrorStream(true).redirectOutput(out).start();
    assertTrue(p.waitFor(90, TimeUnit.SECONDS), "the program ends");
    assertEquals(argExitCode, p.exitValue());
    return FileUtils.readLines(out, UTF_8).stream().filter(l -> l.startsWith("window shown")).findFirst().orElse("");
  }

  /** The second program: the desktop program, a line telling whether its window shows, then its end. */
  public static final class Child {
    public static void main(String[] argArgs) throws Exception {
      XenvMain.main(argArgs);
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if ("startup".equals(t.getName())) {
          t.join();
        }
      }
      System.out.println("window shown: " + (TestUi.window(XenvFrame.class) != null));
      if (TestUi.window(XenvFrame.class) == null) {
        XenvEventQueue queue = TestUi.bean(XenvEventQueue.class);
        EventQueue.invokeLater(() -> queue.dispatchKeyEvent(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0,
            InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED)));
      } else {
        TestUi.menu("_FileMenuItemExit");
      }
    }
  }
}
