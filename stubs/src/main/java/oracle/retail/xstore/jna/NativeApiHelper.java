// Stand-in for the maker's class of this name, which cannot be had: host name, process find/launch/kill and service wait done with the JDK (ProcessHandle, ProcessBuilder; /proc on Linux).
package oracle.retail.xstore.jna;

import dtv.util.TypeSafeMapKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.Logger;
import org.apache.tools.ant.types.Commandline;

/** Operating-system calls through the JDK; window handling is not supported. */
public final class NativeApiHelper implements INativeApiHelper {
  private static final NativeApiHelper INSTANCE = new NativeApiHelper();
  private static final String OS = System.getProperty("os.name", "");

  public static NativeApiHelper getInstance() {
    return INSTANCE;
  }

  /** @return the machine's host name, or null when unknown */
  @Override
  public String getHostname() {
    try {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException ex) {
      return null;
    }
  }

  /**
   * A process matches when its executable or one of its arguments equals the name, as is or without
   * directories and ".exe" (case ignored); a name with spaces matches a command line containing it.
   */
  @Override
  public int findProcess(String argProcessName) {
    if (argProcessName == null || argProcessName.trim().isEmpty()) {
      return 0;
    }
    String name = argProcessName.trim();
    return (int) ProcessHandle.allProcesses().filter(p -> matches(p, name)).mapToLong(ProcessHandle::pid)
        .findFirst().orElse(0);
  }

  private static boolean matches(ProcessHandle argProcess, String argName) {
    ProcessHandle.Info info = argProcess.info();
    List<String> tokens = new ArrayList<>();
    info.command().ifPresent(tokens::add);
    tokens.addAll(Arrays.asList(info.arguments().orElse(new String[0])));
    // The JDK gives no arguments for a command line over 4 KB on Linux: read it whole there.
    File cmdline = new File("/proc/" + argProcess.pid() + "/cmdline");
    if (info.arguments().isEmpty() && cmdline.canRead()) {
      try {
        tokens = Arrays.asList(new String(Files.readAllBytes(cmdline.toPath()), Charset.defaultCharset()).split("\0"));
      }
      catch (IOException ex) {
        // ended meanwhile
      }
    }
    if (argName.contains(" ")) {
      return String.join(" ", tokens).contains(argName);
    }
    for (String token : tokens) {
      String base = token.substring(Math.max(token.lastIndexOf('/'), token.lastIndexOf('\\')) + 1);
      if (token.equalsIgnoreCase(argName) || base.equalsIgnoreCase(argName)
          || base.toLowerCase().equals(argName.toLowerCase() + ".exe")) {
        return true;
      }
    }
    return false;
  }

  /** Window-style creation flags (the operating system's values; not used when launching here). */
  @Override
  public int getAPIConstant(String argName) {
    switch (argName) {
      case "WINDOW_STYLE_HIDDEN":
        return 0x08000000;
      case "WINDOW_STYLE_CONSOLE":
        return 0x00000010;
      default:
        return 0;
    }
  }

  /**
   * Starts the command line (split like a shell, quotes respected). Output goes to this process's
   * output; see the {@code KEY_*} options.
   */
  @Override
  public Process createProcess2(String argCommandLine, Map<TypeSafeMapKey<?>, Object> argOptions) throws IOException {
    String[] command = Commandline.translateCommandline(argCommandLine);
    if (command.length == 0) {
      throw new IOException("Empty command line");
    }
    ProcessBuilder pb = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT)
        .redirectError(ProcessBuilder.Redirect.INHERIT);
    String dir = KEY_EXECUTIONDIRECTORY.get(argOptions);
    if (dir != null) {
      pb.directory(new File(dir));
    }
    List<String> env = KEY_ENVIRONMENT.get(argOptions);
    if (env != null) {
      pb.environment().clear();
      for (String entry : env) {
        int eq = entry.indexOf('=');
        if (eq > 0) {
          pb.environment().putIfAbsent(entry.substring(0, eq), entry.substring(eq + 1));
        }
      }
    }
    Process process = pb.start();
    if (Boolean.TRUE.equals(KEY_WAIT.get(argOptions))) {
      try {
        process.waitFor();
      }
      catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    }
    return process;
  }

  /**
   * Polls once a second (systemctl on Linux, sc on Windows, launchctl on Mac) until the service runs.
   *
   * @throws TimeoutException when it does not run within the timeout
   */
  @Override
  public void waitForServiceStart(String argServiceName, int argTimeout, Logger argLogger)
      throws IOException, InterruptedException, TimeoutException {
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(Math.max(argTimeout, 0));
    while (!isServiceRunning(argServiceName)) {
      if (System.nanoTime() >= end) {
        throw new TimeoutException("Service " + argServiceName + " not started within " + argTimeout + " s");
      }
      argLogger.debug("Waiting for service {}", argServiceName);
      Thread.sleep(1000);
    }
    argLogger.info("Service {} is running", argServiceName);
  }

  private static boolean isServiceRunning(String argName) throws IOException, InterruptedException {
    List<String> cmd = OS.startsWith("Windows") ? Arrays.asList("sc", "query", argName)
        : OS.startsWith("Mac") ? Arrays.asList("launchctl", "list", argName)
        : Arrays.asList("systemctl", "is-active", "--quiet", argName);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out;
    try (InputStream in = p.getInputStream()) {
      out = new String(in.readAllBytes(), Charset.defaultCharset());
    }
    int rc = p.waitFor();
    return OS.startsWith("Windows") ? out.contains("RUNNING") : rc == 0;
  }

  /** Kills the process (the exit code cannot be chosen here); true once it has ended. */
  @Override
  public boolean killProcess(int argPid, int argExitCode) {
    ProcessHandle handle = ProcessHandle.of(argPid).orElse(null);
    if (handle == null || !handle.destroyForcibly()) {
      return false;
    }
    try {
      handle.onExit().get(10, TimeUnit.SECONDS);
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
    catch (Exception ex) {
      // still alive; reported below
    }
    return !handle.isAlive();
  }

  /** Window activation is not supported: always false, so callers launch instead. */
  @Override
  public boolean activateWindow(String argWindowClass, String argWindowTitle) {
    return false;
  }

  private NativeApiHelper() {
  }
}
