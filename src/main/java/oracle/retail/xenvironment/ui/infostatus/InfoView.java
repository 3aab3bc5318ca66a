/*
 * Builds the information view and keeps it updated from pushed data. init first constructs the
 * Swing content through UIHelper.invokeAndWait, filling the panels exposed by the injected
 * InfoTabView. It then enrolls three handlers with the DataRegistrationManager: alert detail,
 * alert delete and process steps. Each handler hands its change to UIHelper.invoke, so the text
 * area and the process controller are only touched from there. The apps panel is filled only when
 * the configuration enables apps, matching the condition under which InfoTabView adds that tab.
 */
package oracle.retail.xenvironment.ui.infostatus;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.alerts.AlertData;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.infostatus.regstat.RegisterStatusView;
import info.clearthought.layout.TableLayout;

public class InfoView extends EnvPanel {

	private static final long serialVersionUID = 1L;

	@Inject
	private AbstractProcessViewController _processViewController;
	@Inject
	private XenvConfig _xenvConfig;
	@Inject
	private InfoTabView _infoTabView;
	@Inject
	private AppsInfoPanel _appsInfoPanel;
	@Inject
	private FontConfigHelper _fontConfigHelper;
	@Inject
	private DataRegistrationManager _dataRegistrationManager;

	private InfoView() {
	}

	/**
	 * Package-private so that other classes in this package can reach the tab view.
	 */
	InfoTabView getInfoTabView() {
		return _infoTabView;
	}

	private void init() {
		// The components are built before any handler is enrolled, so no pushed update can reach a
		// text area or panel that has not been set up.
		UIHelper.invokeAndWait(() -> initViewComponents(this));
		_dataRegistrationManager.enroll(DataRegistrantType.ALERT_DATA_DETAIL, this::updateAlertDataDetail);
		_dataRegistrationManager.enroll(DataRegistrantType.ALERT_DATA_DELETE, this::updateAlertDataDelete);
		_dataRegistrationManager.enroll(DataRegistrantType.PROCESS_STEPS, this::updateProcessSteps);
	}

	/**
	 * Configures the shared alert text area for word wrapping and wraps it in a scroll pane with
	 * the custom scroll bar look. The scroll pane goes into the fill column of the alert panel's
	 * three-column layout.
	 */
	private void initializeAlertDetailPanel() {
		_infoTabView.getAlertDetailTextArea().setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_ALERT_SUBMSG));
		_infoTabView.getAlertDetailTextArea().setLineWrap(true);
		_infoTabView.getAlertDetailTextArea().setWrapStyleWord(true);

		JScrollPane editorScrollPane = new JScrollPane(_infoTabView.getAlertDetailTextArea());
		editorScrollPane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
		editorScrollPane.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
		editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		editorScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		_infoTabView.getAlertDetailPanel().add(editorScrollPane, "1,0,F,F");
	}

	/**
	 * Places the injected apps panel in the fill column of a zero-margin, single-row layout.
	 */
	private void initializeAppsPanel() {
		JPanel appsPanel = _infoTabView.getAppsPanel();
		appsPanel.setLayout(new TableLayout(new double[][] { { 0, -1, 0 }, { -1 } }));
		appsPanel.setOpaque(false);
		appsPanel.add(_appsInfoPanel, "1,0,F,F");

	}

	private void initializeProcessDetailPanel() {

		JPanel processDetailPanel = _infoTabView.getProcessDetailPanel();

		processDetailPanel.setOpaque(false);
		// A 30-pixel header row sits above a fill row for the step list.
		processDetailPanel.setLayout(new TableLayout(new double[][] { { 0, -1, 0 }, { 30, -1 } }));
		EnvPanel header = new EnvPanel(
				new TableLayout(new double[][] { { 0.02, 60, -1, 110, 0.02 }, { 30, -1 } }));
		header.setOpaque(true);
		header.setBackground(Color.lightGray);

		JLabel descTitle = new JLabel(TranslationHelper.tr("_descriptionTitle"));
		descTitle.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
		header.add(descTitle, "1,0,2,0");

		JLabel statusTitle = new JLabel(TranslationHelper.tr("_statusTitle"));
		statusTitle.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
		header.add(statusTitle, "3,0");

		processDetailPanel.add(header, "1,0,F,F");
		// The controller's component spans all three columns of the fill row, including the
		// zero-width margins.
		processDetailPanel.add(_processViewController.getComponent(), "0,1,2,1,F,F");
	}

	/**
	 * The register status view scrolls only vertically. Its scroll pane goes in cell 1,1, below
	 * the zero-height row 0.
	 */
	private void initializeRegisterStatusPanel() {
		RegisterStatusView regStatView = new RegisterStatusView(_fontConfigHelper, _dataRegistrationManager,
				_xenvConfig);
		JScrollPane scrollPane = new JScrollPane(regStatView, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
		scrollPane.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
		scrollPane.setBorder(null);
		_infoTabView.getRegistersStatusPanel().add(scrollPane, "1,1,F,F");
	}

	private void initViewComponents(InfoView me) {
		setOpaque(true);
		setLayout(new BorderLayout());

		initializeRegisterStatusPanel();
		initializeAlertDetailPanel();
		initializeProcessDetailPanel();
		if (_xenvConfig.areAppsEnabled()) {
			initializeAppsPanel();
		}

		add(_infoTabView, BorderLayout.CENTER);
		setBorder(BorderFactory.createLineBorder(Colors.WHITE));

	}

	/**
	 * Clears both the visible text and the accessible name, so a screen reader no longer announces
	 * the removed alert.
	 */
	private void updateAlertDataDelete(IRegistrantData argData) {
		UIHelper.invoke(() -> {
			_infoTabView.getAlertDetailTextArea().setText("");
			_infoTabView.getAlertDetailTextArea().getAccessibleContext().setAccessibleName("");
		});
	}

	private void updateAlertDataDetail(IRegistrantData argData) {
        // The cast assumes that only AlertData is pushed under ALERT_DATA_DETAIL. An alert without
        // more detail replaces the previous text with none.
        AlertData alertdata = (AlertData)argData;
    			// The accessible name mirrors the text so that assistive tools read the same
    			// details.
    			UIHelper.invoke(() -> {
    			_infoTabView.getAlertDetailTextArea().setText(alertdata.getDetails());
    			_infoTabView.getAlertDetailTextArea().getAccessibleContext().
    			setAccessibleName(alertdata.getDetails());
    			});
	}

	/**
	 * The cast assumes only ProcessStepData arrives under PROCESS_STEPS; the update is applied
	 * through UIHelper.invoke.
	 */
	private void updateProcessSteps(IRegistrantData e) {
	                UIHelper.invoke(() -> _processViewController.updateProcessSteps((ProcessStepData) e));
	}
}
