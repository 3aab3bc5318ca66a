/*
 * Base glass pane that fills its whole area with the dialog background colour at a per-instance
 * opacity; subclasses choose the alpha and add content on top. Being non-opaque lets Swing paint
 * whatever lies beneath first, so the fill blends over it.
 */
package oracle.retail.xenvironment.ui.glasspane;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;

import oracle.retail.xenvironment.ui.Colors;

/**
 * A translucent pane that covers its area with the dialog background color.
 */
public class DtvTranslucentPane extends JComponent implements Accessible {

    private static final long serialVersionUID = 1L;
    /**
     * Reused on every paint, with only width and height updated. x and y stay at 0, so the fill
     * starts at the component's origin.
     */
    private final Rectangle rect_ = new Rectangle();
    /**
     * Every constructor call replaces this initial value with its argument.
     */
    private float alpha = .30f;

    public DtvTranslucentPane(float argAlpha) {
        this.alpha = argAlpha;
        setOpaque(false);
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // Created lazily on first request and cached in JComponent's accessibleContext field.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleDtvTranslucentPane();
        }
        return accessibleContext;
    }

    @Override // JComponent
    public void paintComponent(Graphics g) {
        // Contexts that are not Graphics2D get no painting at all.
        if (g instanceof Graphics2D) {
            Graphics2D g2D = (Graphics2D) g.create();
            try {
                rect_.width = getWidth();
                rect_.height = getHeight();
                g2D.setPaint(Colors.DIALOG_BGCOLOR);
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                g2D.fill(rect_);
            } finally {
                // Disposed in finally so the copied context is released even if filling throws.
                g2D.dispose();
            }
        }
    }

    protected class AccessibleDtvTranslucentPane extends AccessibleJComponent {

        private static final long serialVersionUID = -403708396888915270L;

        protected AccessibleDtvTranslucentPane() {
            super();
        }

    }
}
