/*
 * Holds the current store and register state plus UI, disaster-recovery and startup flags. An
 * event is posted under the systemState descriptor only when the store or register state actually
 * changes. Register events carry the new RegisterState; store events carry a payload with the new
 * StoreState and a flag saying whether to broadcast it. At init both states are resolved from
 * marker files. Moving the store to closed or closing first forces the register closed, so a
 * register event can precede the store event.
 */
package oracle.retail.xenvironment.state;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import dtv.event.EventDescriptor;
import dtv.event.IEventSource;
import dtv.event.eventor.DefaultEventor;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.init.IXenvInitBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Centralized class for maintaining and notifying about system state. System State is composed of Store State and
 * Register State.
 */
public class SystemState implements IEventSource {

    private static final Logger LOG = LogManager.getLogger();

    /** Event descriptor used with the event manager to notify registered listeners of changes to the register or store. */
    public static final String EVENT_DESCRIPTOR = "systemState";

    /** Event name fired when the register's state changes. */
    public static final String REGISTER_STATE_CHANGE = "registerStateChange";

    /** Event name fired when the store state changes. */
    public static final String STORE_STATE_CHANGE = "storeStateChange";

    /**
     * Atomic because it is read without the object lock; only the init bean sets it, and nothing
     * shown clears it.
     */
    private final AtomicBoolean _systemStarted = new AtomicBoolean(false);
    /**
     * These starting values match what resolution returns when no marker file exists, so in that
     * case init posts no event.
     */
    private StoreState _currentStoreState = StoreState.STORE_CLOSED;
    private RegisterState _currentRegisterState = RegisterState.REGISTER_CLOSED;
    private boolean _uiIsRunning;
    private boolean _inDisasterRecoveryMode;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Gets current register state as a RegisterState.
     *
     * @return The current register state as a RegisterState object.
     */
    public synchronized RegisterState getCurrentRegisterState() {
        return _currentRegisterState;
    }

    /**
     * Gets current store state as a StoreState.
     *
     * @return The current store state as a StoreState object.
     */
    public synchronized StoreState getCurrentStoreState() {
        return _currentStoreState;
    }

    public final boolean isInDisasterRecoveryMode() {
        return _inDisasterRecoveryMode;
    }

    public final boolean isSystemStarted() {
        return _systemStarted.get();
    }

    public boolean isUIRunning() {
        return _uiIsRunning;
    }
    /**
     * Updates current register status.
     *
     * @param argRegisterState The register's new state.
     */
    public synchronized void setCurrentRegisterState(RegisterState argRegisterState) {
        // Setting the same state again does nothing: no log and no event.
        if (_currentRegisterState != argRegisterState) {
            LOG.info("Register state has changed from [{}] to [{}] - Store state is [{}]",
                    _currentRegisterState,
                    argRegisterState,
                    _currentStoreState);

            _currentRegisterState = argRegisterState;

            // A new eventor is built for each post; the event name is what lets listeners tell a
            // register change from a store change.
            DefaultEventor eventor = new DefaultEventor(new EventDescriptor(EVENT_DESCRIPTOR));
            eventor.post(REGISTER_STATE_CHANGE, argRegisterState);
        }
    }

    /**
     * The payload's broadcast flag is true, so the notifier may forward this change to other
     * registers.
     */
    public void setCurrentStoreState(StoreState argStoreState) {
        setCurrentStoreState(argStoreState, true);
    }

    /**
     * The payload's broadcast flag is false, so off a temporary store register the notifier only
     * logs the change.
     */
    public void setCurrentStoreStateNoBroadcast(StoreState argStoreState) {
        setCurrentStoreState(argStoreState, false);
    }

    /**
     * Set the current state of disaster recovery
     * 
     * @param argInDisasterRecoveryMode New disaster recovery status.
     * 
     */
    public synchronized void setInDisasterRecoveryMode(boolean argInDisasterRecoveryMode) {
        // Only a real change is logged and stored.
        if (_inDisasterRecoveryMode != argInDisasterRecoveryMode) {
            LOG.info(() -> "Disaster Recovery state has changed from [" + _inDisasterRecoveryMode + "] to ["
                    + argInDisasterRecoveryMode + "]");
            _inDisasterRecoveryMode = argInDisasterRecoveryMode;
        }
    }

    public synchronized void setUiIsRunning(boolean argUiIsRunning) {
        _uiIsRunning = argUiIsRunning;
    }

    @Override
    public String toString() {
        return _currentStoreState + "/" + _currentRegisterState;
    }

    /**
     * Register state is resolved first, then a closed or closing store forces it closed. Example:
     * with both the register-open and store-closing markers present, the register goes CLOSED to
     * OPEN (one event), STORE_CLOSING sets it back to CLOSED (a second event), then a broadcast
     * store event follows.
     */
    private void init() {
        setCurrentRegisterState(resolveRegisterState());
        setCurrentStoreState(resolveStoreState());
        LOG.info("System state resolved to {}", this::toString);
    }

    private RegisterState resolveRegisterState() {
        if (_xenvConfig.getRegisterOpenMarkerFilePath().exists()) {
            return RegisterState.REGISTER_OPEN;
        } else {
            return RegisterState.REGISTER_CLOSED;
        }
    }

    /**
     * The closing marker takes precedence over the open marker. Closing plus error marker gives
     * STORE_CLOSED, closing alone gives STORE_CLOSING, only the open marker gives STORE_OPEN, and
     * no marker gives STORE_CLOSED.
     */
    private StoreState resolveStoreState() {
        if (_xenvConfig.getStoreClosingMarkerFilePath().exists()) {
            if (_xenvConfig.getStoreClosingErrorMarkerFilePath().exists()) {
                return StoreState.STORE_CLOSED;
            }
            return StoreState.STORE_CLOSING;
        }
        if (_xenvConfig.getStoreOpenMarkerFilePath().exists()) {
            return StoreState.STORE_OPEN;
        }
        return StoreState.STORE_CLOSED;

    }

    private synchronized void setCurrentStoreState(StoreState argStoreState, boolean argBroadcast) {
        // Closing or closed forces the register closed even when the store state itself is
        // unchanged. The nested synchronized call re-enters the lock already held.
        switch (argStoreState) {
            case STORE_CLOSED:
                setCurrentRegisterState(RegisterState.REGISTER_CLOSED);
                break;
            case STORE_CLOSING:
                setCurrentRegisterState(RegisterState.REGISTER_CLOSED);
                break;
            default:
                break;
        }

        if (_currentStoreState != argStoreState) {
            LOG.info("Store state has changed from [{}] to [{}] - Register state is [{}]",
                    _currentStoreState,
                    argStoreState,
                    _currentRegisterState);

            _currentStoreState = argStoreState;

            // The payload carries the broadcast flag so the store-state listener can decide
            // whether to forward the change.
            DefaultEventor eventor = new DefaultEventor(new EventDescriptor(EVENT_DESCRIPTOR));
            eventor.post(STORE_STATE_CHANGE, new StoreStateEventPayload(argStoreState, argBroadcast));
        }
    }

    private void setSystemStarted() {
        _systemStarted.set(true);
    }

    /**
     * isSystemStarted stays false until this bean's invoke is called.
     */
    public static class MarkSystemStateStartedInitBean implements IXenvInitBean {

        @Inject
        private SystemState _systemState;

        @Override
        public void invoke() {
            _systemState.setSystemStarted();
        }
    }
    
    /**
     * Available register states.
     */
    public enum RegisterState {
        REGISTER_CLOSED, REGISTER_OPEN
    }

    /**
     * Available Store States
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
    public enum StoreState {

        STORE_CLOSED, STORE_CLOSING, STORE_OPEN;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing SystemState. The notifier's
     * handler reads its public final fields directly.
     */
    public class StoreStateEventPayload {
        public final StoreState storeState;
        public final boolean broadcast;

        public StoreStateEventPayload(StoreState argStoreState, boolean argBroadcast) {
            storeState = argStoreState;
            broadcast = argBroadcast;
        }
    }
}
