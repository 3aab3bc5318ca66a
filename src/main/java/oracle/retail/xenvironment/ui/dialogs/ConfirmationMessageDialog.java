/*
 * Builds a yes/no dialog on top of XenvDialog. The constructor resolves the confirm and decline
 * menu keys, sizes the dialog and binds both keys; initializeView lays out the title, body and
 * menu bar on a grid; showMeImpl returns the dialog's response after the superclass show call. The
 * response object is created once per dialog and reused across shows, and close records the answer
 * before hiding the dialog.
 */
package oracle.retail.xenvironment.ui.dialogs;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.MenuKeyActionEnum;

import org.apache.logging.log4j.util.Supplier;

/**
 * Yes/no question with a decline and a confirm key. The response's action type is
 * <code>YES</code> when confirmed and <code>NO</code> when declined, cancelled with Escape or hidden
 * by the idle timer.
 */
public class ConfirmationMessageDialog extends XenvDialog<DialogResponse> {

    private static final long serialVersionUID = 1L;

    private final MenuKey _confirmKey;
    private final MenuKey _declineKey;
    /**
     * The same instance is returned by every showMeImpl call, so its action type reflects only the
     * latest showing.
     */
    private final DialogResponse _dialogResponse = new DialogResponse();
    private final String _titleText;

    public ConfirmationMessageDialog(String argMessageKey, XenvConfig argXenvConfig,
            DialogCfgMgr argDialogCfgMgr,
            FontConfigHelper argFontConfigHelper,
            MenuKey.Factory argMenuKeyFactory,
            XenvEventQueue argXqueue) {
        super(argMessageKey, argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        _confirmKey = argMenuKeyFactory.valueOf(MenuKeyActionEnum.DIALOG_CONFIRM);
        _declineKey = argMenuKeyFactory.valueOf(MenuKeyActionEnum.DIALOG_DECLINE);
        _titleText = TranslationHelper.tr("_ConfirmationDialogTitle");
        setSize(getDialogSize());
        registerKeyAction(_confirmKey, e -> close(MenuKeyActionEnum.YES));
        // Escape goes through the same dismiss path as the decline key, so both record NO.
        registerKeyAction(_declineKey, e -> dismiss(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    @Override
    protected void dismiss() {
        close(MenuKeyActionEnum.NO);
    }

    @Override
    protected Supplier<String> getLogMessageForShow() {
        return () -> "Showing CONFIRMATION dialog [" + _titleText + "]";
    }

    @Override
    protected void initializeView() {
        Container contentPane = getContentPane();
        contentPane.removeAll();
        // Four equal columns and eleven equal rows; -1.0 is TableLayout's FILL size, which splits
        // the free space evenly among those cells.
        contentPane.setLayout(new TableLayout(new double[][] {
                { -1.0, -1.0, -1.0, -1.0 },
                { -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0 } }));

        // Constraints read column1,row1,column2,row2: the title spans all four columns of row 0,
        // the body rows 3 to 6 and the menu bar rows 9 and 10.
        contentPane.add(makeTitlePanel(_titleText), "0,0,3,0");
        contentPane.add(makeBodyPanel(), "0,3,3,6");
        contentPane.add(makeMenuBar(_declineKey, _confirmKey), "0,9,3,10");
        // Added last, so they paint behind the title and body.
        contentPane.add(makeBodyBackground(), "0,0,3,1,f,f");
        JPanel backDrop = new JPanel();
        backDrop.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        // Spans the whole grid, framing the dialog with a black line border.
        contentPane.add(backDrop, "0,0,3,10");
    }

    @Override
    protected DialogResponse showMeImpl(boolean argShow) {
        // Done only when showing, so hiding the dialog keeps the answer that close recorded.
        if (argShow) {
            // A dialog left without an answer counts as declined.
            _dialogResponse.setMenuKeyActionType(MenuKeyActionEnum.NO);
        }
        super.showMeImpl(argShow);
        return _dialogResponse;
    }

    private void close(String argActionType) {
        // Set before setVisible(false), so the answer is in place by the time the show call
        // returns the response.
        _dialogResponse.setMenuKeyActionType(argActionType);
        XenvFrame.smokeScreen(false, this);
        setVisible(false);
    }
}
