/*
 * Applies a map of configuration values to the local xenvironment properties and then pushes the
 * same map to every other active register. runAtomImpl compares each inbound entry with the
 * current local value and writes only the ones that differ, in one call, and then refreshes the
 * UI. It also schedules a delayed reset of Xstore's error status and calls forwardToAll.
 * Forwarding goes over the websocket for an extension store server and over IPC otherwise, both
 * naming the ConfigUpdateNoForward action. The class and methodName entries are neither written
 * nor forwarded.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.IPCException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.retail.xenvironment.AlertMarkerWatcher;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.ui.UIMessenger;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.RunActionMessage;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Action for updating the local config and forwarding the values to all other registers.
 */
public class ConfigUpdate extends Atom {
    
    private static final Logger LOG = LogManager.getLogger();
    
    @Inject private ThreadPoolTaskScheduler _taskScheduler;
    @Inject private AlertMarkerWatcher _alertMarkerWatcher;
    @Inject private IpcMessageHelper _msgHelper;
    @Inject private RegistrationDataManager _registrationDataManager;
    @Inject private XenvProperties _xenvironmentProperties;
    @Inject private UIMessenger _uiMessenger;

    /**
     * Forward the configuration values to all other registers.
     * @param configMap the configuration map
     * @return ActionResult
     */
    protected ActionResult forwardToAll(Map<String, String> configMap) {
        LOG.info("Forwarding configs to all other registers...");
        Collection<String> failedRegisters = new ArrayList<>();
        // Inactive registers and the local one are filtered out. The method reference turns the
        // result's iterator() into an Iterable so it can drive the for-each loop.
        Iterable<SystemInformation> sis = _registrationDataManager.getData(RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE, RegistrationDataManager.RegisterFilter.EXCLUDE_LOCAL)::iterator;
        for (SystemInformation sysInfo : sis) {
            String hostDescription = sysInfo.getDescription();
            LOG.info(() -> "Sending request to " + hostDescription);
            try {
                if (sysInfo.isExtensionStoreServer()) {
                    // This message carries no address taken from sysInfo; it goes through the
                    // singleton websocket messenger, while other registers are reached through
                    // their engine connection info.
                    XenvWebSocketMessenger.getInstance().sendXenvMessage(new RunActionMessage("ConfigUpdateNoForward", configMap));
                } else {
                    _msgHelper.sendMessageToXenvironmentEngine(sysInfo.asEngineConnectInfo(), "ConfigUpdateNoForward", configMap);
                }
            } catch (IPCException | IOException ex) {
                LOG.error(() -> "Error updating register " + hostDescription + " - see IPC client log for details.", ex);
                failedRegisters.add(hostDescription);
            }
        }
        
        // A single failed register turns the whole result into a warning that lists the failed
        // host descriptions.
        if (!failedRegisters.isEmpty()) {
            return ActionResult.warning("Unable to update all registers.  Failed: " + failedRegisters);
        } else {
            return ActionResult.success("Config update was successful.");
        }
    }

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // This same map object is edited below, with null values set to empty and two keys
        // removed, and is then passed to forwardToAll, so those edits also reach the other
        // registers.
        Map<String, String> inboundProperties = this.config().asMap();

        PropertiesConfiguration localProperties = _xenvironmentProperties.readLocalProperties();

        Map<XenvConfigKey<?>, String> changedLocalPropertiesValues = new LinkedHashMap<>();
        for (Map.Entry<String, String> inboundProperty : inboundProperties.entrySet()) {
            String inboundPropertyKey = inboundProperty.getKey();
            // The class and methodName entries are never written as local properties, nor forwarded.
            if (!inboundPropertyKey.equals("class") && !inboundPropertyKey.equals("methodName")) {
                // setValue writes back into the inbound map, so the empty string replaces null
                // both for the comparison and in what gets forwarded.
                if (inboundProperty.getValue() == null) {
                    inboundProperty.setValue("");
                }
                String inboundPropertyValue = inboundProperty.getValue();
                String currentLocalPropertyValue = localProperties.getString(inboundPropertyKey);
                // A key absent locally counts as changed even when the inbound value is empty. For
                // example, local foo=1 with inbound foo=1 is skipped, while inbound foo=2 is
                // queued for writing.
                if (currentLocalPropertyValue == null || !currentLocalPropertyValue.equals(inboundPropertyValue)) {
                    LOG.info("Updating local configuration value for {}", inboundPropertyKey);
                    // The LinkedHashMap keeps the inbound order for the batch write.
                    changedLocalPropertiesValues.put(XenvConfigKey.valueOf(inboundPropertyKey), inboundPropertyValue);
                }
            }
        }
        // The UI is refreshed only when at least one value was actually written.
        if (changedLocalPropertiesValues.isEmpty()) {
            LOG.info("No local configuration values needed to be updated.");
        } else {
            _xenvironmentProperties.setLocalProperties(changedLocalPropertiesValues);
            _uiMessenger.updateUiConfig();
        }

        // Scheduled whether or not anything changed and before forwarding starts, so the reset
        // runs even when forwarding fails.
        this.spawnErrorStatusThread();
        // These keys were only skipped by the loop above; removing them here keeps them out of the
        // forwarded map.
        inboundProperties.remove("class");
        inboundProperties.remove("methodName");
        return this.forwardToAll(inboundProperties);
    }

    @Override
    protected void validateConfigs() {
    }

    /**
     * Schedule a task that calls AlertMarkerWatcher.resetXstoreErrorStatus() after a delay.
     */
    private void spawnErrorStatusThread() {
        // For example, a call at time T ms schedules the reset for T + 30000 ms.
        int delaySeconds = 30;
        long delayMillis = TimeUnit.SECONDS.toMillis(delaySeconds);
        Date runDate = new Date(System.currentTimeMillis() + delayMillis);
        LOG.info("Will update Xstore's system error display if needed in " + delaySeconds + " seconds at " + runDate + ".");
        // The scheduler runs the reset later on its own thread; this method returns at once
        // without waiting.
        _taskScheduler.schedule(_alertMarkerWatcher::resetXstoreErrorStatus, runDate);
    }

}
