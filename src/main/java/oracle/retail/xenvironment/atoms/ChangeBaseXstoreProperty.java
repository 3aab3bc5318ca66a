/*
 * Sets one configured property to a configured value in a configured property file through
 * PropertyFileUpdater, then reports success.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.PropertyFileUpdater;
import oracle.retail.xenvironment.util.XenvFileUtils;

public class ChangeBaseXstoreProperty extends Atom {

  public static final String FILE = "file";
  public static final String PROPERTY = "property";
  public static final String VALUE = "value";

  @Override
  protected ActionResult runAtomImpl() throws IOException {

    AtomicInteger count = new AtomicInteger();
    // Try-with-resources closes the updater after setProperty, and also when setProperty throws.
    try (PropertyFileUpdater up = new PropertyFileUpdater(getFile(),
        (k, v) -> count.incrementAndGet())) {
      up.setProperty(getProperty(), getValue());
    }

    return ActionResult.success("Copied environment.role to installx.role in " + getFile()
        .getName());
  }

  @Override
  protected void validateConfigs() {
    assertSet(FILE);
    assertSet(PROPERTY);
    assertSet(VALUE);
  }

  /**
   * The configured path is turned into a canonical file before the updater opens it.
   */
  private File getFile() {
    return XenvFileUtils.toCanonicalFile(config().get(FILE));
  }

  private String getProperty() {
    return config().get(PROPERTY);
  }

  private String getValue() {
    return config().get(VALUE);
  }
}
