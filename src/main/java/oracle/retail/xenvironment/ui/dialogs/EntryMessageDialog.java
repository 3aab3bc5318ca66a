/*
 * Shows a one-line text entry dialog and reports how it closed through one DialogResponse object
 * that the dialog owns and reuses. The constructor binds Enter to acknowledge and Escape to
 * dismiss. initializeView rebuilds the content pane, and through makeBodyPanel a new text field
 * that acknowledge, the focus listener and the on-screen keys all reach through _entryField.
 * showMeImpl resets the response to CANCEL before showing, and both acknowledge and dismiss end in
 * close, which fills the response and hides the dialog.
 */
package oracle.retail.xenvironment.ui.dialogs;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.body.TouchKeyPanel;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.MenuKeyActionEnum;

import org.apache.logging.log4j.util.Supplier;

/**
 * Asks for one line of text. Acknowledging returns the text as the response text with the action
 * type <code>DIALOG_ACKNOWLEDGE</code>; cancelling, Escape or the idle timer return
 * <code>CANCEL</code>. On a touch screen on-screen keys are shown under the field.
 */
public class EntryMessageDialog extends XenvDialog<DialogResponse> {

    private static final long serialVersionUID = 1L;

    private final MenuKey _acknowledgeKey;
    private final MenuKey _cancelKey;
    private final MenuKey.Factory _menuKeyFactory;
    /**
     * Every show resets and returns this same object, so a caller still holding an earlier
     * response sees it change on the next show.
     */
    private final DialogResponse _dialogResponse = new DialogResponse();
    private final String _titleText;
    /** Rebuilt by every show. */
    private JTextField _entryField;

    public EntryMessageDialog(String argMessageKey, XenvConfig argXenvConfig,
            DialogCfgMgr argDialogCfgMgr,
            FontConfigHelper argFontConfigHelper,
            MenuKey.Factory argMenuKeyFactory,
            XenvEventQueue argXqueue) {
        super(argMessageKey, argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        _menuKeyFactory = argMenuKeyFactory;
        _acknowledgeKey = argMenuKeyFactory.valueOf(MenuKeyActionEnum.DIALOG_ACKNOWLEDGE);
        _cancelKey = argMenuKeyFactory.valueOf(MenuKeyActionEnum.DIALOG_CANCEL);
        _titleText = TranslationHelper.tr("_EntryDialogTitle");
        // The size is picked once, by whether the touch screen is enabled at construction.
        setSize(getTouchScreenEnabled() ? getDialogTouchSize() : getDialogSize());
        registerKeyAction(_acknowledgeKey, e -> acknowledge(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        registerKeyAction(_cancelKey, e -> dismiss(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent argEvent) {
                // Focus goes to the field built by the latest initializeView, so the user can type
                // without touching the field first.
                _entryField.requestFocusInWindow();
            }
        });
    }

    @Override
    protected void dismiss() {
        // A cancel carries null text, so a caller tells it from an empty entry, which acknowledges
        // with "", by the action type.
        close(MenuKeyActionEnum.CANCEL, null);
    }

    @Override
    protected Supplier<String> getLogMessageForShow() {
        return () -> "Showing ENTRY dialog [" + _titleText + "]";
    }

    @Override
    protected void initializeView() {
        Container contentPane = getContentPane();
        // Clearing first lets each build replace the earlier components, the old text field among
        // them.
        contentPane.removeAll();
        boolean touch = getTouchScreenEnabled();
        // Rows 7 and 8 hold the on-screen keys on a touch screen and are empty otherwise.
        contentPane.setLayout(new TableLayout(new double[][] {
                { 0.05, -1.0, -1.0, 0.05 },
                { -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, touch ? -1.0 : 0, touch ? -1.0 : 0, -1.0, -1.0 } }));

        contentPane.add(makeTitlePanel(_titleText), "0,0,3,0");
        // makeBodyPanel must run before the touch key panel below is built, because it sets
        // _entryField.
        contentPane.add(makeBodyPanel(), "1,2,2,6");
        if (touch) {
            // The on-screen keys fill rows 7 to 10 and type into the new field, so a touch screen
            // gets no menu bar.
            contentPane.add(new TouchKeyPanel(_entryField, _menuKeyFactory), "0,7,3,10");
        }
        else {
            contentPane.add(makeMenuBar(_cancelKey, _acknowledgeKey), "0,9,3,10");
        }
        // Added last, so they paint behind the title and body.
        contentPane.add(makeBodyBackground(), "0,0,3,1,f,f");
        JPanel backDrop = new JPanel();
        backDrop.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        // This bordered backdrop spans the whole grid, rows 0 to 10, and frames the dialog in
        // black.
        contentPane.add(backDrop, "0,0,3,10");
    }

    @Override
    protected JPanel makeBodyPanel() {
        JTextField field = new JTextField();
        field.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_MEDIUM));
        field.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        field.addActionListener(e -> acknowledge());
        // Typing keeps the dialog from being hidden as idle.
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent argEvent) {
                restartTimer();
            }
        });
        // Stored here so that acknowledge, the focus listener and the touch key panel all use this
        // newest field.
        _entryField = field;

        JPanel bodyPanel = new EnvPanel(new TableLayout(new double[][] {
                { TableLayout.FILL },
                { TableLayout.FILL, 0.1, TableLayout.PREFERRED } }));
        bodyPanel.add(makeMajorMessagePanel(), "0,0");
        bodyPanel.add(field, "0,2");
        return bodyPanel;
    }

    @Override
    protected DialogResponse showMeImpl(boolean argShow) {
        if (argShow) {
            // Any hide that does not go through close then reports CANCEL with no text, not the
            // previous answer.
            _dialogResponse.setMenuKeyActionType(MenuKeyActionEnum.CANCEL);
            _dialogResponse.setResponseText(null);
        }
        super.showMeImpl(argShow);
        return _dialogResponse;
    }

    private void acknowledge() {
        // Trimming turns "  42 " into "42", and a field of only spaces into "", still as
        // DIALOG_ACKNOWLEDGE.
        close(MenuKeyActionEnum.DIALOG_ACKNOWLEDGE, _entryField.getText().trim());
    }

    private void close(String argActionType, String argText) {
        _dialogResponse.setMenuKeyActionType(argActionType);
        _dialogResponse.setResponseText(argText);
        // The response is set before the smoke screen is lifted and the dialog hidden, so it is
        // complete once the dialog disappears.
        XenvFrame.smokeScreen(false, this);
        setVisible(false);
    }
}
