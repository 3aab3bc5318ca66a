package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.PropertyFileUpdater;

/**
 * Abstract implementation of an {@code Atom} that copies the value of Java system properties to a given special
 * properties file.
 *
 */
public abstract class AbstractCopySystemProperties
    extends Atom {

  /** The list of Java system properties to copy to the properties file. */
  public static final String PROPERTIES = "properties";

  /**
   * Keys listed here are written with an empty value instead of a system property value.
   */
  private static final String PROPERTIES_TO_EMPTY = "properties_to_empty";

  /**
   * Template method to get the properties {@code File} to write to, implemented by concrete classes.
   * 
   * @return the {@code File} which should contain the properties
   * @throws IOException if an I/O error occurs
   */
  protected abstract File getFile()
      throws IOException;

  @Override
  protected ActionResult runAtomImpl()
      throws IOException {
    final AtomicInteger count = new AtomicInteger();

    // The updater is closed when the block exits, also when a write throws.
    try (PropertyFileUpdater up = new PropertyFileUpdater(getFile(), (k, v) -> count.incrementAndGet())) {
      for (String name : getProperties()) {
        // System.getProperty returns null for a property not set in this JVM, and that null is
        // passed on as is.
        up.setProperty(name, System.getProperty(name));
      }

      // Emptying runs after copying, so a name in both lists ends up empty.
      for (String propToEmpty : getPropertiesToEmpty()) {
        up.setProperty(propToEmpty, "");
      }
    }

    return ActionResult.success("Copied " + Arrays.asList(getProperties()) + " properties to " + getFile()
                                + " and removed " + Arrays.asList(getPropertiesToEmpty()) + ".");
  }

  @Override
  protected void validateConfigs() {
    assertOneSet(PROPERTIES, PROPERTIES_TO_EMPTY);
  }

  private String[] getProperties() {
    return config().array(PROPERTIES);
  }
  
  private String[] getPropertiesToEmpty() {
    return config().array(PROPERTIES_TO_EMPTY);
  }
}
