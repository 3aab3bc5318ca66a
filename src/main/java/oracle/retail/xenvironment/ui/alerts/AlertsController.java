/*
 * Holds the alerts received from the engine and lets the user page through them with menu keys.
 * init creates the config helper and view, then enrolls updateAlertData for ALERT_DATA and
 * ALERT_DATA_DELETE and handleKey for four action commands; _config and _view are set nowhere
 * else. updateAlertData adds or removes AlertData in AlertList and moves its cursor to the newest
 * entry. handleKey moves the cursor, deletes after a credential prompt, or asks for details, then
 * sends the current alert to the data manager, focus bar and view.
 */
package oracle.retail.xenvironment.ui.alerts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.generated.ui.Alerts.Alert;
import oracle.retail.xenvironment.security.AuditLogDetails;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.IDataRegistrant;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.focusbar.FocusBarController;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This controller allows the user to view the alerts that are currently active in the system.
 */
public final class AlertsController {

    private static final Logger LOG = LogManager.getLogger(AlertsController.class);
    /**
     * Stored alerts plus a cursor giving the one currently shown.
     */
    private final AlertList _alerts = new AlertList();

    private AlertsConfigHelper _config;
    private AlertsView _view;

    @Inject
    private FocusBarController _focusBarController;
    @Inject
    private DataRegistrationManager _dataRegistrationManager;
    @Inject
    private IPCClientMessageHelper _ipcClientMessageHelper;
    @Inject
    private KeyHandlerFactory _keyHandlerFactory;
    @Inject
    private MenuHelper _menuHelper;
    @Inject
    private MenuKey.Factory _menuKeyFactory;
    @Inject
    private FontConfigHelper _fontConfigHelper;
    @Inject
    private XenvConfig _xenvConfig;

    /**
     * These are held as fields so the same registrant object is both enrolled in init and passed
     * to rebroadcastData.
     */
    private final IDataRegistrant _myDataRegistrant = this::updateAlertData;
    private final IKeyHandler _keyHandler = this::handleKey;

    /**
     * Private constructor.
     */
    private AlertsController() {
    }

    /**
     * Returns the alert configuration for the given alert key from the {@link AlertsConfigHelper}.
     *
     * @param argAlertKey
     *            Alert Configuration Key that is being requested
     * @return {@link Alert} for the key
     */
    public Alert getAlertsCfgImpl(String argAlertKey) {
        // AlertData.Builder.build calls this for every AlertData, so init must have set _config
        // first.
        return _config.getAlertsCfgImpl(argAlertKey);
    }

    /**
     * Gets the view object for the AlertsController.
     *
     * @return {@link AlertsView} object
     */
    public AlertsView getView() {
        return _view;
    }

    /**
     * {@link KeyHandlerFactory} callback method.
     */
    private void handleKey(XenvMenuKeyEvent argMenuKey) {
        // With no alerts, every key only clears the focus bar and nothing is rebroadcast.
        if (_alerts.isEmpty()) {
            this._focusBarController.notifyAlertData(null);
            return;
        }

        AlertData data;
        Map<String, String> inputs;
        switch (argMenuKey.getActionCommand()) {
            case "ALERT_PREVIOUS" :
                _alerts.movePrevious();
                break;
            case "ALERT_NEXT" :
                _alerts.moveNext();
                break;
            case "ALERT_DELETE" :
                if (!this.getView().isDeleteAllowed()) {
                    return;
                }

                data = _alerts.getCurrent();
                // A declined prompt breaks instead of returning, so the unchanged current alert is
                // still rebroadcast below.
                if (!_menuHelper.promptEntryUsernamePasswordMessage(argMenuKey.getKeyLabel().getKey(),
                        AuditLogDetails.make(argMenuKey))) {
                    break;
                }

                inputs = new HashMap<>();
                inputs.put("marker_file", data.getAlertKey());
                _ipcClientMessageHelper.sendMessage(IPCClientMessageHelper.IpcMessageType.RemoveMarker, inputs);
                // The entry is removed locally right after the message is sent, without waiting
                // for the engine's reply.
                _alerts.remove(data);
                break;
            // Only a detail request is sent; the list and cursor stay as they are.
            case "ALERT_VIEW" :
                data = _alerts.getCurrent();
                inputs = new HashMap<>();
                inputs.put("Alert_ID", data.getAlertKey());
                inputs.put("hostname", data.getOriginatingHost());
                _ipcClientMessageHelper.sendMessage(IPCClientMessageHelper.IpcMessageType.AlertDetail, inputs);
                break;
            default:
                // Commands not listed here skip the rebroadcast.
                return;
        }

        final AlertData alertData;
        // After the last alert is deleted, a placeholder with an empty id and a count of 0 is sent
        // in its place.
        if (_alerts.isEmpty()) {
            alertData = new AlertData.Builder(this, _xenvConfig).setAlertId("")
                    .setDataRegistrantType(DataRegistrantType.ALERT_DATA)
                    .build();
            alertData.setDataCount(0);
        } else {
            alertData = _alerts.getCurrent();
            // The count is written onto the stored object itself, so it stays on that entry.
            alertData.setDataCount(_alerts.size());
        }
        _dataRegistrationManager.rebroadcastData(alertData, _myDataRegistrant);
        _focusBarController.notifyAlertData(alertData);
        _view.updateData(alertData);
    }

    /**
     * Initializer method for the AlertsController.
     */
    private void init() {
        _config = new AlertsConfigHelper();
        _view = new AlertsView(_fontConfigHelper, _menuKeyFactory);

        _dataRegistrationManager.enroll(DataRegistrantType.ALERT_DATA, this._myDataRegistrant);
        _dataRegistrationManager.enroll(DataRegistrantType.ALERT_DATA_DELETE, this._myDataRegistrant);

        _keyHandlerFactory.enrollKeyRegistrant("ALERT_PREVIOUS", this._keyHandler);
        _keyHandlerFactory.enrollKeyRegistrant("ALERT_NEXT", this._keyHandler);
        _keyHandlerFactory.enrollKeyRegistrant("ALERT_VIEW", this._keyHandler);
        _keyHandlerFactory.enrollKeyRegistrant("ALERT_DELETE", this._keyHandler);
    }

    /**
     * Callback from the DataRegistrationManager to update alert info from message manager.
     *
     * @param argData
     *            The AlertData or null if no data is available.
     */
    private void updateAlertData(IRegistrantData argData) {
        AlertData data = (AlertData) argData;
        if (argData == null) {
            return;
        }
        AlertData tmpData = null;

        // Matching uses equals, which compares key, host and details. A delete request and a
        // header request both leave details as the builder's empty default, so a delete for key K
        // on host H finds the stored K on H.
        if (data.isDeleteAlert()) {
            this._alerts.remove(data);
            // If the list is now empty this is null, and the view gets null.
            tmpData = _alerts.getCurrent();
        } else if (!this._alerts.contains(data)) {
            Alert cfg = data.getAlert();
            LOG.debug(cfg);
            if (cfg == null) {
                // The placeholder is marked undefined, so its sub message shows the key instead of
                // a translation. It keeps the host, so a resend or a delete matches it.
                data = new AlertData.Builder(this, _xenvConfig)
                        .setAlertId(data.getAlertKey())
                        .setOriginatingHost(data.getOriginatingHost())
                        .setDefined(false)
                        .build();
                LOG.error(
                        "An undefined alert was requested by the engine. Please reconcile all alerts in the engine with the XenvAlertConfig.xml in the UI.");
            } else if (Boolean.TRUE.equals(cfg.getBringUiToForeground())) {
                    XenvFrame.forceToFront();
            }
            this._alerts.add(data);
            tmpData = data;
        }

        // After a delete this moves the cursor to the newest entry, not the one next to the
        // removed alert.
        if (tmpData != null && !tmpData.getAlertKey().isEmpty()) {
            this._alerts.moveLast();
            tmpData.setDataCount(_alerts.size());
        }

        _view.updateData(tmpData);
        _focusBarController.notifyAlertData(this._alerts.getCurrent());
    }

    /**
     * Holder for Alerts as they are received from the Engine.
     */
    private static class AlertList {
        private final List<AlertData> _storage = Collections.synchronizedList(new ArrayList<>());
        /**
         * Index of the current entry, kept between 0 and size - 1; 0 when the list is empty.
         */
        private int _pointer;

        /*
         * For debug
         */
        @Override
        public String toString() {
            return Arrays.toString(_storage.toArray());
        }

        private void add(AlertData argData) {
            // Undefined placeholders from updateAlertData have no Alert, so adding them always
            // logs this warning.
            if (argData.getAlert() == null) {
                LOG.warn("unexpected null alert data");
            }
            this._storage.add(argData);
            moveLast();
        }

        private boolean contains(AlertData argData) {
            return this._storage.contains(argData);
        }

        private AlertData getCurrent() {
            if (_storage.isEmpty()) {
                return null;
            }
            // _pointer is already clamped by every move and remove, so this index is in range
            // whenever the list is not empty.
            return this._storage.get(_pointer);
        }

        private boolean isEmpty() {
            return _storage.isEmpty();
        }

        private void moveLast() {
            _pointer = Integer.MAX_VALUE; // make it huge so it's gotta be within bounds.
            pointerCheckBounds();
        }

        private void moveNext() {
            // There is no wrap-around: moving next from the last entry stays on it.
            _pointer++;
            pointerCheckBounds();
        }

        private void movePrevious() {
            _pointer--;
            pointerCheckBounds();
        }

        /**
         * Ensure pointer in bounds.
         */
        private void pointerCheckBounds() {
            // The upper clamp runs first, so an empty list gives -1 and the lower clamp then sets
            // it to 0.
            if (_pointer >= _storage.size()) {
                _pointer = this._storage.size() - 1;
            }
            if (_pointer < 0) {
                _pointer = 0;
            }
        }

        /**
         * Only the first equal entry is removed. The cursor steps back when the removal is at or
         * before it. With 3 entries and the cursor at 2, removing index 1 gives 1 (same alert),
         * and removing index 2 also gives 1 (the one before). With the cursor at 0, removing index
         * 0 gives -1, which is clamped to 0 (the new first entry).
         */
        private void remove(AlertData argData) {
            for (int i = 0; i < _storage.size(); i++) {
                if (argData.equals(_storage.get(i))) {
                    _storage.remove(i);
                    // adjust pointer if it is affected by the removal.
                    if (_pointer >= i) {
                        _pointer--;
                    }
                    pointerCheckBounds();
                    return;
                }
            }
        }

        private int size() {
            return _storage.size();
        }
    }

}
