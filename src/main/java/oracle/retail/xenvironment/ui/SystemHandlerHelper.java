/*
 * Runs named system requests: one brings the main frame to the front, the other saves a screenshot
 * to the file name from the configuration. On Linux with a GNOME desktop, the capture is left to
 * the external gnome-screenshot tool. Otherwise an AWT Robot captures the screen and the image is
 * written as JPEG through the first ImageIO writer found. Failures are logged rather than thrown,
 * and the helper offers only static methods.
 */
package oracle.retail.xenvironment.ui;

import com.sun.jna.Platform;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Consumer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class SystemHandlerHelper.
 *
*/
public final class SystemHandlerHelper {

    /**
     * Requests are compared to these names ignoring case, so "printscreen" matches PRINT_SCREEN.
     */
    public static final String BRING_TO_FRONT = "BringToFront";
    public static final String PRINT_SCREEN = "PrintScreen";

    private static final Logger LOG = LogManager.getLogger();

    /**
     * Handle system requests
     * 
     * @param argRequest System request name
     */
    public final static void handleSystemRequest(final XenvConfig argXenvConfig,
                                                 final String argRequest) {
        // argRequest must not be null, since equalsIgnoreCase is called on it. A name matching
        // neither constant is ignored.
        if (argRequest.equalsIgnoreCase(BRING_TO_FRONT)) {
            XenvFrame.forceToFront();
        } else if (argRequest.equalsIgnoreCase(PRINT_SCREEN)) {
            PrintScreen.doPrintScreen(argXenvConfig.getPrintScreenFileName());
        }
    }

    /**
     * Instantiates a new system handler helper.
     */
    private SystemHandlerHelper() {
        super();
        // Do nothing
    }

    /**
     * The Class MyImageWriteParam.
     */
    private static class MyImageWriteParam extends JPEGImageWriteParam {
        /**
         * Holds the value produced by setCompressionQuality, not the value passed in.
         */
        private float _compressionQuality = 0.0f;

        /**
         * Instantiates a new my image write param.
         */
        private MyImageWriteParam() {
            // JPEGImageWriteParam requires a Locale, and the default one is used.
            super(Locale.getDefault());
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.imageio.ImageWriteParam#getCompressionQuality()
         */
        @Override
        public float getCompressionQuality() {
            return _compressionQuality;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.imageio.ImageWriteParam#setCompressionQuality(float)
         */
        @Override
        public void setCompressionQuality(float quality) {
            // Input outside 0.0 to 1.0 is rejected before anything is stored.
            if (quality < 0.0F || quality > 1.0F) {
                throw new IllegalArgumentException("Quality out-of-bounds!");
            }
            // The input is inverted and scaled by 256: 0.0 is stored as 256, 0.5 as 128 and 1.0 as
            // 0.
            _compressionQuality = 256 - (quality * 256);
        }
    }

    /**
     * The Class PrintScreen captures the screen and outputs it to a file.
     */
    private final static class PrintScreen {

        private final static String IMAGE_WRITER_FORMAT_NAME = "jpg";

        private final static void doAwtScreenCapture(String argPrintScreenFileName) {
            Robot robot;

            try {
                // AWTException means the platform does not allow a Robot. It is logged and no file
                // is written.
                robot = new Robot();
            } catch (AWTException e1) {
                LOG.catching(e1);
                return;
            }

            // Toolkit gives the primary screen size, so the capture is that rectangle taken from
            // the origin.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            BufferedImage img = robot.createScreenCapture(new Rectangle(0, 0, screenSize.width, screenSize.height));

            try {
                ImageWriter writer = PrintScreen.getJpegImageWriter();
                // Without a JPEG writer, the method returns before any file is opened.
                if (writer == null) {
                    return;
                }
                LOG.info("Printscreen Path: " + argPrintScreenFileName);
                // Try-with-resources closes the stream, and the inner finally disposes of the
                // writer even when the write throws.
                try (ImageOutputStream ios = ImageIO.createImageOutputStream(new File(argPrintScreenFileName));) {
                    writer.setOutput(ios);
                    ImageWriteParam iwparam = new MyImageWriteParam();
                    // Explicit mode makes the writer use the quality from this param instead of
                    // its own default.
                    iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    // By the override above, 0.0 is stored as 256.
                    iwparam.setCompressionQuality(0.0F);
                    // Null stream metadata, plus an IIOImage with no thumbnails or metadata,
                    // leaves those choices to the writer.
                    writer.write(null, new IIOImage(img, null, null), iwparam);
                    ios.flush();
                } finally {
                    writer.dispose();
                }
            } catch (IOException e2) {
                LOG.error("Env Printscreen unable to write file", e2);
            }
        }

        private static final void doGnomeScreenshot(String argPrintScreenFileName) {
            try {
                // Pass the file name as a single argument so paths with spaces stay intact.
                Runtime.getRuntime().exec(new String[] {"gnome-screenshot", "-f", String.valueOf(argPrintScreenFileName)});
            } catch (IOException ex) {
                LOG.catching(ex);
            }
        }

        /**
         * Picks the GNOME path or the AWT path on each call, so a change of environment takes
         * effect on the next request.
         */
        private final static void doPrintScreen(String argPrintScreenFileName) {
            (PrintScreen.useGnomeScreenshot() ? (Consumer<String>) PrintScreen::doGnomeScreenshot
                    : (Consumer<String>) PrintScreen::doAwtScreenCapture).accept(argPrintScreenFileName);
        }

        private static ImageWriter getJpegImageWriter() {
            Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName(IMAGE_WRITER_FORMAT_NAME);

            if (iter.hasNext()) {
                // Only the first registered JPEG writer is used.
                return iter.next();
            }

            // No writer available...
            LOG.error("No jpg image writer available!");
            return null;
        }

        private static boolean useGnomeScreenshot() {
            // An unset XDG_CURRENT_DESKTOP reads as null, which equalsIgnoreCase treats as no
            // match, so the AWT path is taken.
            return Platform.isLinux()
            && "GNOME".equalsIgnoreCase(System.getenv("XDG_CURRENT_DESKTOP"));
        }
    }
}
