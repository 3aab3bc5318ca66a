/*
 * Keeps the registration records of every known register in a map keyed by register number, saves
 * that map to a JSON file under the environment data directory and pushes it to the UI. init loads
 * the saved file, replaces the local register's entry with freshly gathered data and saves again.
 * After that, setDataForRegister, setAllData, makeRegisterInactive and the other mutators change
 * the map, save it and queue a UI refresh on the thread pool. On the lead,
 * checkForInactiveAndExpiredRegisters ages remote records out by their last update time, and
 * setAllData keeps remote marker files in step with the markers each register advertises. Most
 * accessors and mutators synchronize on this instance, so map reads and writes do not interleave.
 */
package oracle.retail.xenvironment.registration;

import dtv.util.CompositeObject;
import dtv.util.DateUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.config.ConfigException;
import dtv.util.net.InetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import oracle.retail.xenvironment.XenvRole;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.ui.UIMessenger;
import oracle.retail.xenvironment.ui.infostatus.regstat.RegistersStatusData;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;
import oracle.retail.xenvironment.update.RegisterUpdateReadinessTracker;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvContainerUtils;
import oracle.retail.xenvironment.util.XenvThreadPoolExecutor;
import oracle.retail.xstore.BaseVersion;
import oracle.retail.xstore.jna.NativeApiHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegistrationDataManager {

    private static final Logger LOG = LogManager.getLogger(RegistrationDataManager.class);

    /**
     * Filters used by getData; this lead test compares the role text to the enum name exactly
     * (case-sensitive), while setDataForRegister matches the lead role ignoring case.
     */
    private final Predicate<SystemInformation> _filterExcludeLead = register -> !XenvRole.lead.name()
        .equals(register.getRole());

    private final Predicate<SystemInformation> _filterExcludeInactive = SystemInformation::isActive;

    private final Predicate<SystemInformation> _filterExcludeExtensionStoreServer = register -> !register.isExtensionStoreServer();

    /**
     * Null until init runs gatherLocalRegisterData, which also stores this same object in
     * _deviceMap; a later setAllData can put a different object under the local number, and
     * setLocalRegisterRole then updates both.
     */
    private SystemInformation _localRegisterData;

    /**
     * loadAllData replaces this instance with the map read from file; every other write changes
     * the existing map in place.
     */
    private Map<Long, SystemInformation> _deviceMap = new HashMap<>();

    @Inject
    private SystemState _systemState;

    @Inject
    private XenvConfig _xenvConfig;

    private final Predicate<SystemInformation> _filterExcludeLocal = register
            -> register.getRegNum() != _xenvConfig.getRegisterNumber();

    @Inject
    private XenvProperties _xenvironmentProperties;

    @Inject
    private MarkerHelper _markerHelper;

    @Inject
    private XenvThreadPoolExecutor _exec;

    @Inject
    private UIMessenger _uiMessenger;

    @Inject
    private RegisterUpdateReadinessTracker _readinessTracker;

    /**
     * The path is rebuilt on each call from the configured data directory, so loadAllData and
     * saveAllData always agree on the location.
     */
    private File getRegistrationDataFile() {
        return new File(_xenvConfig.getEnvDataDir(),
                "res/data/registrationdata.json");
    }

    /**
     * Does anything only on the lead. Cutoffs are now minus the configured times; e.g. inactive
     * time 60 s and expiration 300 s: a register last heard 120 s ago is set inactive, one heard
     * 400 s ago is removed. Expiry is tested first, so an expired register is dropped rather than
     * merely deactivated. Nothing is saved or sent to the UI here.
     */
    public synchronized void checkForInactiveAndExpiredRegisters() {
        if (_xenvConfig.isLead()) {
            // The configured durations are in seconds and are converted to milliseconds to compare
            // with Date.getTime().
            long inactiveBefore = System.currentTimeMillis()
                    - TimeUnit.SECONDS.toMillis(_xenvConfig.getRegistrationInactiveTime());
            long expireBefore = System.currentTimeMillis()
                    - TimeUnit.SECONDS.toMillis(_xenvConfig.getRegistrationExpirationTime());
            // Entries are removed through the iterator so the map can shrink during the loop
            // without a ConcurrentModificationException.
            Iterator<Map.Entry<Long, SystemInformation>> iterator = _deviceMap.entrySet()
                    .iterator();

            LOG.info("checking for inactive and expired registers");

            while (iterator.hasNext()) {
                Map.Entry<Long, SystemInformation> entry = iterator.next();
                SystemInformation value = entry.getValue();

                // The local register's own record is never aged out or demoted.
                if (value.getRegNum() == _xenvConfig.getRegisterNumber()) {
                    continue;
                }

                // Since this register is the lead, any other record still claiming the lead role
                // is demoted to nonlead.
                if (XenvRole.lead.name()
                    .equals(value.getRole())) {
                    value.setRole(XenvRole.nonlead.name());
                }

                if (value.getLastUpdated().getTime() < expireBefore) {
                    LOG.info("Have not heard from register #" + value.getRegNum() + " since "
                            + value.getLastUpdated() + " - removing from list.");
                    iterator.remove();
                } else if (value.isActive() && value.getLastUpdated().getTime() < inactiveBefore) {
                    LOG.info("Have not heard from register #" + value.getRegNum() + " since "
                            + value.getLastUpdated() + " - setting to inactive.");
                    value.setActive(false);
                }

            }
        }
    }

    /**
     * Copies the values under the lock so the returned lazy stream never walks the live map after
     * the lock is released, though the records themselves are the live objects. Results are sorted
     * by getOrder, and each filter adds a stage, so filters combine as AND; null or no filters
     * returns every record, and a repeated filter changes nothing.
     */
    public synchronized Stream<SystemInformation> getData(
            RegisterFilter... argFilters) {
        Collection<SystemInformation> values = new LinkedList<>(
                _deviceMap.values());
        Stream<SystemInformation> stream = values.stream()
                .sorted(Comparator.comparing(SystemInformation::getOrder));

        if (argFilters != null) {
            for (RegisterFilter filter : argFilters) {
                switch (filter) {
                    case EXCLUDE_EXTENSION: {
                        stream = stream.filter(_filterExcludeExtensionStoreServer);
                        break;
                    }
                    case EXCLUDE_LOCAL: {
                        stream = stream.filter(_filterExcludeLocal);
                        break;
                    }
                    case EXCLUDE_INACTIVE: {
                        stream = stream.filter(_filterExcludeInactive);
                        break;
                    }
                    case EXCLUDE_LEAD: {
                        stream = stream.filter(_filterExcludeLead);
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException(filter.name());
                    }
                }
            }
        }

        return stream;
    }

    /**
     * Returns the live stored object, unlike the lead and hostname lookups, which return clones.
     */
    public synchronized SystemInformation getDataForRegister(Long regNum) {
        return _deviceMap.get(regNum);
    }

    /**
     * Returns a clone of the first record whose role equals the lead name; with HashMap order,
     * which one wins is unspecified if several claim lead. The IOException when none is found is
     * caught by loadAllData and setAllData.
     */
    public synchronized SystemInformation getLeadRegisterSystemInformation()
            throws IOException {
        for (SystemInformation currentRegister : _deviceMap.values()) {
            if (XenvRole.lead.name()
                    .equals(currentRegister.getRole())) {
                return currentRegister.clone();
            }
        }

        throw new IOException("Could not find lead register in local system information database, "
                + "registration may not have occurred.");
    }

    public SystemInformation getLocalRegisterData() {
        return _localRegisterData;
    }

    /**
     * Matches either the short host name or the FQDN, ignoring case, and returns a clone. If no
     * map record matches, the local record is checked before a ConfigException is thrown.
     */
    public synchronized SystemInformation getRegisterDataByHostname(
            String argHostname) throws ConfigException {
        for (SystemInformation currentRegister : _deviceMap.values()) {
            if (currentRegister.getHostName()
                    .equalsIgnoreCase(argHostname)
                    || currentRegister.getFqdn()
                            .equalsIgnoreCase(argHostname)) {
                return currentRegister.clone();
            }
        }

        if (_localRegisterData.getHostName()
                .equalsIgnoreCase(argHostname)
                || _localRegisterData.getFqdn()
                        .equalsIgnoreCase(argHostname)) {
            return _localRegisterData.clone();
        }

        throw new ConfigException("Register " + argHostname + " not found!");
    }

    /**
     * Order matters: the saved map is loaded first so gatherLocalRegisterData can overwrite the
     * local entry with current values, and the save afterwards writes that fresh entry back. A
     * load failure is only logged, leaving the map as it was before the call.
     */
    public synchronized void init() {
        LOG.debug("Initializing RegistrationDataManager");

        try {
            loadAllData();
        } catch (IOException e) {
            LOG.warn("Unable to load registration data!", e);
        }

        LOG.info("Gathering local register data.");
        gatherLocalRegisterData();

        try {
            saveAllData();
        } catch (IOException ex) {
            LOG.error("Unable to save registration data!", ex);
        }
    }

    /**
     * True if any record, active or not, is flagged as an extension store server.
     */
    public synchronized boolean isExtensionStoreActive() {
        for (SystemInformation currentRegister : _deviceMap.values()) {
            if (currentRegister.isExtensionStoreServer()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the record but marks it inactive; the register must already be in the map, since the
     * looked-up record is used directly. It is also dropped from the readiness tracker, then the
     * data is saved and a UI refresh is queued.
     */
    public synchronized void makeRegisterInactive(Long argRegisterNumber) {
        LOG.info("Making register #" + argRegisterNumber + " inactive.");
        _deviceMap.get(argRegisterNumber)
            .setActive(false);
        _readinessTracker.removeRegister(argRegisterNumber);
        saveAllDataAndUpdateUi();
    }

    /**
     * removeIf on the values view deletes the matching map entries; saving and the UI refresh
     * happen only when at least one entry was removed.
     */
    public synchronized void removeExtensionRegister() {
        if (_deviceMap.values()
            .removeIf(SystemInformation::isExtensionStoreServer)) {
            LOG.debug("Removed extension store from registration database.");
            saveAllDataAndUpdateUi();
        }
    }

    /**
     * Creates the parent directory if needed, writes to the temporary file of the
     * TemporaryFileSet, then calls moveToFinalName; if writing throws, moveToFinalName is never
     * reached, so the final name does not receive a partial write.
     */
    public synchronized void saveAllData() throws IOException {
        LOG.info("Saving all registration data...");
        if (!getRegistrationDataFile().getParentFile()
            .exists()) {
            FileUtils.forceMkdir(getRegistrationDataFile().getParentFile());
        }

        try (TemporaryFileSet f = new TemporaryFileSet(
                getRegistrationDataFile())) {
            try (OutputStream outputStream = dtv.util.FileUtils
                .getOutputStream(f.getTempFile())) {
                SystemInformationMap.write(outputStream, _deviceMap);
            }
            f.moveToFinalName();
        }
    }

    /**
     * Not synchronized itself; getData takes the lock only while copying. Normally runs on the
     * thread pool, queued by saveAllDataAndUpdateUi.
     */
    public void sendToUi() {
        if (!_uiMessenger.isUiAvailable()) {
            LOG.debug("UI is not available, will not send registration data.");
            return;
        }

        @SuppressWarnings("null")
        List<SystemInformation> allData = getData()
            .collect(Collectors.toList());

        UiIpcCall message = RegistersStatusData.makeMessage(allData);
        // makeMessage can return null, which is treated as no data yet; nothing is sent then.
        if (null == message) {
            LOG.warn("No registration data yet, will not attempt to update the UI.");

        } else {
            LOG.debug("Sending registration data to UI: {}", message);
            _uiMessenger.send(message);
        }
    }

    /**
     * Null records are dropped with a warning, and the remaining records replace the map's
     * contents in place. Marker files are then synced and the lead file server port is refreshed.
     * If no record is the lead, the lookup throws, and the save and UI refresh are skipped even
     * though the map was already replaced.
     */
    public synchronized void setAllData(
            Map<Long, SystemInformation> argRegisterData) {
        LOG.info("Updating internal registration data store.");
        try {

            HashMap<Long, SystemInformation> sanitizedMap = new HashMap<>();
            argRegisterData.forEach((key, value) -> {
                if (value == null) {
                    LOG.warn("Got null SystemInformation object for register " + key);
                } else {
                    sanitizedMap.put(key, value);
                }
            });

            // The map is replaced before the marker sync and the lead lookup, so both see the new
            // data.
            _deviceMap.clear();
            _deviceMap.putAll(sanitizedMap);
            registerBroadcastMarkers(_deviceMap);

            _xenvironmentProperties
                .setLeadFileserverPort(getLeadRegisterSystemInformation()
                    .getFileServerPort());
            saveAllDataAndUpdateUi();
        } catch (RuntimeException | IOException e) {
            LOG.catching(e);
        }
    }

    /**
     * Rejects two cases: another register claiming lead while this register is the lead, and a
     * record carrying this register's number but a different host name. Either way the map stays
     * unchanged. An accepted record is stored under the regNum argument, not under sysInfo's own
     * number.
     */
    public synchronized void setDataForRegister(Long regNum,
            SystemInformation sysInfo) {
        if ((sysInfo.getRegNum() != _xenvConfig.getRegisterNumber())
                && XenvRole.lead.name()
                    .equalsIgnoreCase(sysInfo.getRole())
                && _xenvConfig.isLead()) {
            LOG.error("Register #" + regNum
                    + " thinks it's the lead, but this register is the lead! Please check the configuration.");
            return;
        }

        // The host name comparison here is case-sensitive, unlike getRegisterDataByHostname.
        if ((sysInfo.getRegNum() == _xenvConfig.getRegisterNumber()) && !sysInfo.getHostName()
            .equals(_localRegisterData.getHostName())) {
            LOG.error("Register at " + sysInfo.getDescription()
                    + " thinks it is register #" + sysInfo.getRegNum()
                    + ", but this is register #" + _localRegisterData.getRegNum()
                    + "!");
            return;
        }

        LOG.info("Updating registration data for register #" + regNum);
        // Marking active and stamping the current time resets the clock that
        // checkForInactiveAndExpiredRegisters measures against.
        sysInfo.setActive(true);
        sysInfo.setLastUpdated(DateUtils.getNewDate());
        _deviceMap.put(regNum, sysInfo);
        saveAllDataAndUpdateUi();
        // The register is added to the readiness tracker only after the save and UI refresh have
        // been queued.
        _readinessTracker.addRegister(regNum);

        if (XenvRole.lead.name()
                .equalsIgnoreCase(sysInfo.getRole())) {
            _xenvironmentProperties
                    .setLeadFileserverPort(sysInfo.getFileServerPort());
        }
    }

    /**
     * Not synchronized and triggers no save; the change reaches the file at a later save only
     * while this object is the map entry.
     */
    public void setLocalRegisterOpen(boolean argIsOpen) {
        _localRegisterData.setRegisterOpen(argIsOpen);
    }

    /**
     * Updates both the local record and the map entry, which can be different objects after
     * setAllData, then saves and refreshes the UI.
     */
    public void setLocalRegisterRole(String argRole) {
        _localRegisterData.setRole(argRole);
        SystemInformation localInfo = getDataForRegister(
                _localRegisterData.getRegNum());
        if (localInfo != null) {
            localInfo.setRole(argRole);
            _deviceMap.put(_localRegisterData.getRegNum(), localInfo);
        }

        saveAllDataAndUpdateUi();
    }

    /**
     * A read-only view backed by the live map, not a copy, so it reflects later changes.
     */
    Map<Long, SystemInformation> getDeviceMap() {
        return Collections.unmodifiableMap(_deviceMap);
    }

    /**
     * Serializes the current map while holding the lock, so the IPC text matches one consistent
     * state.
     */
    synchronized String serializeRegisterData() throws IOException {
        return new SystemInformationMap(_deviceMap).forIpc();
    }

    /**
     * Builds a new record from configuration and runtime state and puts it under the local
     * register number, overwriting any record loaded from the file. Register-open status comes
     * from the current system state, and the broadcastable markers are copied into a new list.
     */
    private void gatherLocalRegisterData() {
        long registerNumber = _xenvConfig.getRegisterNumber();

        SystemInformation localRegisterData = new SystemInformation();
        localRegisterData.setRegNum(registerNumber);
        localRegisterData.setRole(_xenvConfig.getRole());
        localRegisterData.setSystemType(_xenvConfig.getSystemType());
        localRegisterData.setDatabaseDisabled(_xenvConfig.isDatabaseDisabled());
        localRegisterData.setEftlinkDisabled(_xenvConfig.isEftLinkDisabled());
        localRegisterData.setEnvPort(_xenvConfig.getEnvironmentIpcPort());
        localRegisterData
            .setEnvironmentVersion(BaseVersion.getBaseVersion());
        localRegisterData
            .setFileServerPort(_xenvConfig.getEnvironmentFileServerPort());

        setLocalRegisterDataHostname(localRegisterData);

        // Outside a container the IP is set to the loopback address text; inside one, no IP is set
        // here.
        if (!XenvContainerUtils.isRunningInsideContainer()) {
            localRegisterData.setIp(InetAddress.getLoopbackAddress()
                .getHostAddress());
        }

        localRegisterData
            .setRunningInContainer(XenvContainerUtils.isRunningInsideContainer());

        localRegisterData.setGuiDisabled(_xenvConfig.isGuiDisabled());
        localRegisterData.setMiddlexDisabled(_xenvConfig.isMiddlexDisabled());
        localRegisterData.setRegisterOpen(
                SystemState.RegisterState.REGISTER_OPEN == _systemState.getCurrentRegisterState());
        localRegisterData.setActive(true);
        localRegisterData.setLastUpdated(new Date());
        localRegisterData.setTsVersion(_xenvConfig.getTsVersion());
        localRegisterData
            .setXservicesDisabled(_xenvConfig.isXservicesDisabled());
        localRegisterData.setXstoreDisabled(_xenvConfig.isXstoreDisabled());
        localRegisterData.setXstoreMobileDisabled(_xenvConfig.isXstoreMobileDisabled());

        localRegisterData.setXstorePort(_xenvConfig.getXstoreIpcPort());

        localRegisterData
            .setBroadcastMarkers(new LinkedList<>(_markerHelper.getBroadcastableMarkers()));

        localRegisterData
            .setExtensionStoreServer(_xenvConfig.isTempStoreRegister());

        _localRegisterData = localRegisterData;

        _deviceMap.put(registerNumber, localRegisterData);
    }

    /**
     * Splits marker file names on "___": "remotemarker_reg2___m1" gives ["remotemarker_reg2",
     * "m1"], and splitting the first part on "remotemarker_" gives ["", "reg2"], so index 1 is the
     * host. A name without "___" is a local marker, reported with host "localhost".
     */
    private MarkerFileInfo getInfoFromMarkerFileName(String markerFileName) {
        String[] markerComponents = markerFileName.split("___");

        String remoteHostName;
        String realMarkerName;
        if (1 == markerComponents.length) {
            remoteHostName = "localhost";
            realMarkerName = markerFileName;
        } else {
            // markerComponents.length == 2
            // hostname is something like "remotemarker_hostname"
            String[] markerPrefixComponents = markerComponents[0].split("remotemarker_");
            remoteHostName = markerPrefixComponents[1];
            realMarkerName = markerComponents[1];
        }

        // Both parts are lowercased so they match the lowercased host names built in
        // registerBroadcastMarkers.
        return new MarkerFileInfo(realMarkerName.toLowerCase(), remoteHostName.toLowerCase());
    }

    /**
     * Called only from init. A missing file leaves the map unchanged. After a load, a missing lead
     * record is only logged, so the load still counts as successful.
     */
    private synchronized void loadAllData() throws IOException {
        if (getRegistrationDataFile().exists()) {
            LOG.info("Loading registration data from "
                    + getRegistrationDataFile());
            try (InputStream source = dtv.util.FileUtils
                .getInputStream(getRegistrationDataFile())) {
                // The map read from the stream replaces the old map instance rather than being
                // merged into it.
                _deviceMap = SystemInformationMap.read(source);
            }

            // Refresh the lead file server port from the loaded lead register data.
            try {
                _xenvironmentProperties
                    .setLeadFileserverPort(getLeadRegisterSystemInformation()
                        .getFileServerPort());
            } catch (IOException e) {
                LOG.catching(e);
            }

        } else {
            LOG.debug("Registration data file does not exist.");
        }
    }

    /**
     * Works in three passes: collect (lowercased host, marker) pairs from every record; delete
     * remote marker files whose pair is no longer advertised; then create a marker file for each
     * pair from another host if it does not exist yet. E.g. host "REG2" advertising "m1" yields
     * ("reg2", "m1") and the file "remotemarker_reg2___m1".
     */
    private void registerBroadcastMarkers(
            Map<Long, SystemInformation> argSystemInformationMap) {
        Set<CompositeObject.TwoPiece<String, String>> hostMarkerTuples = new HashSet<>();

        for (SystemInformation system : argSystemInformationMap.values()) {
            for (String marker : system.getBroadcastMarkers()) {
                hostMarkerTuples
                    .add(CompositeObject.make(system.getHostName().toLowerCase(), marker));
            }
        }

        for (File markerFile : _markerHelper.listMarkerFiles()) {
            MarkerFileInfo markerInfo = getInfoFromMarkerFileName(markerFile.getName());
            String markerHostname = markerInfo.getRemoteHostName();
            String markerName = markerInfo.getRealMarkerName();

            LOG.debug("Marker Hostname: " + markerHostname + ", Marker Name: " + markerName);

            // Local markers (host "localhost") are never deleted here, whatever the records say.
            if (!"localhost".equals(markerHostname) && !hostMarkerTuples
                .contains(CompositeObject.make(markerHostname, markerName))) {
                LOG.info("Removing remote marker file from register " + markerHostname + ": "
                        + markerName);
                // The file name is rebuilt from the parsed lowercased parts in the same
                // "remotemarker_<host>___<marker>" form used when creating it.
                removeMarker("remotemarker_" + markerHostname + "___" + markerName);
            }
        }

        for (CompositeObject.TwoPiece<String, String> entry : hostMarkerTuples) {
            LOG.info("Found marker entry {}", entry);
            String hostname = entry.a()
                .toLowerCase();
            LOG.info("found hostname = {}", hostname);
            LOG.info("my hostname = {}", _localRegisterData.getHostName().toLowerCase());
            // Markers advertised by this register's own host name are skipped, since they are
            // local files, not remote copies.
            if (!hostname.equals(_localRegisterData.getHostName().toLowerCase())) {
                String markerFileName = entry.b();
                LOG.info("marker file name = {}", markerFileName);
                String realMarkerFile = "remotemarker_" + hostname + "___" + markerFileName;
                LOG.info("real marker file name = {}", realMarkerFile);
                File markerFile = _markerHelper.getMarkerFile(realMarkerFile);
                LOG.info("I will look for the marker file in: {}", markerFile);
                // Existing marker files are left untouched, so repeated syncs do not rewrite them;
                // a failed write is logged and the loop goes on.
                if (!markerFile.exists()) {
                    LOG.info("Creating marker file from remote register {}: {}", hostname,
                            markerFileName);
                    try {
                        FileUtils.writeStringToFile(markerFile,
                                "Please see register " + hostname + " for details\n",
                                StandardCharsets.UTF_8);
                    } catch (IOException ex) {
                        LOG.error("Failed writing file " + markerFile.getAbsolutePath(), ex);
                    }
                }
            }
        }
    }

    /**
     * Any IOException from forceDelete is logged, not thrown, so one failed delete does not stop
     * the marker sync.
     */
    private void removeMarker(String argAlertID) {
        LOG.info("Deleting alert {}", argAlertID);
        try {
            FileUtils.forceDelete(_markerHelper.getMarkerFile(argAlertID));
        } catch (IOException ex) {
            LOG.error("Unable to delete alert", ex);
        }
    }

    /**
     * A save failure is only logged, and the UI refresh is still queued. Because sendToUi runs on
     * the pool, it may run after the caller returns and takes the lock itself through getData.
     */
    private void saveAllDataAndUpdateUi() {
        try {
            saveAllData();
        } catch (IOException e) {
            LOG.catching(e);
        }

        _exec.execute(this::sendToUi);
    }

    /**
     * The FQDN comes from the configured registration hostname, else the local host's canonical
     * name, else the native API helper, else InetUtils. The short name is the local host name when
     * that lookup ran, else the FQDN cut at its first dot, e.g. "reg1.store.example" becomes
     * "reg1".
     */
    private void setLocalRegisterDataHostname(
            SystemInformation localRegisterData) {
        String fqdn = _xenvConfig.getRegistrationHostname();
        String hostName = null;
        if (StringUtils.isEmpty(fqdn)) {
            try {
                InetAddress localHost = InetAddress.getLocalHost();
                fqdn = localHost.getCanonicalHostName();
                hostName = localHost.getHostName();
            } catch (UnknownHostException ex) {
                LOG.catching(Level.DEBUG, ex);
            }
        }

        if (StringUtils.isEmpty(fqdn)) {
            fqdn = NativeApiHelper.getInstance()
                .getHostname();
        }

        if (StringUtils.isEmpty(fqdn)) {
            fqdn = InetUtils.getLocalHostName();
        }

        localRegisterData.setFqdn(fqdn);

        if (StringUtils.isEmpty(hostName)) {
            hostName = fqdn;
        }

        if (hostName.contains(".")) {
            // The dot is escaped because String.split takes a regular expression.
            hostName = hostName.split("\\.")[0];
        }

        localRegisterData.setHostName(hostName);
    }

    /**
     * Each constant selects one filter stage in getData; several can be passed together.
     */
    public enum RegisterFilter {
        EXCLUDE_EXTENSION, EXCLUDE_LOCAL, EXCLUDE_INACTIVE, EXCLUDE_LEAD;
    }

    /**
     * Holds the marker name and host parsed from a marker file name, both already lowercased.
     */
    private static class MarkerFileInfo {
        private final String _realMarkerName;
        private final String _remoteHostName;

        public MarkerFileInfo(String argRealMarkerName, String argRemoteHostName) {
            _realMarkerName = argRealMarkerName;
            _remoteHostName = argRemoteHostName;
        }

        public String getRealMarkerName() {
            return _realMarkerName;
        }

        public String getRemoteHostName() {
            return _remoteHostName;
        }
    }

}
