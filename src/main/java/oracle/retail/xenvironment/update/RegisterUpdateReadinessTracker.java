package oracle.retail.xenvironment.update;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import oracle.retail.xenvironment.registration.RegistrationDataManager;

/**
 * Tracks which Xstore registers are indicating they are ready to be shut down for Xenvironment, or have already shut
 * down.
 */
public class RegisterUpdateReadinessTracker {

    /**
     * A ConcurrentHashMap, so registers can be marked, added and removed while readiness is
     * checked. Iteration sees a weakly consistent view.
     */
    private final Map<Long, Boolean> _readinessMap = new ConcurrentHashMap<>();

    @Inject
    private RegistrationDataManager _registrationDataManager;

    /**
     * Returns whether every tracked register is ready.
     * 
     * @return true if all tracked registers are marked ready.
     * @throws EmptyTrackerException if the data is invalid or init() was never called.
     */
    public boolean areAllRegistersReady() throws EmptyTrackerException {
        // An empty map is an error rather than a vacuous true, so an uninitialized tracker can
        // never report that all registers are ready.
        if (_readinessMap.isEmpty()) {
            throw new EmptyTrackerException("Registration data is invalid or init() was never called.");
        }

        for (Boolean val : _readinessMap.values()) {
            if (!val) {
                return false;
            }
        }

        return true;
    }

    /**
     * Marks a register as ready.
     * 
     * @param argRegisterNumber register number.
     */
    public void setRegisterReady(long argRegisterNumber) {
        // An untracked register number is added here and is already ready.
        _readinessMap.put(argRegisterNumber, Boolean.TRUE);
    }

    /**
     * Clears the entry list. Only called for testing.
     */
    void clearForTesting() {
        _readinessMap.clear();
    }

    /**
     * Initializes this tracker. Resets all registers entries to false.
     */
    private void init() {
        // Cleared first so registers no longer in the registration data keep no old entries.
        // Duplicate register numbers collapse to one.
        _readinessMap.clear();
        _registrationDataManager.getData().forEach(si -> _readinessMap.put(si.getRegNum(), Boolean.FALSE));
    }

    /**
     * Adds an entry for a register if it does not exist.
     * 
     * @param argRegNum register number.
     */
    public void addRegister(long argRegNum) {
        // putIfAbsent keeps a register already marked ready from being reset to not ready.
        _readinessMap.putIfAbsent(argRegNum, Boolean.FALSE);
    }

    /**
     * Removes a register from the readiness tracker.
     * 
     * @param argRegNum register number.
     */
    public void removeRegister(long argRegNum) {
        _readinessMap.remove(argRegNum);
    }
}
