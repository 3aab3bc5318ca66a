package oracle.retail.xenvironment.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xstore.passwd.PasswordFile;

import org.junit.jupiter.api.Assumptions;
import org.springframework.context.ApplicationContext;

/**
 * Starts the desktop program once in this JVM as {@link XenvMain#main} does, beside the test engine and in its
 * working folder (so both share the key store, the IPC seed and the passwds file, with the users 1/admin and
 * 2/right), and drives it with real key strokes (java.awt.Robot, under Xvfb).
 */
final class TestUi {
  static final String PROFILES = "xenv-common,xenvironment-ui,dataloader";
  private static Robot _robot;

  /** @return the main window, the program started on first use */
  static synchronized XenvFrame start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the desktop program needs a display (xvfb-run)");
    TestEngine.get();
    if (_robot == null) {
      String passwds = TestEngine.bean(XenvConfig.class).getPasswdFilePath();
      PasswordFile.main(new String[] {passwds, "admin", "admin", "1", "XenvAdmin"});
      String profiles = System.getProperty("spring.profiles.active");
      System.setProperty("spring.profiles.active", PROFILES);
      XenvMain.main(new String[0]);
      await(() -> window(XenvFrame.class));
      System.setProperty("spring.profiles.active", profiles);
      _robot = new Robot();
      _robot.setAutoDelay(20);
    }
    XenvFrame frame = window(XenvFrame.class);
    if (!frame.isFocused() && Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w.getOwner() == frame)) {
      EventQueue.invokeAndWait(XenvFrame::forceToFront);
      await(frame::isFocused);
    }
    return frame;
  }

  /** @return a bean of the program's Spring context */
  static <T> T bean(Class<T> argType) {
    try {
      Field f = XenvMain.class.getDeclaredField("CONTEXT");
      f.setAccessible(true);
      return ((ApplicationContext) f.get(null)).getBean(argType);
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** @return the current display context */
  static String context() {
    return bean(DisplayManager.class).getCurrentDisplayContext();
  }

  /** Presses the keys together (e.g. VK_CONTROL, VK_SHIFT, VK_END) once a window has the focus, then releases them. */
  static void keys(int... argKeys) {
    await(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    Arrays.stream(argKeys).forEach(_robot::keyPress);
    for (int i = argKeys.length - 1; i >= 0; i--) {
      _robot.keyRelease(argKeys[i]);
    }
  }

  /** Types letters, digits, '\t' (the keys after it wait until the focus has moved on) and '\n'. */
  static void type(String argText) {
    argText.chars().forEach(c -> {
      Component before = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      int code = c == '\n' ? KeyEvent.VK_ENTER : c == '\t' ? KeyEvent.VK_TAB : KeyEvent.getExtendedKeyCodeForChar(c);
      keys(Character.isUpperCase(c) ? new int[] {KeyEvent.VK_SHIFT, code} : new int[] {code});
      if (c == '\t') {
        await(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != before);
      }
    });
  }

  /** Clicks the menu bar item of this text key, e.g. "_FileMenuItemVersion". */
  static void menu(String argTextKey) {
    EventQueue.invokeLater(() -> {
      for (int i = 0; i < window(XenvFrame.class).getJMenuBar().getMenuCount(); i++) {
        JMenu m = window(XenvFrame.class).getJMenuBar().getMenu(i);
        for (int j = 0; m != null && j < m.getItemCount(); j++) {
          JMenuItem item = m.getItem(j);
          if (item != null && TranslationHelper.translateWithoutRequiringPrefix(argTextKey).equals(item.getText())) {
            item.doClick();
          }
        }
      }
    });
  }

  /** @return the showing window of this type, or null */
  static <T extends Window> T window(Class<T> argType) {
    return Arrays.stream(Window.getWindows()).filter(w -> argType.isInstance(w) && w.isShowing()).map(argType::cast)
        .findFirst().orElse(null);
  }

  /** Waits for the showing window of this type to have the keyboard focus. */
  static <T extends Window> T focused(Class<T> argType) {
    return await(() -> window(argType) != null && window(argType).getFocusOwner() != null ? window(argType) : null);
  }

  /** @return a file of the working folder, deleted */
  static File fresh(String argPath) {
    File f = TestEngine.file(argPath);
    f.delete();
    return f;
  }

  /** Waits up to 20 s for a non-null, non-false value. */
  static <T> T await(Supplier<T> argValue) {
    for (int i = 0; i < 400; i++) {
      T v = argValue.get();
      if (v != null && !Boolean.FALSE.equals(v)) {
        return v;
      }
      LockSupport.parkNanos(50_000_000L);
    }
    return fail("timed out");
  }

  private TestUi() {
  }
}
