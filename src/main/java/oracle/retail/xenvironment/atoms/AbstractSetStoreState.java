package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.state.SystemState.StoreState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract implementation of an {@code Atom} that performs set store state
 *
 */
public abstract class AbstractSetStoreState
    extends AbstractRollingCloseAwareAtom {

  private static final Logger LOG = LogManager.getLogger();

  /**
   * The store state to set
   */
  public static final String STORE_STATE = "store_state";

  @Inject
  private SystemState _systemState;

  /**
   * Perform the actual work of setting the state
   *
   * @return the StoreState that was set
   */
  protected StoreState setStoreState() {
    StoreState storeStateToSet = getStoreState();

    // Only STORE_CLOSING is replaced; any other state is set as configured, even during a rolling
    // close.
    if (isRollingClose() && storeStateToSet == StoreState.STORE_CLOSING) {
      /*
       * During a rolling close, the store stays open instead of moving to the closing state.
       */
      LOG.info("Rolling close is active, store state will be reset to open.");
      storeStateToSet = StoreState.STORE_OPEN;
    }

    LOG.info("Setting store state to [{}]", storeStateToSet);
    _systemState.setCurrentStoreState(storeStateToSet);
    // Returns the state read back from SystemState, not storeStateToSet.
    return _systemState.getCurrentStoreState();
  }

  private StoreState getStoreState() {
    // valueOf needs the exact constant name, case included; an unknown name throws
    // IllegalArgumentException.
    return StoreState.valueOf(config().get(STORE_STATE));
  }
}
