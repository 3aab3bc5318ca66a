/*
 * Shows process steps as a single-selection list, one row per step name. init must run first: it
 * installs the list model, a renderer that draws each step as a panel of name and status, and the
 * list as the viewport view. updateProcessSteps either empties the model on a CLEAR key or inserts
 * or replaces the row for the incoming step, then selects and reveals it unless
 * isScrolledFromBottom reports true.
 */
package oracle.retail.xenvironment.ui.infostatus;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import oracle.retail.xenvironment.ui.Colors;
import info.clearthought.layout.TableLayout;

/**
 * Updates the process detail panel.
 */
@Deprecated
class ListProcessViewController extends AbstractProcessViewController {

	private final JList<ProcessStepData> _procList = new JList<>();
	private DefaultListModel<ProcessStepData> _listModel = new DefaultListModel<>();

	void init() {
		_procList.setModel(_listModel);
		_procList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_procList.setLayoutOrientation(JList.VERTICAL);
		_procList.setFont(getFont());
		_procList.setCellRenderer((list, value, index, isSelected, cellHasFocus) -> getCellRendererComponent(value, isSelected));

		setViewportView(_procList);
	}

	@Override
	void updateProcessSteps(ProcessStepData argData) {
		// CLEAR discards every row, and its status is not used.
		if (argData.getKey() == ProcessStepData.ProcessStepKey.CLEAR) {
			_listModel.clear();
			return;
		}

		// indexOf relies on ProcessStepData.equals, which compares step names only. So a RUNNING
		// update and a later SUCCESS update for the same step share one row, and the newer data
		// replaces the older.
		int index = _listModel.indexOf(argData);
		if (index < 0) {
			_listModel.addElement(argData);
			index = _listModel.getSize() - 1;
		}
		else {
			_listModel.setElementAt(argData, index);
		}

		// The list follows the newest update only when isScrolledFromBottom is false.
		if (!isScrolledFromBottom()) {
			_procList.setSelectedIndex(index);
			_procList.ensureIndexIsVisible(index);
		}
		_procList.requestFocusInWindow();
	}

	/**
	 * Builds a fresh panel for every cell it paints. Selected rows show white text on green; other
	 * rows show black text on white.
	 */
	private Component getCellRendererComponent(ProcessStepData argValue, boolean argIsSelected) {
		JLabel stepText = newLabel(argValue.getDisplayName());
		JLabel stepStatus = newLabel(argValue.getDisplayStatus());

		JPanel panel = new JPanel(new TableLayout(new double[][] { { 0.02, 60, -1, 95, 0.02 }, { -1 } }));
		panel.add(stepText, "1,0,2,0,F,F");
		panel.add(stepStatus, "3,0,F,F");
		panel.setPreferredSize(new Dimension(300, 20));

		if (argIsSelected) {
			stepText.setForeground(Colors.WHITE);
			stepStatus.setForeground(Colors.WHITE);
			panel.setBackground(Colors.PROMPT_GREEN);
		}
		else {
			stepText.setForeground(Colors.BLACK);
			stepStatus.setForeground(Colors.BLACK);
			panel.setBackground(Colors.WHITE);
		}
		// The accessible name combines step name and status, for example "Load data Success".
		panel.getAccessibleContext().setAccessibleName(stepText.getText() + " " + stepStatus.getText());

		return panel;
	}
}
