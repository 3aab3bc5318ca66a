package oracle.retail.xenvironment.ui.dialogs;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog that shows a list of items.
 * 
 * @param <T> The type of response object
 */
public abstract class ListDialog<T> extends XenvDialog<T> {
    private static final long    serialVersionUID = 1L;
    private static final int     BOTTOM           = 15;
    private static final int     LEFT             = 20;
    private static final int     RIGHT            = 20;
    private static final int     TOP              = 15;
    /**
     * Created in the field initializer so it already exists when the constructor calls
     * setMajorMessage.
     */
    private final JTextPane      _majorMessage    = new JTextPane();
    private final List<T>        _listData;
    private static final Logger  LOG              = LogManager.getLogger(ListDialog.class);

    /**
     * Creates a new list dialog. Use showMe to show the dialog when needed.
     * 
     * @param argData The list of items to show in the dialog
     * @param argMessage The message to show at the top of the dialog
     * @param argXenvConfig The configuration object
     * @param argDialogCfgMgr The dialog configuration manager
     * @param argFontConfigHelper The font config helper
     * @param argXqueue The event queue
     */
    public ListDialog(List<T> argData,
                      String argMessage,
                      XenvConfig argXenvConfig,
                      DialogCfgMgr argDialogCfgMgr,
                      FontConfigHelper argFontConfigHelper,
                      XenvEventQueue argXqueue) {
        // The title is passed empty here and then set from the translated key on the next lines.
        super("", argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        _majorMessage.setFocusable(false);
        setTitle(TranslationHelper.tr("_SelectionDialogTitle"));
        // This relies on _fontConfigHelper, so it must run after super(). It does not use
        // _listData, which is only read later by initializeView.
        setMajorMessage(argMessage);
        _listData = argData;
        getContentPane().setBackground(Colors.DIALOG_BGCOLOR);
        // getConfiguredSize is called from the constructor, before any subclass field initializers
        // have run. Implementations must not depend on subclass fields.
        setSize(getConfiguredSize());
    }

    /**
     * Get configured dialog size
     * 
     * @return The configured size
     */
    protected abstract Dimension getConfiguredSize();

    /**
     * Constructs Dialog menu and items for show
     * 
     * @return the menu panel
     */
    protected abstract JPanel getMenuBar();

    /**
     * Initializes the view
     */
    @Override
    protected void initializeView() {
        /*
         * Note size rules: Each double array of sizes is optional; it may be
         * left null if all values are 0 (preferred size); Rules: 1. negative =
         * ratio, 2. positive = preferred, 3. 0 = preferred
         */
        final double[][] size = new double[][] {
        { -1, -1, -1, -1 },
        { -1, -1, -1, 10, -1, -1, -1, -1, 15, -1, -1 } };

        // get the content pane for this dialog
        final Container contentPane = getContentPane();
        contentPane.setLayout(new TableLayout(size));

        // Style the dialog's message text
        final SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
        _majorMessage.setParagraphAttributes(set, true);
        _majorMessage.setEditable(false);
        _majorMessage.setOpaque(false);

        // add backdrop panel
        final JPanel backDrop = new JPanel();
        backDrop.setBorder(BorderFactory.createLineBorder(Colors.BLACK));

        contentPane.setLayout(new TableLayout(size));
        // Constraints are "col1,row1,col2,row2", and both ends are inclusive.
        contentPane.add(makeTitlePanel(), "0,0,3,0");
        contentPane.add(_majorMessage, "0,1,3,1");
        contentPane.add(getBodyPanel(), "0,2,3,8");
        contentPane.add(getMenuBar(), "0,9,3,10");

        // Create backcolor panel
        contentPane.add(makeBodyBackground(DIALOG_WIDTH_WIDE), "0,0,3,1,f,f");
        contentPane.add(backDrop, "0,0,3,10");
    }

    /**
     * Returns a JComponent that can display the provided data in a list. This
     * component needs to be scrollable if the data could take up more space
     * than the JComponent allows.
     * 
     * @param argListData The list of data to display in the list.
     * @return the list view component
     */
    abstract JComponent getListView(List<T> argListData);

    /**
     * Returns the body panel holding the list view for this dialog.
     * 
     * @return JPanel the body panel
     */
    private JPanel getBodyPanel() {
        // instantiate new panel
        final JPanel bodyPanel = new EnvPanel(new TableLayout(new double[][] {
        // 8 columns
        { -1, -1, -1, -1, -1, -1, -1, -1 },
        // 4 rows: padding at top, then the list spanning the remaining rows
        new double[] { 5, 35, 10, -1 } }));

        // add a margin to the bodyPanel
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(TOP, LEFT, BOTTOM, RIGHT));

        // Add the scrollable list menu view
        bodyPanel.add(getListView(_listData), "0,1, 7,3");

        return bodyPanel;
    }

    /**
     * Creates and returns the title panel
     * 
     * @return JPanel
     */
    private JPanel makeTitlePanel() {
        final JPanel titlePanel = new JPanel(new TableLayout(new double[][] {
        { -1, -1, -1, -1 }, { -1, -1, -1, -1 } }));

        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        final JLabel label = new JLabel(getTitle());
        label.setForeground(Color.LIGHT_GRAY);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG));
        // The label covers the top two of the four equal rows, across all columns.
        titlePanel.add(label, "0,0, 3,1");

        return titlePanel;
    }

    /**
     * Styles the major message string and sets it on the dialog
     * 
     * @param argText The message
     */
    private void setMajorMessage(String argText) {
        try {
            final Font f = _fontConfigHelper.getFont(FontNameTypes.XENV_DIALOG_TITLE);
            final StyledDocument doc = _majorMessage.getStyledDocument();
            final Style style = doc.addStyle("MajorMessageStyle", null);

            StyleConstants.setBold(style, true);
            // 1 is the value of StyleConstants.ALIGN_CENTER.
            StyleConstants.setAlignment(style, 1);
            StyleConstants.setFontFamily(style, f.getFontName());
            StyleConstants.setFontSize(style, f.getSize());
            StyleConstants.setForeground(style, Colors.WHITE);

            // argText is a translation key and is translated here. It is appended at the end, but
            // this runs only from the constructor, so the document starts empty.
            doc.insertString(doc.getLength(), TranslationHelper.tr(argText), style);
        }
        catch (final BadLocationException e) {
            // On failure the error is only logged, and the message is left as it was.
            LOG.error("An error occurred while setting the text and its style.", e);
        }
    }

}
