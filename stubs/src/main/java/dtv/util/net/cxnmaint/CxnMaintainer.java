// Stand-in for the maker's class of this name, which cannot be had: keeps a connection up on its own thread,
// making a new one whenever the current one fails or closes, with pauses taken from a list of relegation levels.
package dtv.util.net.cxnmaint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CxnMaintainer {
  private static final Logger LOG = LogManager.getLogger();
  private static final long DEFAULT_PAUSE_MILLIS = 10000;
  private static final long CHECK_MILLIS = 1000;

  private final Supplier<ICxn> _cxnSupplier;
  private final List<RelegationLevel> _levels;
  private final Consumer<Boolean> _stateListener;
  private final Object _lock = new Object();
  private Thread _thread;
  private volatile boolean _running;
  private ICxn _cxn;
  private Boolean _lastState;

  /**
   * @param argCxnSupplier makes a new, unopened connection for each attempt
   * @param argLevels pauses after consecutive failures (empty or null: 10 s)
   * @param argStateListener told true when a connection comes up, false when one fails or drops (changes only)
   */
  public CxnMaintainer(Supplier<ICxn> argCxnSupplier, List<RelegationLevel> argLevels,
      Consumer<Boolean> argStateListener) {
    _cxnSupplier = argCxnSupplier;
    _levels = (argLevels == null) ? new ArrayList<>() : new ArrayList<>(argLevels);
    _stateListener = argStateListener;
  }

  /** Starts maintaining the connection; does nothing if already started. */
  public synchronized void start() {
    if (_thread != null) {
      return;
    }
    _running = true;
    _thread = new Thread(this::maintain, "CxnMaintainer");
    _thread.setDaemon(true);
    _thread.start();
  }

  /** Stops maintaining and closes the current connection. */
  public synchronized void stop() {
    _running = false;
    ICxn cxn;
    synchronized (_lock) {
      cxn = _cxn;
      _cxn = null;
      _lock.notifyAll();
    }
    if (cxn != null) {
      cxn.close();
    }
    _thread = null;
  }

  /** To be called when the connection reports that it closed: a new one is made. */
  public void onConnectionClose() {
    synchronized (_lock) {
      _lock.notifyAll();
    }
  }

  public boolean isConnected() {
    ICxn cxn = _cxn;
    return cxn != null && cxn.isOpen();
  }

  private void maintain() {
    int failures = 0;
    while (_running) {
      ICxn cxn = null;
      try {
        cxn = _cxnSupplier.get();
        synchronized (_lock) {
          if (!_running) {
            break;
          }
          _cxn = cxn;
        }
        cxn.open();
        LOG.info("Connection is up");
        failures = 0;
        report(true);
        synchronized (_lock) {
          while (_running && cxn.isOpen()) {
            _lock.wait(CHECK_MILLIS);
          }
        }
        if (_running) {
          LOG.info("Connection closed; reconnecting");
        }
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        break;
      } catch (Exception ex) {
        failures++;
        LOG.warn("Connection attempt {} failed: {}", failures, ex.toString());
        LOG.debug("Connection failure", ex);
      } finally {
        if (cxn != null) {
          cxn.close();
        }
      }
      if (_running) {
        report(false);
        pause(pauseFor(Math.max(0, failures - 1)));
      }
    }
    synchronized (_lock) {
      _cxn = null;
    }
  }

  /** @param argFailures consecutive failures before the one just had */
  private long pauseFor(int argFailures) {
    int n = argFailures;
    for (int i = 0; i < _levels.size(); i++) {
      RelegationLevel level = _levels.get(i);
      if (level.getAttempts() <= 0 || n < level.getAttempts() || i == _levels.size() - 1) {
        return level.getPauseMillis();
      }
      n -= level.getAttempts();
    }
    return DEFAULT_PAUSE_MILLIS;
  }

  private void pause(long argMillis) {
    long until = System.currentTimeMillis() + argMillis;
    synchronized (_lock) {
      long left;
      while (_running && (left = until - System.currentTimeMillis()) > 0) {
        try {
          _lock.wait(left);
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  private void report(boolean argUp) {
    if (_lastState != null && _lastState == argUp) {
      return;
    }
    _lastState = argUp;
    try {
      _stateListener.accept(argUp);
    } catch (RuntimeException ex) {
      LOG.warn("Connection state listener failed", ex);
    }
  }
}
