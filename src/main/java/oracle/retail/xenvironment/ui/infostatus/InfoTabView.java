package oracle.retail.xenvironment.ui.infostatus;

import java.awt.GridLayout;
import java.io.IOException;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The wrapper for the tabbed info view
 *
 */
public final class InfoTabView extends EnvPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LogManager.getLogger(InfoTabView.class);
	private JEditorPane _aboutPane;
	private final SlidingTabContainer _container = new SlidingTabContainer();
	private final JTextArea _alertDetailTextArea = new JTextArea();

	/**
	 * The 2% side columns give margins, and the -1 centre column fills the remaining width.
	 */
	private final JPanel _alertDetailPanel = new EnvPanel(new TableLayout(new double[][] { { 0.02, -1, 0.02 }, { -1 } }));

	private final JPanel _processDetailPanel = new EnvPanel();

	private final JPanel _registersStatusPanel = new EnvPanel(
			new TableLayout(new double[][] { { 0, -1, 0 }, { 0, -1 } }));
	private final JPanel _appsPanel = new EnvPanel();

	/**
	 * These 1-based tab positions are set by init and stay zero before it runs.
	 */
	private int _indexAlerts;
	private int _indexProcessSteps;
	private int _indexAbout;
	private int _indexLast;

	@Inject
	private XenvConfig _xenvConfig;

	private InfoTabView() {

		super(new GridLayout(1, 1, 30, 30));
		_alertDetailPanel.setOpaque(false);
		_alertDetailTextArea.setSelectedTextColor(Colors.WHITE);
		_alertDetailTextArea.setSelectionColor(Colors.TAB_SELECTED2);
		_alertDetailTextArea.setEditable(false);

	}

	protected JPanel getAlertDetailPanel() {

		return _alertDetailPanel;
	}

	protected JTextArea getAlertDetailTextArea() {

		return _alertDetailTextArea;
	}

	protected JPanel getAppsPanel() {
		return _appsPanel;
	}

	/**
	 * The container's selection is 0-based, so the first tab is reported as 1.
	 */
	protected int getCurrentTab() {
		// 1-based index
		return _container.getSelectedIndex() + 1;
	}

	protected int getIndexAbout() {

		return _indexAbout;
	}

	protected int getIndexAlerts() {

		return _indexAlerts;
	}

	/**
	 * @return the 1-based index of the first tab.
	 */
	protected int getIndexFirst() {
		return 1;
	}

	/**
	 * @return the 1-based index of the last tab.
	 */
	protected int getIndexLast() {

		return _indexLast;
	}

	protected int getIndexProcessSteps() {

		return _indexProcessSteps;
	}

	protected JPanel getProcessDetailPanel() {

		return _processDetailPanel;
	}

	protected JPanel getRegistersStatusPanel() {

		return _registersStatusPanel;
	}

	/**
	 * Jumps to the anchor named "bottom" in the about pane's HTML.
	 */
	protected void pageDown() {
		_aboutPane.scrollToReference("bottom");
	}

	/**
	 * The request is clamped to 1.._indexLast. For example, with apps disabled and the about tab
	 * present, the tabs are 1..4, so 0 selects tab 1 and 7 selects tab 4. Selecting the about tab
	 * also scrolls it back to the top.
	 */
	protected void setCurrentTab(int argIndex) {
		int index = argIndex;

		if (argIndex < 1) {
			index = 1;
		}

		if (index > _indexLast) { // 1-based index
			index = _indexLast;
		}
		if (index == _indexAbout) {
			_aboutPane.scrollToReference("top");
		}

		_container.setSelectedIndex(index - 1);
		_container.requestFocusInWindow();
	}

	private void init() {
		// Counts tabs in the order they are added, so each recorded index matches the tab's
		// position.
		int index = 0; // 1-based index

		index++;
		// The register status tab is always first, which is why getIndexFirst can return a
		// constant 1.
		_container.addTab(TranslationHelper.tr("_infoBand2"), _registersStatusPanel);

		index++;
		_indexProcessSteps = index;
		_container.addTab(TranslationHelper.tr("_infoBand3"), _processDetailPanel);

		index++;
		_indexAlerts = index;
		_container.addTab(TranslationHelper.tr("_infoBand4"), _alertDetailTextArea);

		// The apps tab's position is not stored, but adding it moves the about tab from 4 to 5.
		if (_xenvConfig.areAppsEnabled()) {
			index++;
			_container.addTab(TranslationHelper.tr("_infoBand5"), _appsPanel);
		}

		index++;
		_indexAbout = index;

		try {
			_container.addTab(TranslationHelper.tr("_infoBandAbout"), makeAboutText());
			// The tab was added, so the about tab is the last one.
			_indexLast = _indexAbout;
		} catch (IOException ex) {
			LOG.catching(ex);
			// No about tab was added, so clamping in setCurrentTab stops at the tab before it;
			// _indexAbout still points one past the last tab.
			_indexLast = _indexAbout - 1;
			// meh, we'll do without the about section
		}

		add(_container);

	}

	/**
	 * _aboutPane is assigned before anything can fail, so setCurrentTab and pageDown can scroll
	 * it. The caret is set to 0 so the view opens at the start of the text rather than its end.
	 */
	private JComponent makeAboutText() throws IOException {
		_aboutPane = new JEditorPane();
		_aboutPane.setContentType("text/html");
		_aboutPane.setText(TranslationHelper.getCopyrightHtml());
		_aboutPane.setCaretPosition(0);
		_aboutPane.scrollToReference("top");
		_aboutPane.setBorder(BorderFactory.createLineBorder(Colors.WHITE));
		_aboutPane.setEditable(false);
		JScrollPane scrollableAboutPane = new JScrollPane(_aboutPane);
		scrollableAboutPane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
		return scrollableAboutPane;
	}
}
