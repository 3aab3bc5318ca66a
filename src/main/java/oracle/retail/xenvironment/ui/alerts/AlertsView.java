/*
 * Swing panel that shows one alert at a time: a title with a message count, a main and sub
 * message, and a row of view/delete/previous/next menu keys. New AlertData comes in through
 * updateData, which hands the rebuild to UIHelper.invoke; updateView then clears the old text,
 * sets delete visibility and the count, and re-enables the keys only once both messages are set.
 * setMode colours the filler and centre panels from a stop-light option. isDeleteAllowed reports
 * the flag kept in step with the delete key's visibility.
 */
package oracle.retail.xenvironment.ui.alerts;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.MJLabel;
import oracle.retail.xenvironment.ui.component.StopLightColorPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;
import oracle.retail.xenvironment.ui.menu.MenuKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AlertsView extends EnvPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LogManager.getLogger(AlertsView.class);

	private final JComponent _centerPanel = new JPanel();
	private final StopLightColorPanel _alertsViewFillerPanel = new StopLightColorPanel();
	private final JComponent _buttonPanel;
	private final JLabel _msgCountTitle = new JLabel();
	private final JLabel _mainMsg = new MJLabel();
	private final JLabel _subMsg = new MJLabel();

	private final MenuKey _alertViewKey ;
	private final MenuKey _alertDeleteKey ;
	private final MenuKey _alertPreviousKey ;
	private final MenuKey _alertNextKey ;

	private final FontConfigHelper _fontConfigHelper;
	private boolean _deleteAllowed;

	/**
	 * Constructor
	 */
	AlertsView(FontConfigHelper argFontConfigHelper,
			MenuKey.Factory argMenuKeyFactory) {
		// TableLayout sizes: values between 0 and 1 are fractions of the panel, -1 fills the
		// remaining space, and larger values are pixels, so the button row is 110 px and the
		// sub-message row 23 px.
		super(new TableLayout(new double[][] { { .001, 0.0, -1, -1, .35, -1, .001 },
			{ .15, .15, -1, 23, 110, .03 } }));

		// Each key is looked up by name from the factory; the four keys are laid out left to right
		// as previous, view, delete, next.
		_alertViewKey     = argMenuKeyFactory.valueOf("ALERT_VIEW");
		_alertDeleteKey   = argMenuKeyFactory.valueOf("ALERT_DELETE");
		_alertPreviousKey = argMenuKeyFactory.valueOf("ALERT_PREVIOUS");
		_alertNextKey     = argMenuKeyFactory.valueOf("ALERT_NEXT");

		_fontConfigHelper = argFontConfigHelper;

		setOpaque(false);

		JPanel titleSubPanel = new JPanel(new TableLayout(new double[][] {
				{ 5, .01, -1, 80 }, { 7, 20, .01, 20, -1, .01 } }));
		titleSubPanel.setFocusable(false);
		titleSubPanel.setOpaque(false);

		JLabel noteTitle = new JLabel(TranslationHelper.tr("_noteTitle"));
		noteTitle.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_ALERT_TITLE));
		noteTitle.setForeground(Colors.LIGHT_GREY);

		titleSubPanel.add(noteTitle, new TableLayoutConstraints(1, 1, 2, 1, 0, 0));

		// Sets the count text to zero so the title reads correctly before any data arrives.
		setMsgCount(0);
		_msgCountTitle.setFont( _fontConfigHelper.getFont(FontNameTypes.XENV_ALERT_COUNT));
		_msgCountTitle.setForeground(Colors.LIGHT_GREY);

		titleSubPanel.add(_msgCountTitle, new TableLayoutConstraints(1, 3, 2, 3, 0, 0));
		add(titleSubPanel, new TableLayoutConstraints(0, 0, 4, 3, 2, 0));

		// Swing paints earlier-added children on top, so the title panel added above draws over
		// this filler, and the centre panel added last lies beneath the messages and buttons.
		add(_alertsViewFillerPanel, "1,0,5,1,F,F");

		_mainMsg.setHorizontalAlignment(SwingConstants.CENTER);
		_mainMsg.setFont( _fontConfigHelper.getFont(FontNameTypes.XENV_ALERT_MAINMSG));
		add(_mainMsg , new TableLayoutConstraints(2, 2, 5, 2, 1, 0));

		_subMsg.setFont( _fontConfigHelper.getFont(FontNameTypes.XENV_ALERT_SUBMSG));
		add(_subMsg, new TableLayoutConstraints(2, 3, 5, 3, 1, 0));

		_buttonPanel = new EnvPanel(new TableLayout(new double[][] { { -1, .17, 0.02,.17, 0.02,.17, 0.02,.17, -1 },
			{ .1, .65, .03 } }));

		// previous/next keys stay hidden until the alert count is known
		_alertPreviousKey.getMenuKey().setVisible(false);
		_alertNextKey.getMenuKey().setVisible(false);
		setButtonPanelEnabled(false);

		_buttonPanel.add(_alertPreviousKey.getMenuKey(), new TableLayoutConstraints(1, 1, 1, 1, 2, 2));
		_buttonPanel.add(_alertViewKey.getMenuKey(), new TableLayoutConstraints(3, 1, 3, 1, 2, 2));
		_buttonPanel.add(_alertDeleteKey.getMenuKey(), new TableLayoutConstraints(5, 1, 5, 1, 2, 2));
		_buttonPanel.add(_alertNextKey.getMenuKey(),new TableLayoutConstraints(7, 1, 7, 1, 2, 2));

		_buttonPanel.setVisible(false);
		add(_buttonPanel, new TableLayoutConstraints(2, 4, 5, 4, 2, 2));

		_centerPanel.setFocusable(false);
		add(_centerPanel , "2,2,5,5,F,F") ;

		// set default color grey
		setMode(StopLightColorPanel.BGOption.Grey);
	}// end Constructor

	/**
	 * A null mode is ignored and the previous colours stay in place.
	 */
	public void setMode(StopLightColorPanel.BGOption bgMode) {
		if (bgMode != null) {
			_alertsViewFillerPanel.setMode(bgMode);
			_centerPanel.setBackground(bgMode.highlight);
		}
		return;
	}// end public void setMode(BGOption bgMode)

	/**
	 * @param argData
	 *
	 */
	protected void updateData(AlertData argData) {
      // A null AlertData is passed through with a count of 0, so the view clears and shows zero
      // messages.
      UIHelper.invoke(()->updateView(argData, argData == null ? 0 : argData.getDataCount()));
	}
	
	/**
	 * @return whether the current alert may be deleted by the user.  Set when new data comes in
	 */
	boolean isDeleteAllowed() {
		// Only updated when updateView receives non-null data; null data leaves the last value.
		return _deleteAllowed;
	}

	/**
	 * @param _enabled
	 */
	private void setButtonPanelEnabled(boolean _enabled) {
		// All four keys and the panel's visibility move together, so the buttons are never shown
		// while disabled.
		LOG.debug("ButtonPanelEnabled: " + _enabled);

		_alertViewKey.getMenuKey().setEnabled(_enabled);
		_alertDeleteKey.getMenuKey().setEnabled(_enabled);
		_alertPreviousKey.getMenuKey().setEnabled(_enabled);
		_alertNextKey.getMenuKey().setEnabled(_enabled);
		_buttonPanel.setVisible(_enabled);
	}

	/**
	 * initialize the _deleteAllowed flag
	 * @param visible
	 */
	private void setDeleteKeyVisible(boolean visible) {
		// Visibility and the flag are set together so isDeleteAllowed always matches what the user
		// sees.
		_alertDeleteKey.getMenuKey().setVisible(visible);
		_deleteAllowed = visible;
	}

	/**
	 * @param count
	 */
	private void setMsgCount(int count) {
		//sets message count, reformats for placeHolder values if they exist
		_msgCountTitle.setText(TranslationHelper.tr("_msgCountTitle").replace("%%1", Integer.toString(count)));
	}

	/**
	 * @param argData
	 * @param qty
	 */
	private void updateView(AlertData argData, int qty) {
		// purge prior view data
		_mainMsg.setText("");
		_subMsg.setText("");
		// Buttons start hidden and come back only at the end of a successful message update.
		setButtonPanelEnabled(false);

		// set delete option
		if (argData != null) {
			// With null data the delete key and flag keep their previous state.
			setDeleteKeyVisible(argData.isCanBeUserDeleted());
		}

		// For example, qty 3 shows previous/next, qty 1 hides them, and qty 0 leaves their
		// visibility as it was while showing a count of 0.
		if (qty > 0) {
			if (qty == 1) {
				_alertPreviousKey.getMenuKey().setVisible(false);
				_alertNextKey.getMenuKey().setVisible(false);
			} else {
				_alertPreviousKey.getMenuKey().setVisible(true);
				_alertNextKey.getMenuKey().setVisible(true);
			}

			setMsgCount(qty);
		} else {
			setMsgCount(0);
		}

		// catch NPE on display updates
		if (argData != null) {
			// A NullPointerException from the getters leaves the buttons disabled; the main
			// message may already be set while the sub message stays empty.
			try {
				String mainMsgT = argData.getMainMessage();
				// HTML with center lets the label wrap and centre long or multi-line text.
				_mainMsg.setText("<html><center>" + mainMsgT+ "</center></html>");
				_subMsg.setText("<html><center>" + argData.getSubMessage() + "</center></html>");
				setButtonPanelEnabled(true);
			} catch (NullPointerException npe) {
				// The exception is logged only when the alert has a non-empty key; otherwise it is
				// dropped without output.
				String alertKey = argData.getAlertKey();
				if (alertKey != null && !alertKey.isEmpty()) {
					LOG.error("AlertView UpdateData: " + alertKey, npe);
				}
			}
		} // end if not eq null

		// Repaints after all text and visibility changes so the panel redraws once with the final
		// state.
		repaint();
	}// end private void updateView( AlertData argData, int qty )

}// end public class AlertsView extends EnvPanel
