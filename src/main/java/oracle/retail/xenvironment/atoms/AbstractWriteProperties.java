/*
 * Subclasses supply a Properties set and a target file; runAtomImpl copies every string-valued
 * name and value into a PropertyFileUpdater opened on that file and reports the names in a success
 * result.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.PropertyFileUpdater;

/**
 * Writes the properties a subclass builds into the file it names, keeping the file's other properties.
 */
public abstract class AbstractWriteProperties
    extends Atom {

  protected abstract Properties buildProperties();

  protected abstract File getFile()
      throws IOException;

  @Override
  protected ActionResult runAtomImpl()
      throws IOException {
    Properties props = buildProperties();
    // The updater is closed by try-with-resources before the result is built, and the two-argument
    // lambda passed to it does nothing.
    try (PropertyFileUpdater up = new PropertyFileUpdater(getFile(), (k, v) -> {})) {
      for (String name : props.stringPropertyNames()) {
        up.setProperty(name, props.getProperty(name));
      }
    }
    return ActionResult.success("Wrote " + props.stringPropertyNames() + " to " + getFile() + ".");
  }
}
