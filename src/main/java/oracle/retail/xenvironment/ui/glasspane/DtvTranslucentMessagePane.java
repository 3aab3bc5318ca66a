/*
 * Shows a translated "please wait" message in a rounded gradient box centred over a 30%-opaque
 * backdrop, which the superclass paints. The outer TableLayout reserves 20% of the width on each
 * side and 45% of the height above and below, so the box fills the middle cell. The label is
 * centred inside the box with 1% margins.
 */
package oracle.retail.xenvironment.ui.glasspane;

import javax.swing.JLabel;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;

/**
 * A translucent pane that display a message to "Please wait" to the user.
 */
public class DtvTranslucentMessagePane extends DtvTranslucentPane {

    private static final long serialVersionUID = 1L;

    private final DtvTranslucentMessagePanel msgPanel;

    private final JLabel msgLabel;

    /**
     * Font configuration service
     */
    private final FontConfigHelper _fontConfigHelper;

    /**
     * Creates the pane using the given font configuration.
     */
    public DtvTranslucentMessagePane(final FontConfigHelper argFontConfigHelper) {
        // A backdrop alpha of 0.3 is passed to DtvTranslucentPane, which fills the whole pane with
        // the dialog colour at that opacity.
        super(0.3f);
        msgLabel = new JLabel("");
        msgPanel = new DtvTranslucentMessagePanel();
        // -1.0 fills the remaining space
        TableLayout tl = new TableLayout(new double[][] {{0.20, -1.0, 0.20}, {0.45, -1.0, 0.45}});
        // For a 1000 by 800 pane, the middle cell is 600 by 80 pixels: 60% of the width and 10% of
        // the height.
        setLayout(tl);
        
        _fontConfigHelper = argFontConfigHelper;
        
        msgLabel.setText(TranslationHelper.tr("_pleaseWait"));
        msgLabel.setForeground(Colors.WHITE);
        // The font helper must be non-null, because it is dereferenced here during construction.
        msgLabel.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_LARGER));
        msgPanel.setLayout(new TableLayout(new double[][] {{0.01, -1.0, 0.01},
                                                           {0.01, -1.0, 0.01}}));
        msgPanel.setBackground(Colors.TRANSLUCENT_PANE_BLUE);
        
        msgPanel.add(msgLabel, "1,1,c,c");
        add(msgPanel, "1,1");
        // Screen readers get the same translated text that the label shows.
        getAccessibleContext().setAccessibleName(TranslationHelper.tr("_pleaseWait"));
    }
}
