package oracle.retail.xenvironment.ui;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.IEventAware;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;

import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.ui.alerts.AlertData;
import oracle.retail.xenvironment.ui.component.DisasterRecoveryModeData;
import oracle.retail.xenvironment.ui.dataregistration.InitializationData;
import oracle.retail.xenvironment.ui.footer.FooterStatusData;
import oracle.retail.xenvironment.ui.infostatus.POSStatusData;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvContainerUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends messages to the UI to update its state.
 *
 */
public class UIMessenger {
    private static final Logger LOG = LogManager.getLogger(UIMessenger.class);

    /**
     * The name of the IPC endpoint for sending configuration updates to the UI.
     */
    private static final String ENDPOINT_CONFIGUPDATE = "xenvconfigupdate";


    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private SystemState _systemState;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private Provider<Client> _ipcClientProvider;

    @Inject
    private MarkerHelper _markerHelper;

    private UiAvailability _uiAvailability;

    @Inject
    private EventManager _eventManager;

    /**
     * Fires on "systemState" events once init has registered it; the status still goes through
     * send, so nothing reaches the UI unless it is available.
     */
    private final IEventAware _eventHandler = new EventHandler() {
        @Override
        protected void handle(Event argEvent) {
            LOG.info("Detected system state change, notifying UI.");
            sendWorkstationStatus();
        }
    };

    /**
     * Sends an alert message to the UI.
     *
     * @param argAlertFilename
     *            Name of the alert file.
     */
    public void addAlert(String argAlertFilename) {

        // Checked here, before the message is built, so the marker file is not read when nothing
        // would be sent.
        if (_uiAvailability != UiAvailability.AVAILABLE) {

            LOG.debug("UI is not available, will not send alert data.");
            return;
        }

        send(AlertData.makeHeaderMessage(argAlertFilename, _markerHelper.markerFileHasContents(argAlertFilename)));
    }

    /**
     * Instructs the UI to remove an alert.
     *
     * @param argAlertFilename
     *            Name of the alert file to delete.
     */
    public void deleteAlert(String argAlertFilename) {

        if (_uiAvailability != UiAvailability.AVAILABLE) {

            LOG.debug("UI is not available, will not send alert delete.");
            return;
        }

        send(AlertData.makeDeleteMessage(argAlertFilename));
    }


    /**
     * Marks the UI as being available and sends startup data to the UI.
     */
    public void initialize() {

        // DISABLED never changes, so availability must be checked again after setUiAvailable.
        setUiAvailable();
        if (_uiAvailability == UiAvailability.AVAILABLE) {

            // The initialize message, carrying the configuration and register count, is sent
            // before status, registration data and alerts.
            sendInitializeMessage();
            sendWorkstationStatus();
            _registrationDataManager.sendToUi();
            sendAllAlerts();
        }
    }

    /**
     * Indicates if the UI is available to send messages to.
     *
     * @return Whether the UI is available to send messages to.
     */
    public boolean isUiAvailable() {

        return _uiAvailability == UiAvailability.AVAILABLE;
    }

    /**
     * Sends an IPC message to Xenvironment UI with the specified command and data.
     *
     * @param argCall
     *            The IPC call to send to the UI.
     * @return A {@link IPCClientResponse} that has the returning status of the IPC call, or <code>null</code> if nothing was sent.
     */
    public IPCClientResponse send(UiIpcCall argCall) {

        // The container check comes first, so inside a container nothing is sent whatever the
        // availability state.
        if (XenvContainerUtils.isRunningInsideContainer()) {

            // No UI updates are sent when running inside a container.
            LOG.debug(() -> "Not sending update to the UI, Xenvironment is running in a container.");
            return null;
        }

        // _uiAvailability is null until init runs, and switching on null throws
        // NullPointerException, so init must run before any send.
        switch (_uiAvailability) {
            case AVAILABLE:
                try {
                    return sendMessageToXenvironmentUI(argCall);
                } catch (IPCException ipcex) {
                    // Only IPCException is caught; runtime failures propagate to the caller. Null
                    // is returned for every call that was not sent or failed, so callers cannot
                    // tell these apart.
                    LOG.error("Unable to update the UI.", ipcex);
                }
                break;
            case DISABLED:
                LOG.debug("UI is disabled");
                break;
            case UNAVAILABLE:
                LOG.debug("UI is currently unavailable...");
                break;
        }
        return null;
    }


    /**
     * Updates the UI with system status information.
     */
    public void sendWorkstationStatus() {

        LOG.info("Sending workstation status to the UI.");
        send(POSStatusData.makeMessage(_systemState));
    }

    /**
     * Enables/disables the UI's disaster recovery status display.
     *
     * @param argDrMode
     *            flag indicating if the UI should be disaster recovery mode.
     */
    public void setDisasterRecoveryMode(boolean argDrMode) {

        send(DisasterRecoveryModeData.makeMessage(argDrMode));
    }

    /**
     * Sets the footer status displayed by the UI.
     *
     * @param argActionName
     *            The action being performed (e.g., Initializing). <code>null</code> is acceptable if the status message is not associated with an action.
     * @param argStatus
     *            The current status for the action.
     */
    public void setFooterStatus(String argActionName, String argStatus) {

        LOG.debug("Setting UI footer status: {}", argStatus);
        // Catches the runtime failures that send lets through, so a footer update never throws;
        // the stack trace is logged only at debug level.
        try {
            send(FooterStatusData.makeMessage(argActionName, argStatus));
        } catch (RuntimeException ex) {
            if (LOG.isDebugEnabled()) {
                LOG.warn("Unable to send message to the UI", ex);
            } else {
                LOG.warn("Unable to send message to the UI: " + ex);
            }
        }
    }

    /**
     * Sets the UI as being available. The UI will not be made available if the GUI has been disabled.
     */
    public void setUiAvailable() {
        // Once DISABLED from configuration the state never changes; only AVAILABLE and UNAVAILABLE
        // switch between each other.
        if (_uiAvailability != UiAvailability.DISABLED) {

            _uiAvailability = UiAvailability.AVAILABLE;
        }
    }

    /**
     * Sets the UI as being unavailable. The UI will not be made unavailable if the GUI has been disabled.
     */
    public void setUiUnavailable() {

        if (_uiAvailability != UiAvailability.DISABLED) {
            _uiAvailability = UiAvailability.UNAVAILABLE;
        }
    }

    /**
     * Sends an update message to the UI indicating that its configuration has been changed.
     */
    public void updateUiConfig() {

        send(new UiIpcCall(ENDPOINT_CONFIGUPDATE, null));
    }

    /**
     * Register this with the {@link EventManager}, indicate that the UI is unavailable unless the UI has been disabled.
     */
    private void init() {

        _eventManager.registerEventHandler(_eventHandler, new EventDescriptor("systemState"));
        // The state starts as UNAVAILABLE rather than AVAILABLE; initialize must be called before
        // any message is sent.
        _uiAvailability = (_xenvConfig.isGuiDisabled() ? UiAvailability.DISABLED : UiAvailability.UNAVAILABLE);
    }

    /**
     * Sends all existing alerts to the UI.
     */
    private void sendAllAlerts() {

        for (String marker : _markerHelper.getAlertMarkers()) {

            addAlert(marker);
        }
    }

    /**
     * Constructs and sends the initialize message to the UI.
     */
    private void sendInitializeMessage() {

        LOG.info("Initializing the UI.");
        // The registration data stream is consumed just to count the registrations.
        int registerCount = _registrationDataManager.getData().collect(Collectors.counting()).intValue();
        send(InitializationData.makeMessage(_xenvConfig, registerCount));
    }

    /**
     * Synchronized so that only one IPC call to the UI runs at a time across threads.
     */
    private synchronized final IPCClientResponse sendMessageToXenvironmentUI(UiIpcCall argCall) {

        LOG.debug("sending to UI:" + argCall);
        return argCall.call(_xenvConfig.getGuiHostInfo(), _ipcClientProvider);
    }

    private enum UiAvailability {
        DISABLED, AVAILABLE, UNAVAILABLE;
    }

}
