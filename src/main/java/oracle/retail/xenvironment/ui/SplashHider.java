/*
 * Closes the startup splash screen after a delay without blocking the caller. hideSplashScreen
 * starts a daemon thread that sleeps and then closes the splash if one is visible. Every failure
 * is logged at DEBUG and never thrown.
 */
package oracle.retail.xenvironment.ui;

import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link SplashHider} is a runnable used to hide the splash screen.
 *
 */
public final class SplashHider
    implements Runnable {

    private static final Logger _logger = LogManager.getLogger(SplashHider.class);

    private final int _delay;

    public final static void hideSplashScreen(int argDelay) {
        /* Now hide the splash screen. */
        try {
            // In a headless environment there is no splash screen, so no thread is started.
            if (!GraphicsEnvironment.isHeadless()) {
                Thread t = new Thread(new SplashHider(argDelay), "splash-closer");
                // A daemon thread does not keep the JVM running if the app exits before the delay
                // ends.
                t.setDaemon(true);
                t.start();
            }
        } catch (Throwable ex) {
            _logger.catching(Level.DEBUG, ex);
        }
    }

    private SplashHider(int argDelay) {
        _delay = argDelay;
    }

    @Override
    public void run() {

        /* Wait the configured delay before closing the splash screen. */
        try {
            // The delay is in milliseconds and must not be negative, because Thread.sleep rejects
            // negative values. An interrupt ends the wait early and the splash is closed at once.
            Thread.sleep(_delay);
        } catch (InterruptedException e) {
            /* no op */
        }

        try {
            // getSplashScreen returns null when no splash was shown at startup, so that case does
            // nothing.
            final SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash != null
                && splash.isVisible()) {
                splash.close();
            }
        } catch (Throwable ex) {
            _logger.catching(Level.DEBUG, ex);
        }
    }
}
