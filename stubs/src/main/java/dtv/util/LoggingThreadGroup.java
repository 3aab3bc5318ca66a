// Stand-in for the maker's class of this name, which cannot be had: a thread group logging uncaught exceptions.
package dtv.util;

import org.apache.logging.log4j.Logger;

/** Thread group whose uncaught exceptions go to a logger. */
public class LoggingThreadGroup extends ThreadGroup {
  private final Logger _logger;

  public LoggingThreadGroup(String argName, Logger argLogger) {
    super(argName);
    _logger = argLogger;
  }

  @Override
  public void uncaughtException(Thread argThread, Throwable argThrowable) {
    if (argThrowable instanceof ThreadDeath) {
      return;
    }
    _logger.error("Uncaught exception in thread " + argThread.getName(), argThrowable);
  }
}
