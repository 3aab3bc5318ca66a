package oracle.retail.xenvironment.ui.infostatus;

import java.awt.Component;
import java.awt.Font;

import javax.inject.Inject;
import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;

/**
 * {@link AbstractProcessViewController} -- The Root element for component view controllers.
 *
 */
abstract class AbstractProcessViewController {

    /**
     * The vertical bar is always shown. The horizontal bar appears only when the content is wider
     * than the view.
     */
    private final JScrollPane _scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    @Inject
    private FontConfigHelper _fontConfigHelper;

    /**
     * Returns the process list font.
     *
     * @return the process list font.
     */
    protected Font getFont() {
        // The font is looked up on every call. It needs the injected helper to be present.
        return _fontConfigHelper.getFont(FontNameTypes.XENV_PROC_LIST);
    }

    /**
     * Indicates whether the {@link #_scrollPane} is positioned anywhere but the bottom.
     * 
     * @return true if the view is NOT scrolled to the bottom.
     */
    protected boolean isScrolledFromBottom() {
        JScrollBar verticalScrollBar = _scrollPane.getVerticalScrollBar();
        BoundedRangeModel model = verticalScrollBar.getModel();
        // This is at the bottom when value + extent equals the maximum. With maximum 500 and
        // extent 100, value 400 gives 500, which counts as the bottom. Value 350 gives 450, which
        // does not. Content shorter than the view has value 0 and extent equal to the maximum, so
        // it counts as the bottom.
        int selectionBottom = model.getValue() + model.getExtent();
        int maximum = model.getMaximum();
        return maximum != selectionBottom;
    }

    /**
     * Creates a {@link JLabel} using the process list font.
     * 
     * @param text - the label text.
     * @return a {@link JLabel} with the given text.
     */
    protected JLabel newLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(getFont());
        return label;
    }

    /**
     * @return {@link #_scrollPane} to outer controllers.
     */
    final Component getComponent() {
        return _scrollPane;
    }

    /**
     * Set the {@link #_scrollPane} view.
     *
     * @param argComponent - the view to set.
     */
    final void setViewportView(Component argComponent) {
        // A new scroll bar UI is installed on each call, replacing the previous one.
        _scrollPane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        _scrollPane.setViewportView(argComponent);
    }

    /**
     * Updates the view as determined by the key and label of the {@link ProcessStepData} argument.
     *
     * @param argProcessStepData - a {@link ProcessStepData} instance detailing what to add and/or update.
     */
    abstract void updateProcessSteps(ProcessStepData argProcessStepData);
}
