package oracle.retail.xenvironment.ui.infostatus;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerFactory;

/**
 * {@link InfoController} controls which tab of the {@link InfoView} is shown.
 *
 */
public final class InfoController {

    @Inject
    private InfoView _view;

    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    @Inject
    private KeyHandlerFactory _keyHandlerFactory;

    @Inject
    private MenuKey.Factory _menuKeyFactory;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * The current tab mode.
     */
    private int _mode;

    /**
     * The Key Handler interface implementation lambda.
     */
    private final IKeyHandler _myKeyHandler = this::handleKey;

    private InfoController() {}

    /**
     * Returns the {@link InfoView} for use in the parent view.
     *
     * @return the {@link InfoView}.
     */
    public InfoView getView() {
        return _view;
    }

    /**
     * Implementation of the {@link IKeyHandler} lambda interface to respond, when necessary, to the Menu Keys that
     * respond to this {@link InfoView}
     *
     * @param argKey
     *            - The Menu Key's event.
     */
    private void handleKey(XenvMenuKeyEvent argKey) {
        // Events from disabled buttons are ignored.
        if (!argKey.isButtonEnabled()) {
            return;
        }
        InfoTabView infoAccordionView = _view.getInfoTabView();
        int indexFirst = infoAccordionView.getIndexFirst();
        // The current tab is read from the view, so PRIOR and NEXT move relative to what is shown.
        int mode = infoAccordionView.getCurrentTab();
        int indexLast = infoAccordionView.getIndexLast();
        switch (argKey.getActionCommand()) {
        case "ALERT_VIEW":

            mode = infoAccordionView.getIndexAlerts();
            break;
        case "ALERT_DELETE":

            // Deleting alerts returns to the first tab, the same as updateAlertDataDelete.
            mode = indexFirst;
            break;
        case "INFO_PRIOR":
            // This can fall below the first index. The clamp below corrects it.
            mode--;
            break;
        case "INFO_NEXT":
            // On the About tab, NEXT scrolls the page instead of changing tab. The return skips
            // setMode.
            if (mode == infoAccordionView.getIndexAbout()) {
                infoAccordionView.pageDown();
                return;
            }
            mode++;
            break;
        case "INFO_VK1":
            mode = indexFirst;
            break;
        case "INFO_VK2":
            // The VK keys map to indexFirst plus 0 to 4. With indexFirst 0, VK3 gives tab 2.
            mode = indexFirst + 1;
            break;
        case "INFO_VK3":
            mode = indexFirst + 2;
            break;
        case "INFO_VK4":
            mode = indexFirst + 3;
            break;
        case "INFO_VK5":
            mode = indexFirst + 4;
            break;
        // An unknown command keeps the current tab, but setMode still runs.
        default:
        }
        // Out-of-range results are clamped. With first 0 and last 3, VK5 gives 4, which becomes 3.
        if (mode < indexFirst) {
            mode = indexFirst;
        }
        if (mode > indexLast) {
            mode = indexLast;
        }
        setMode(mode);
    }

    /**
     * Enrolls the data and key handlers of this controller and shows the first tab.
     */
    private void init() {
        // Both handlers must be enrolled for the tab to follow alert deletes and process-step
        // updates.
        _dataRegistrationManager.enroll(DataRegistrantType.ALERT_DATA_DELETE, this::updateAlertDataDelete);
        _dataRegistrationManager.enroll(DataRegistrantType.PROCESS_STEPS, this::updateProcessSteps);

        _keyHandlerFactory.enrollKeyRegistrant("ALERT_VIEW", _myKeyHandler);
        _keyHandlerFactory.enrollKeyRegistrant("ALERT_DELETE", _myKeyHandler);

        _menuKeyFactory.valueOf("INFO_PRIOR");
        _menuKeyFactory.valueOf("INFO_NEXT");
        _menuKeyFactory.valueOf("INFO_VK1");
        _menuKeyFactory.valueOf("INFO_VK2");
        _menuKeyFactory.valueOf("INFO_VK3");
        _menuKeyFactory.valueOf("INFO_VK4");
        if (_xenvConfig.areAppsEnabled()) {
            _menuKeyFactory.valueOf("INFO_VK5");
        }
        // Numeric keys get a handler only when enabled. PRIOR and NEXT are always handled.
        if (_xenvConfig.areNumKeysEnabled()) {

            _keyHandlerFactory.enrollKeyRegistrant("INFO_VK1", _myKeyHandler);
            _keyHandlerFactory.enrollKeyRegistrant("INFO_VK2", _myKeyHandler);
            _keyHandlerFactory.enrollKeyRegistrant("INFO_VK3", _myKeyHandler);
            _keyHandlerFactory.enrollKeyRegistrant("INFO_VK4", _myKeyHandler);
            _keyHandlerFactory.enrollKeyRegistrant("INFO_VK5", _myKeyHandler);
        }
        _keyHandlerFactory.enrollKeyRegistrant("INFO_NEXT", _myKeyHandler);
        _keyHandlerFactory.enrollKeyRegistrant("INFO_PRIOR", _myKeyHandler);

        // The first tab is shown initially.
        setMode(_view.getInfoTabView().getIndexFirst());
    }

    /**
     * Sets the view and controller mode.
     *
     * @param argMode - the mode to set.
     */
    private void setMode(int argMode) {
        // This is the only writer of _mode. It keeps _mode in step with the view for
        // updateProcessSteps.
        _mode = argMode;
        _view.getInfoTabView().setCurrentTab(argMode);
    }

    /**
     * When erasing Alert data, set the controller and view mode to the first tab.
     *
     * @param argData the immutable data item used solely as a trigger.
     */
    private void updateAlertDataDelete(IRegistrantData argData) {
        InfoTabView infoAccordionView = _view.getInfoTabView();
        setMode(infoAccordionView.getIndexFirst());
    }

    /**
     * Switches to the process steps tab on a {@link ProcessStepData} update; on a clear, leaves that tab for the
     * first one if it is shown.
     *
     * @param argData the {@link ProcessStepData} instance containing the update's data.
     */
    private void updateProcessSteps(IRegistrantData argData) {
        InfoTabView infoAccordionView = _view.getInfoTabView();
        int indexProcessSteps = infoAccordionView.getIndexProcessSteps();
        // The data must be a ProcessStepData, or the cast throws ClassCastException.
        if (ProcessStepData.ProcessStepKey.CLEAR.equals(((ProcessStepData) argData).getKey())) {
            // A clear leaves the process steps tab only when it is the one showing. Any other tab
            // is kept.
            if (_mode == indexProcessSteps) {
                setMode(infoAccordionView.getIndexFirst());
            }
        } else {
            // Any update other than a clear brings the process steps tab forward.
            setMode(indexProcessSteps);
        }
    }
}
