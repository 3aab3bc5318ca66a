// Stand-in for the maker's interface of this name, which cannot be had: operating-system calls (host, processes, services).
package oracle.retail.xstore.jna;

import dtv.util.TypeSafeMapKey;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.Logger;

/** Operating-system calls. */
public interface INativeApiHelper {
  /** Working directory of the new process (String). */
  TypeSafeMapKey<String> KEY_EXECUTIONDIRECTORY = new TypeSafeMapKey<>("executionDirectory");
  /** Wait for the process to end before returning (Boolean). */
  TypeSafeMapKey<Boolean> KEY_WAIT = new TypeSafeMapKey<>("wait");
  /** Window style flags from {@link #getAPIConstant(String)} (Integer); ignored here. */
  TypeSafeMapKey<Integer> KEY_CREATIONFLAGS = new TypeSafeMapKey<>("creationFlags");
  /** The whole environment of the new process as {@code NAME=value} entries; null inherits ours. */
  TypeSafeMapKey<List<String>> KEY_ENVIRONMENT = new TypeSafeMapKey<>("environment");

  String getHostname();

  /** @return the id of a running process of that name, or 0 */
  int findProcess(String argProcessName);

  int getAPIConstant(String argName);

  Process createProcess2(String argCommandLine, Map<TypeSafeMapKey<?>, Object> argOptions) throws IOException;

  /** Waits until the OS service runs; {@code argTimeout} in seconds. */
  void waitForServiceStart(String argServiceName, int argTimeout, Logger argLogger)
      throws IOException, InterruptedException, TimeoutException;

  boolean killProcess(int argPid, int argExitCode);

  boolean activateWindow(String argWindowClass, String argWindowTitle);
}
