/*
 * Shows a single message with one acknowledge key that closes the dialog. The layout is rebuilt
 * from scratch on every show, so the title label picks up whatever setTitle stored since the last
 * show. setTitle keeps the text in _titleText for the label and the log message rather than
 * passing it to the window.
 */
package oracle.retail.xenvironment.ui.dialogs;

import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;

import org.apache.logging.log4j.util.Supplier;

public class AcknowledgeMessageDialog
        extends XenvDialog<Void> {

    private static final long serialVersionUID = 1L;

    private final MenuKey _acknowledgeKey;

    private String _titleText = "";

    public AcknowledgeMessageDialog(String argMessage, XenvConfig argXenvConfig,
            DialogCfgMgr argDialogCfgMgr,
            FontConfigHelper argFontConfigHelper,
            MenuKey.Factory argMenuKeyFactory,
            XenvEventQueue argXqueue) {
        super(argMessage, argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        _acknowledgeKey = argMenuKeyFactory.valueOf("DIALOG_ACKNOWLEDGE");
        setSize(getDialogSize());
        // Assigned after super returns, so this translated default replaces any title stored
        // during superclass construction.
        _titleText = TranslationHelper.tr("_AcknowledgeDialogTitle");
        // Acknowledging only dismisses; no other response is recorded.
        registerKeyAction(_acknowledgeKey, e -> dismiss());
    }

    /** {@inheritDoc} */
    @Override
    public void setTitle(String argTitleText) {
        // Only stores the text without calling the superclass. It reaches the screen when
        // initializeView next builds the title panel, on the next show.
        _titleText = argTitleText;
    }

    /** {@inheritDoc} */
    @Override
    public Void showMeImpl(boolean argShow) {
        // The view is built only when showing; hiding just lifts the smoke screen and hides the
        // window. The result is always null because the type is Void.
        if (argShow) {
            initializeView();
        }
        XenvFrame.smokeScreen(argShow, this);
        setVisible(argShow);
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected void dismiss() {
        showMe(false);
    }

    @Override
    protected Supplier<String> getLogMessageForShow() {
        // The supplier reads _titleText when invoked, so the log shows the title current at that
        // moment, not the one at construction.
        return () -> "Showing ACKNOWLEDGE dialog [" + _titleText + "]";
    }

    /** {@inheritDoc} */
    @Override
    protected void initializeView() {
        Container contentPane = getContentPane();
        // Cleared first because this runs on every show. Without removeAll, a second show would
        // add a second set of panels on top of the first.
        contentPane.removeAll();

        // Four fill columns and eleven equal fill rows: title in row 0, body in rows 3 to 6, menu
        // bar in rows 9 and 10. Rows 1, 2, 7 and 8 hold no content panel and act as spacing.
        contentPane.setLayout(new TableLayout(new double[][] {
                { -1.0, -1.0, -1.0,
                        -1.0 },
                { -1.0, -1.0, -1.0,
                        -1.0, -1.0,
                        -1.0, -1.0,
                        -1.0, -1.0,
                        -1.0, -1.0 } }));

        // Main Components
        contentPane.add(makeTitlePanel(), "0,0,3,0");
        contentPane.add(makeBodyPanel(), "0,3,3,6");
        contentPane.add(makeMenuBar(_acknowledgeKey), "0,9,3,10");
        // Earlier-added children paint on top, so this background under rows 0 and 1 and the
        // bordered backDrop added last both sit beneath the content.
        contentPane.add(makeBodyBackground(DIALOG_WIDTH_NORMAL), "0,0,3,1,f,f");

        // Edge Borders
        JPanel backDrop = new JPanel();
        backDrop.setBorder(BorderFactory.createLineBorder(Colors.BLACK));
        contentPane.add(backDrop, "0,0,3,10");

    }

    private JPanel makeTitlePanel() {
        JPanel titlePanel = new JPanel(new TableLayout(new double[][] {
                {-1.0, -1.0, -1.0, -1.0},
                {-1.0, -1.0, -1.0, -1.0}, }));
        titlePanel.setOpaque(false);
        JLabel titleLabel = new JLabel(_titleText);
        titleLabel.setForeground(Colors.DIALOG_TITLE_FGCOLOR);
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        titleLabel.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG));
        titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        titlePanel.add(titleLabel, "0,0, 3,1");

        return titlePanel;
    }
}
