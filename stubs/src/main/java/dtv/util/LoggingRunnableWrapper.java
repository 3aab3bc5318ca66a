// Stand-in for the maker's class of this name, which cannot be had: runs a task and logs what it throws.
package dtv.util;

import org.apache.logging.log4j.Logger;

/** Runs the wrapped task; anything it throws is logged, not rethrown. */
public class LoggingRunnableWrapper implements Runnable {
  private final Runnable _runnable;
  private final Logger _logger;

  public LoggingRunnableWrapper(Runnable argRunnable, Logger argLogger) {
    _runnable = argRunnable;
    _logger = argLogger;
  }

  @Override
  public void run() {
    try {
      _runnable.run();
    }
    catch (Throwable ex) {
      _logger.error("Uncaught exception in " + _runnable, ex);
    }
  }
}
