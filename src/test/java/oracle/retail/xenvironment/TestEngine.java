package oracle.retail.xenvironment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import oracle.retail.xenvironment.config.XenvSpringHelper;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the engine the way {@link Xenvironment#main} does, in the tests' working folder (target/test-run), with the
 * config path element {@code test} (src/test/resources/test) added after the shipped settings. One engine runs at a
 * time; {@link #restart()} closes it and starts it again over the same folder.
 */
public final class TestEngine {

  private static ClassPathXmlApplicationContext _context;

  /** @return the running engine's context, started (with its init beans run) on first use */
  public static synchronized ClassPathXmlApplicationContext get() {
    if (_context == null) {
      System.setProperty("xstore.config.path.global.extensions", "test");
      XenvSystemPropertiesLoader.load();
      _context = XenvSpringHelper.loadContext(LogManager.getLogger(), "xenv-common,xenvironment,xenv-tasks,dataloader");
      _context.getBean(Xenvironment.class).invokeInitBeans();
    }
    return _context;
  }

  public static <T> T bean(Class<T> argType) {
    return get().getBean(argType);
  }

  /** Closes the engine and starts it again, as a restart of the program would. */
  public static synchronized ClassPathXmlApplicationContext restart() {
    stop();
    return get();
  }

  public static synchronized void stop() {
    if (_context != null) {
      _context.close();
      _context = null;
    }
  }

  /** @return a file or folder of the working folder */
  public static File file(String argPath) {
    return new File(argPath).getAbsoluteFile();
  }

  /** Empties a folder of the working folder. */
  public static void clean(String argPath) throws IOException {
    FileUtils.deleteDirectory(file(argPath));
  }

  /**
   * Starts another engine as a program of its own in the folder ../argFolder (this engine's res/ssl copied there, the
   * given local settings) as register argRegister; its output goes to out.txt in that folder.
   */
  public static Process startOther(String argFolder, int argRegister, List<String> argSettings) throws IOException {
    File dir = file("../" + argFolder);
    FileUtils.deleteDirectory(dir);
    FileUtils.copyDirectory(file("res/ssl"), new File(dir, "res/ssl"));
    FileUtils.writeLines(new File(dir, "cust_config/version1/local_configupdate.properties"), argSettings);
    return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "-Dxstore.config.path.global.extensions=test", "-Ddtv.location.terminalNumber=" + argRegister,
        Xenvironment.class.getName()).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"))
        .start();
  }

  /** @return the fields of a request, given as name, value, name, value ... */
  public static Map<String, String> fields(String... argFields) {
    Map<String, String> fields = new HashMap<>();
    for (int i = 0; i < argFields.length; i += 2) {
      fields.put(argFields[i], argFields[i + 1]);
    }
    return fields;
  }

  /** Waits up to 30 s for the condition (of another engine, say), and fails when it does not hold by then. */
  public static void await(BooleanSupplier argCondition) throws InterruptedException {
    for (int i = 0; i < 300 && !argCondition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(argCondition.getAsBoolean());
  }

  /** @return the text of a file, empty while it cannot be read (not written yet) */
  public static String read(File argFile) {
    try {
      return FileUtils.readFileToString(argFile, UTF_8);
    } catch (IOException ex) {
      return "";
    }
  }

  private TestEngine() {
  }
}
