package oracle.retail.xenvironment.ui.dataregistration;

import dtv.util.DtvMultiStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.retail.xenvironment.ui.task.ITimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * Class to handle the data registration.
 */
public final class DataRegistrationManager implements ITimerTask<IRegistrantData> {
    private static final Logger LOG = LogManager.getLogger(DataRegistrationManager.class);
    /**
     * Holds data that arrives before both the main view and the frame are ready, in arrival order,
     * until flush replays it.
     */
    private final List<IRegistrantData> _futureData = new ArrayList<>();
    private AtomicBoolean _envMainReady = new AtomicBoolean();
    private AtomicBoolean _envFrameReady = new AtomicBoolean();
    /**
     * Registrants listed per data type. enroll skips a registrant already listed for that type, so
     * each one gets a single call per push.
     */
    private final DtvMultiStorage<DataRegistrantType, IDataRegistrant> _registrantMap = new DtvMultiStorage<>();

    private DataRegistrationManager() {
        LOG.info("Initialize Data Registration Manager");
    }

    /**
     * Adds a registrant to the enroll.
     * 
     * @param argDataRegistrantType [DataRegistrantType]
     * @param argRegistrant registrant [IDataRegistrant]
     */
    public void enroll(final DataRegistrantType argDataRegistrantType, final IDataRegistrant argRegistrant) {
        EntryMessage m = LOG.traceEntry("Add registrant: {}", argRegistrant);

        if (!_registrantMap.containsValue(argDataRegistrantType, argRegistrant)) {
            _registrantMap.put(argDataRegistrantType, argRegistrant);
        }

        LOG.traceExit(m);
    }

    /**
     * Pushes data to the data registration.
     * 
     * @param argData cross domain data object [IRegistrantData]
     */
    public synchronized void pushData(final IRegistrantData argData) {

        DataRegistrantType type = argData.getDataRegistrantType();

        // Registrants see data only after both ready flags are set. Until then the data is queued
        // instead.
        if (_envMainReady.get() && _envFrameReady.get()) {
            LOG.debug("Broadcast Data (Push) - Registrant type= {} Registrant data: {}", type, argData);
            for (IDataRegistrant r : _registrantMap.getList(type)) {
                r.updateData(argData);
            }
        } else {
            _futureData.add(argData);
            LOG.info("Registrant Data Future Queued {}", type);
        }
    }

    /**
     * allows to push, re sending data to any registry.
     * 
     * @param argData object [IRegistrantData]
     * @param argFilterRegistrant registrant [IDataRegistrant]
     */
    public void rebroadcastData(final IRegistrantData argData, final IDataRegistrant argFilterRegistrant) {

        DataRegistrantType dataRegistrantType = argData.getDataRegistrantType();

        LOG.debug("ReBroadcast Data - Registrant type= {} Registrant data: {} Filter: {}", //
                dataRegistrantType, argData, argFilterRegistrant);

        // Unlike pushData, this ignores the ready flags and never queues. Every registrant of the
        // type except the one equal to the filter gets the data; a null filter excludes none.
        for (IDataRegistrant r : _registrantMap.getList(dataRegistrantType)) {
            if (!r.equals(argFilterRegistrant)) {
                r.updateData(argData);
            }
        }
    }

    /*
     * Release data incase environment frame ready.
     */
    public void setEnvFrameReady() {
        // The ready setters can be called in either order. flush replays queued data only once
        // both flags are set.
        _envFrameReady.set(true);
        flush();
    }

    /*
     * Release data incase environment main ready.
     */
    public void setEnvMainReady() {
        _envMainReady.set(true);
        flush();
    }

    /*
     * Updates timer task data.
     * 
     * @see
     * oracle.retail.xenvironment.ui.task.ITimerTask#timerTaskUpdate(java.lang.
     * Object)
     */
    @Override
    public void timerTaskUpdate(final IRegistrantData argData) {
        // Timer updates go through the same ready gating as any other push.
        pushData(argData);
    }

    /**
     * Release all data awaiting task to update any registrants, in case
     * registration occurs after data received and data in queue.
     */
    private synchronized void flush() {
        // With both flags set, pushData broadcasts each queued item rather than adding it to the
        // list again, so the replay does not loop.
        if (_envMainReady.get() && _envFrameReady.get()) {
            for (IRegistrantData drf : _futureData) {
                LOG.warn("Registrant Data Future Pushed: {}", drf.getDataRegistrantType());
                pushData(drf);
            }
            _futureData.clear();
        }
    }

}
