package oracle.retail.xenvironment.ui.plaf.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

import oracle.retail.xenvironment.ui.component.EnvFooterColorLabel;

/**
 * Environment footer label UI.
 */
public class EnvFooterColorLabelUI extends BasicLabelUI {

    /** The paint icon rectangle. */
    private static final Rectangle paintIconRect = new Rectangle();

    /** The paint text rectangle. */
    private static final Rectangle paintTextRect = new Rectangle();

    /** The paint view rectangle. */
    private static final Rectangle paintViewRect = new Rectangle();

    /** Footer color label UI instance. */
    private static final EnvFooterColorLabelUI envFooterColorLabelUI = new EnvFooterColorLabelUI();

    /**
     * Create the UI instance.
     * 
     * @param component the footer label component
     * @return the shared footer label UI
     */
    public static ComponentUI createUI(JComponent component) {
        // The same instance serves every label, so nothing belonging to one label may be kept
        // between paint calls.
        return envFooterColorLabelUI;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void installUI(JComponent component) {

        super.installUI(component);
        // The label is non-opaque so Swing does not fill it with the background colour. The
        // gradient in paint covers it instead.
        component.setOpaque(false);
    }

    /**
     * Paint the gradient background, the icon, and text on the component.
     * 
     * @see javax.swing.plaf.basic.BasicLabelUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    @Override
    public void paint(Graphics g, JComponent c) {

        Graphics2D g2D = (Graphics2D)g;
        // This UI only works on EnvFooterColorLabel. Any other component throws ClassCastException
        // here.
        EnvFooterColorLabel label = (EnvFooterColorLabel)c;
        String text = label.getText();
        Color textColor = label.getForeground();
        Icon icon = label.getIcon();
        Font f = label.getFont();

        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // Paint the component background gradient.
        paintBackground(g, label);

        // The gradient is still painted when there is neither icon nor text.
        if ((icon == null) && (text == null)) {
            return;
        }

        g.setColor(textColor);

        final Insets insets = c.getInsets();
        paintViewRect.x = insets.left;
        paintViewRect.y = insets.top;
        // The view is the area inside the insets. For example, width 200 with left and right
        // insets of 5 gives 190.
        paintViewRect.width = c.getWidth() - (insets.left + insets.right);
        paintViewRect.height = c.getHeight() - (insets.top + insets.bottom);

        // The rectangles are static and shared, so they are cleared before layout to drop the
        // previous label's values.
        paintIconRect.x = paintIconRect.y = paintIconRect.width = paintIconRect.height = 0;
        paintTextRect.x = paintTextRect.y = paintTextRect.width = paintTextRect.height = 0;

        g.setFont(f);
        // The returned string is what gets drawn. It may be shortened to fit the text rectangle.
        text = layoutCL(label, g.getFontMetrics(), text, icon, paintViewRect, paintIconRect, paintTextRect);

        // Paint the icon image that's contained in the ImageIcon.
        paintIcon(g, label);

        // Paint the string text for the label.
        paintText(g, text, paintTextRect);
    }

    /**
     * Draw a gradient background from the 'Start' position to the 'End' position so that it fills the component.
     * 
     * @param g - Graphics
     * @param label - The label.
     */
    private void paintBackground(Graphics g, EnvFooterColorLabel label) {

        Dimension size = label.getSize();
        int height = size.height;
        int width = size.width;

        final Graphics2D g2D = (Graphics2D)g;
        // A vertical gradient: x stays 0, going from the start colour at the top to the end colour
        // at the bottom.
        GradientPaint gp = new GradientPaint(0.0F, 0.0F, label.getStart(), 0.0F, height, label.getEnd());
        g2D.setPaint(gp);
        g2D.fillRect(0, 0, width, height);
    }

    /**
     * Paint the icon of the footer label, scaled to the label height at its right edge.
     * 
     * @param g
     * @param label
     *            EnvFooterColorLabel label
     */
    private void paintIcon(Graphics g, EnvFooterColorLabel label) {

        Icon icon = label.getIcon();

        // If an icon was set, then paint the image.
        if (icon != null) {
            final int h = label.getHeight();
            final int w = label.getWidth();

            // For example, with height 30: size 21, top (30-21)/2 = 4, left = width-21-4. The
            // right margin then equals the top margin.
            final int imageHeight = (int)(h * 0.7);
            final int imageTop = (h - imageHeight) / 2;
            final int imageLeft = w - imageHeight - imageTop;

            // The icon must be an ImageIcon, or this throws ClassCastException. Its position comes
            // from here, not from paintIconRect.
            final Image img = ((ImageIcon)icon).getImage();
            g.drawImage(img, imageLeft, imageTop, imageHeight, imageHeight, null);
        }
    }

    /**
     * Paint out the string text for the JLabel.
     * 
     * @param g
     * @param text - the String representation of the text to paint out.
     * @param textBounds
     *            Rectangle object that specifies the location where the text should be painted out.
     */
    private void paintText(Graphics g, String text, Rectangle textBounds) {

        if (text != null) {
            FontMetrics fm = g.getFontMetrics();
            // The baseline is the top of the text rectangle plus the font ascent, raised by one
            // pixel.
            g.drawString(text, textBounds.x, (textBounds.y + fm.getAscent() - 1));
        }
    }
}
