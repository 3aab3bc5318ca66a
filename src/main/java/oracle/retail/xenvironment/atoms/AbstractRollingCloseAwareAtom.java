package oracle.retail.xenvironment.atoms;

/**
 * Abstract Atom implementation that knows about the rolling close property
 */
public abstract class AbstractRollingCloseAwareAtom extends Atom {

  /**
   * Subclasses check this flag to change their behaviour during a rolling close.
   */
  protected boolean isRollingClose() {
    return config().bool("isRollingClose");
  }
}
