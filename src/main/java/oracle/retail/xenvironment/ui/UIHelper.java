package oracle.retail.xenvironment.ui;

import dtv.util.LoggingRunnableWrapper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;
import javax.swing.SwingUtilities;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for UI functions
 *
 */
public final class UIHelper {
    //Static Field(s)
    private static final Logger LOG = LogManager.getLogger(UIHelper.class);

    /**
     * Read once when the class loads, so a later resolution change is never seen; in a headless
     * environment Toolkit throws here and the class fails to initialize.
     */
    private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();


    // Dependencies
    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Invokes the runnable on the Event Dispatch Thread (EDT)
     *
     * @param r
     *            Runnable
     */
    public static void invoke(Runnable r) {
        r = new LoggingRunnableWrapper(r, LOG);
        // On the EDT the runnable runs at once, synchronously; from any other thread it is queued
        // and this returns before it runs.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Invokes the runnable on the Event Dispatch Thread (EDT) and waits for it to complete.
     *
     * @param r
     *            Runnable
     */
    public static void invokeAndWait(Runnable r) {
        r = new LoggingRunnableWrapper(r, LOG);
        // SwingUtilities.invokeAndWait throws an Error when called from the EDT, so the runnable
        // is run directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InvocationTargetException | InterruptedException ex) {
                // Failures and interrupts are only logged; the caller returns normally and cannot
                // tell that the runnable did not complete.
                LOG.catching(ex);
            }
        }
    }

    /**
     * Gets the dimensions of the screen bounds of the graphics configuration that the given frame is on.
     *
     * @param argFrame
     *            The frame asking for the size
     *
     * @return dimension The dimensions of the screen bounds
     */
    protected static final Dimension getWindowFrameDimensions(Frame argFrame) {

        // Determine size
        final Rectangle scrnRect = argFrame.getGraphicsConfiguration().getBounds();

        LOG.debug("Screen Dims - Width: " + scrnRect.width + ", Height: " + scrnRect.height);
        return new Dimension(scrnRect.width, scrnRect.height);
    }

    /**
     * Creates a new instance of UIHelper
     */

    private UIHelper() {
    }

    /**
     * Get the Screen dimension as a string like: 1280x1024.
     *
     * @return the Screen dimension
     */
    @SuppressWarnings("boxing")
    public String getScreenDimensionString() {
        Dimension screenSize = getScreenSize();
        return (int)screenSize.getWidth() + "x" + (int)screenSize.getHeight();
    }

    /**
     * Gets the desired location of the screen based on the configured frame style, compared to the actual dimension of the screen.
     *
     * @param argWindow
     *            The window to locate.
     */
    protected final Point getScreenDesiredLocation(Window argWindow) {
        // Initialize to 0,0
        int x = 0;
        int y = 0;

        // AUTO_RESOLUTION and any other style take the default branch and stay at 0,0.
        switch (_xenvConfig.getFrameStyle()) {
            case CENTERED:
                // Centers the configured frame on the physical screen, e.g. a 1920x1080 screen
                // with a 1280x1024 frame gives 320,28. A frame larger than the screen gives
                // negative offsets, which the check below does not reset.
                x = (SCREEN_SIZE.width - getScreenSize().width) / 2;
                y = (SCREEN_SIZE.height - getScreenSize().height) / 2;
                break;
            case POSITIONED:
                x = _xenvConfig.getFrameX();
                y = _xenvConfig.getFrameY();
                break;

            default:
                break;
        }

        Dimension dim = getScreenSize();

        // If res and start position is not correct reset it to 0,0
        if (x > (dim.width / 2) || y > (dim.height / 2)) {
            x = 0;
            y = 0;
        }

        return new Point(x, y);
    }

    /**
     * Gets the screen size: the actual screen size for auto resolution, otherwise the configured frame width and height.
     *
     * @return Dimension of the screen size.
     */
    protected final Dimension getScreenSize() {
        Dimension dim;

        if (_xenvConfig.getFrameStyle() == ScreenLocationStyle.AUTO_RESOLUTION) {
            dim = SCREEN_SIZE;
        } else {
            dim = new Dimension(_xenvConfig.getFrameWidth(), _xenvConfig.getFrameHeight());
        }
        LOG.debug("Screen Resolution is: {}", dim);
        return dim;
    }
}
