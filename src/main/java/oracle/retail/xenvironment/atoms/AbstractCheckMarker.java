package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Abstract implementation of an {@code Atom} that checks for the existence of a given file. If the file exists,
 * the {@link #exists} method is invoked, otherwise {@link #notExists} is invoked.
 *
 */
public abstract class AbstractCheckMarker
    extends Atom {

  /** The path of the marker file to check for in the config. */
  public static final String FILEPATH = "filepath";

  /**
   * Template method executed when a marker is detected, implemented by concrete classes.
   * 
   * @return the {@code ActionResult} of the check
   * @throws IOException if an I/O error occurs
   */
  protected abstract ActionResult exists()
      throws IOException;

  /**
   * Gets the {@code File} denoted by the {@code filepath} config value.
   * 
   * @return the {@code File} of the marker
   */
  protected File getMarkerFile() {
    return XenvFileUtils.toCanonicalFile(config().get(FILEPATH));
  }

  /**
   * Template method executed when a marker is not detected, implemented by concrete classes.
   * 
   * @return the {@code ActionResult} of the check
   */
  protected abstract ActionResult notExists();

  @Override
  protected ActionResult runAtomImpl()
      throws IOException {
    // Exactly one of exists or notExists runs per call, and its result is returned unchanged.
    File markerFile = getMarkerFile();
    // Only existence is tested, so a directory at the path also counts as a marker.
    if (markerFile.exists()) {
      return exists();
    } else {
      return notExists();
    }
  }

  @Override
  protected void validateConfigs() {
    // runAtomImpl needs filepath, so it must be set.
    assertSet(FILEPATH);
  }
}
