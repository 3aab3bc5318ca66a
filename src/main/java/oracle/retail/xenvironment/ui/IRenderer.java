package oracle.retail.xenvironment.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The Interface IRenderer.
 */
public interface IRenderer {

    /**
     * The Constant NULL_RENDERER.
     */
    public static final IRenderer NULL_RENDERER = (g, c, data, x, y, w, h, canvasSize) -> {
        /* no op */
    };

    /**
     * Paint.
     *
     * @param argGraphics the arg graphics
     * @param argComponent the arg component
     * @param argData the arg data
     * @param argX the arg x
     * @param argY the arg y
     * @param argWidth the arg width
     * @param argHeight the arg height
     * @param argPreferredSize the arg preferred size
     */
    void paint(final Graphics argGraphics,
               final Component argComponent,
               final RendererData argData,
               final int argX,
               final int argY,
               final int argWidth,
               final int argHeight,
               final Dimension argPreferredSize);

}
