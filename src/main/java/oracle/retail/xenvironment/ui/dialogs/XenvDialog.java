/*
 * Base for undecorated, non-resizable modal dialogs attached to XenvFrame's dialog parent. Callers
 * go through showMe, which sets the event queue's popup flag and logs, then delegates to
 * showMeImpl. In a finally block it clears the flag and disposes the dialog. Subclasses provide
 * initializeView, dismiss and the log message; the default showMeImpl rebuilds the view on every
 * show. Shared helpers build the header background strip, the centred major message, one- and
 * two-key menu bars, scrollers and title panels. registerKeyAction ties a MenuKey's button and
 * keystrokes to one action.
 */
package oracle.retail.xenvironment.ui.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.Translatable;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public abstract class XenvDialog<T>
    extends JDialog
    implements IXenvDialog<T> {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger();

    /** Standard Dialog Width */
    protected static final int DIALOG_WIDTH_NORMAL = 448;
    /** Width of dialog in Touchscreen Mode */
    protected static final int DIALOG_WIDTH_WIDE = 896;

    /**
     * Pixel height of the coloured header strip made by makeBodyBackground.
     */
    private static final int DIALOG_BG_HEIGHT = 154;

    private final XenvEventQueue _xQueue;
    protected final XenvConfig _xenvConfig;
    protected final DialogCfgMgr _dialogCfgMgr;
    protected final FontConfigHelper _fontConfigHelper;
    private final Translatable _majorMessageText;
    /**
     * Set only through setHideDialogCallback and starts as null.
     */
    private DialogHideCallback _callback;

    /**
     * Sets size, preferred, minimum and maximum to the same value, so any layout that honours them
     * keeps the strip at exactly argWidth by 154 pixels.
     */
    protected static JComponent makeBodyBackground(int argWidth) {
        JComponent label = new JPanel();
        label.setBackground(Colors.DIALOG_HEADER_BGCOLOR);
        Dimension size = new Dimension(argWidth, DIALOG_BG_HEIGHT);
        label.setSize(size);
        label.setPreferredSize(size);
        label.setMinimumSize(size);
        label.setMaximumSize(size);
        return label;
    }

    public XenvDialog(String argText,
                      XenvConfig argXenvConfig,
                      DialogCfgMgr argDialogCfgMgr,
                      FontConfigHelper argFontConfigHelper,
                      XenvEventQueue argXqueue) {
        // Modal: setVisible(true) does not return until the dialog is hidden.
        super(XenvFrame.getDialogParent(), true);
        _xenvConfig = argXenvConfig;
        _dialogCfgMgr = argDialogCfgMgr;
        _fontConfigHelper = argFontConfigHelper;
        _majorMessageText = new Translatable(argText);
        _xQueue = argXqueue;
        // The window close action does nothing, so the dialog closes only through the subclass's
        // dismiss path.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setUndecorated(true);
    }

    public void restartTimer() {
        // Precondition: setHideDialogCallback must have been called first.
        _callback.restartTimer();
    }
    @Override
    public final void setVisible(boolean argVisible) {
        if (argVisible) {
            setLocationRelativeTo(XenvFrame.getDialogParent());
        }
        super.setVisible(argVisible);
    }

    @Override
    public final T showMe(boolean argShow) {
        if (argShow) {
            _xQueue.setPopup(true);
            // The supplier form builds the message only when info logging is enabled.
            LOG.info(() ->
                     getLogMessageForShow().get() + ":\""
                     + getMajorMessageText() + "\" [" + getClass().getSimpleName() + "]");
        }
        try {
            return showMeImpl(argShow);
        } finally {
            if (argShow) {
                _xQueue.setPopup(false);
            }
            this.dispose();
        }
    }

    protected abstract void dismiss();

    protected final Dimension getDialogSize() {
        return _dialogCfgMgr.getDialogSize();
    }

    protected final Dimension getDialogTouchSize() {
        return _dialogCfgMgr.getDialogTouchSize();
    }

    protected abstract Supplier<String> getLogMessageForShow();

    protected Color getMajorMessageForegroundColor() {
        return Colors.BLACK;
    }

    protected String getMajorMessageText() {
        return _majorMessageText.toString();
    }

    protected final boolean getTouchScreenEnabled() {
        return _xenvConfig.isTouchScreenEnabled();
    }

    protected abstract void initializeView();

    protected final JComponent makeBodyBackground() {
        // Picks the width from the mode: 896 pixels in touch mode, otherwise 448.
        return makeBodyBackground(getTouchScreenEnabled() ? DIALOG_WIDTH_WIDE : DIALOG_WIDTH_NORMAL);
    }

    protected JPanel makeBodyPanel() {
        // Single fill cell holding the major message, padded 5 pixels top and bottom and 10 pixels
        // on each side.
        JPanel bodyPanel = new EnvPanel(new TableLayout(new double[][] {
            // 0
            { -1 },
            // 0
            { -1 }
        }));

        bodyPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        bodyPanel.add(makeMajorMessagePanel(), "0,0");
        return bodyPanel;
    }

    protected final JComponent makeMajorMessagePanel() {
        // The message text is centred both through paragraph attributes and through the named
        // style. Font family and size come from the dialog-title font config; the colour comes
        // from the overridable getMajorMessageForegroundColor.
        SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);

        JTextPane panel = new JTextPane();
        panel.setParagraphAttributes(set, true);
        panel.setEditable(false);
        panel.setOpaque(false);
        // Read-only, transparent and unfocusable, so the text pane never takes keyboard focus from
        // the dialog's keys.
        panel.setFocusable(false);

        StyledDocument doc = panel.getStyledDocument();
        try {
            Font f = _fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG_TITLE);
            Style style = doc.addStyle("MajorMessageStyle", null);
            StyleConstants.setBold(style, true);
            StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
            StyleConstants.setFontFamily(style, f.getFontName());
            StyleConstants.setFontSize(style, f.getSize());
            StyleConstants.setForeground(style, getMajorMessageForegroundColor());
            // Clears any existing text before inserting the message. On BadLocationException the
            // pane is returned as it stands.
            doc.remove(0, doc.getLength());
            doc.insertString(0, getMajorMessageText(), style);
        } catch (BadLocationException e) {
            // ignore
        }

        return panel;
    }

    protected JPanel makeMenuBar(MenuKey argButton) {
        // The key sits in the 80-pixel centre column and spans rows 0 to 1 of three fill rows.
        double[][] size = {
                //        0    1   2
                /*0*/   {  -1, 80, -1},
                        // 0   1   2
                /*0*/   {  -1, -1, -1}
        };
        JPanel menuBar = new JPanel(new TableLayout(size));
        menuBar.setOpaque(false);
        menuBar.add(argButton.getMenuKey(), "1,0, 1,1");
        return menuBar;
    }

    protected JPanel makeMenuBar(MenuKey menuKey1, MenuKey menuKey2) {
        // Two 80-pixel key columns with a 5-pixel gap, centred by fill columns on each side.
        double[][] size = {
                //        0    1   2   3  4  5  6
                /*0*/   {  -1, -1, 80, 5, 80, -1, -1 },
                        // 0   1   2
                /*0*/   {  -1, -1, -1}
        };
        JPanel menuBar = new JPanel(new TableLayout(size));
        menuBar.setOpaque(false);
        menuBar.add(menuKey1.getMenuKey(), "2,0, 2,1");
        menuBar.add(menuKey2.getMenuKey(), "4,0, 4,1");
        return menuBar;
    }

    protected JComponent makeScroller(JComponent argView) {
        // The vertical bar is always shown and uses the custom scroll bar UI.
        JScrollPane listScroller = new JScrollPane(argView);
        listScroller.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
        return listScroller;
    }

    protected final void registerKeyAction(MenuKey argKey,
                                           ActionListener argAction,
                                           KeyStroke... argAdditionalKeyStrokes) {

        // The same action runs on a button click and on the key's own keystroke. Each additional
        // keystroke is bound at window level as well.
        argKey.getMenuKey().addActionListener(argAction);
        registerKeyboardAction(argAction, argKey.getKeyStroke());
        for (KeyStroke keyStroke : argAdditionalKeyStrokes) {
            registerKeyboardAction(argAction, keyStroke);
        }
    }
    protected void setHideDialogCallback(DialogHideCallback argCallback) {
        this._callback = argCallback;
    }

    /**
     * The default rebuilds the view on every show. A subclass that builds its view in the
     * constructor should override this method to avoid adding components twice.
     */
    protected T showMeImpl(boolean argShow) {
        if (argShow) {
            initializeView();
        }
        XenvFrame.smokeScreen(argShow, this);
        setVisible(argShow);
        return null;
    }

    private void registerKeyboardAction(ActionListener argAction, KeyStroke argKeystroke) {
        // A null keystroke is skipped, so a MenuKey without one responds only to clicks.
        if (argKeystroke != null) {
            getRootPane().registerKeyboardAction(argAction, argKeystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    /**
     * @return a panel showing the dialog's title at its top left
     */
    protected JPanel makeTitlePanel(String argTitleText) {
        // Single fill cell; the label is pinned to the top left within the 5- and 10-pixel
        // padding.
        JPanel titlePanel = new JPanel(new TableLayout(new double[][] { { -1.0 }, { -1.0 } }));
        titlePanel.setOpaque(false);
        JLabel titleLabel = new JLabel(argTitleText);
        titleLabel.setForeground(Colors.DIALOG_TITLE_FGCOLOR);
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        titleLabel.setVerticalAlignment(SwingConstants.TOP);
        titleLabel.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG));
        titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        titlePanel.add(titleLabel, "0,0");
        return titlePanel;
    }
}
