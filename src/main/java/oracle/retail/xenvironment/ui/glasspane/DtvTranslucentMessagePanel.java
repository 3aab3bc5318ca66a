/*
 * Paints a rounded panel as a vertical gradient from dark to light at 80% opacity, then draws a
 * 10-pixel-radius outline in the contour colour. All of this happens on a copy of the graphics
 * context, so the caller's settings stay unchanged.
 */
package oracle.retail.xenvironment.ui.glasspane;

import java.awt.AlphaComposite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

import oracle.retail.xenvironment.ui.Colors;

/**
 * An alternative rounded JPanel with translucency effects
 */
public class DtvTranslucentMessagePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public DtvTranslucentMessagePanel() {
        setBackground(Colors.TRANSLUCENT_PANE_BLUE);
    }

    /** {@inheritDoc} */
    @Override
    public void paintComponent(Graphics g) {
        // Works on a copy so that the antialiasing and composite set below do not leak into other
        // painting; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Because w and h are read from getWidth() and getHeight(), every (w - getWidth()) / 2
        // offset below is zero, so the shape covers the whole panel from its origin. (h +
        // getHeight()) / 2 is the full height, so the gradient runs from the top edge to the
        // bottom edge.
        int w = getWidth();
        int h = getHeight();

        // Paint the inner panel
        Shape innerContour = new RoundRectangle2D.Double(((double) (w - getWidth())) / 2, ((double) (h - getHeight())) / 2,
                                                         getWidth(), getHeight(), 10D, 10D);
        g2d.setPaint(new GradientPaint((w - getWidth()) / 2f, (h - getHeight()) / 2f, Colors.DARK_GRADIENT_START,
                                       (w - getWidth()) / 2f, (h + getHeight()) / 2f, Colors.LIGHT_GRADIENT_END));
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        g2d.fill(innerContour);

        // Paint the border
        g2d.setColor(Colors.CONTOUR);
        // The outline is drawn after the fill with the same composite, so it is also 80% opaque.
        g2d.draw(innerContour);
        g2d.dispose();
    }

}
