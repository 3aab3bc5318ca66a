// Stand-in for the maker's class of this name, which cannot be had: registers the font files of a folder with AWT.
package dtv.pos.framework.ui.config;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Font set-up. */
public class FontConfig {
  private static final Logger LOG = LogManager.getLogger(FontConfig.class);

  /**
   * Registers every {@code .ttf} / {@code .otf} file of the folder (relative to the working directory)
   * so its family can be used by name. A missing folder is skipped.
   */
  public void registerFonts(String argDir) {
    File[] files = new File(argDir).listFiles((d, n) -> n.toLowerCase().matches(".*\\.(ttf|otf)"));
    if (files == null) {
      LOG.debug("No font folder {}", argDir);
      return;
    }
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    for (File file : files) {
      try {
        ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, file));
      }
      catch (IOException | FontFormatException ex) {
        LOG.warn("Unable to register font " + file, ex);
      }
    }
  }
}
