package oracle.retail.xenvironment.update;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;

/**
 * Tracks which application frameworks (or other major pieces of application code) are indicating they are ready to be
 * shutdown for the Xenvironment promote process, or have already shut down.
 * <p>
 * This class is <b>not</b> thread safe.
 */
public class ApplicationUpdateReadinessTracker {

    private boolean _desktopXstoreRetailReady;
    private boolean _mobileReady;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Checks the status of each application and returns whether everyone is ready or not. A disabled application is
     * treated as ready.
     * 
     * @return true if every application has reported itself ready or is disabled.
     */
    public boolean areWeReady() {
        // Both checks consult the config on every call, so an application disabled after a reset
        // counts as ready without ever reporting.
        return isDesktopXstoreRetailReady() && isMobileReady();
    }

    /**
     * Reset all the tracked statuses to false.
     */
    public void reset() {
        // Disabled applications still count as ready after this, because the config is checked in
        // the readiness getters and not stored here.
        _desktopXstoreRetailReady = false;
        _mobileReady = false;
    }

    /**
     * @param argDesktopXstoreRetailReady whether desktop Xstore is ready.
     */
    public void setDesktopXstoreReady(boolean argDesktopXstoreRetailReady) {
        this._desktopXstoreRetailReady = argDesktopXstoreRetailReady;
    }

    /**
     * @param argMobileReady whether Xstore Mobile is ready.
     */
    public void setMobileReady(boolean argMobileReady) {
        this._mobileReady = argMobileReady;
    }

    private boolean isDesktopXstoreRetailReady() {
        return _xenvConfig.isXstoreDisabled() || _desktopXstoreRetailReady;
    }

    private boolean isMobileReady() {
        return _xenvConfig.isXstoreMobileDisabled() || _mobileReady;
    }
}
