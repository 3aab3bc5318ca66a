/*
 * Applies the configured store state through the inherited setStoreState and reports the state
 * that call returns.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.state.SystemState;

/**
 * Sets the current store state.
 *
 */
public class SetCurrentStoreState extends AbstractSetStoreState {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {
        SystemState.StoreState newState = setStoreState();
        return ActionResult.success("Updated store state to: " + newState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // store_state is the only setting this atom requires before it runs.
        assertSet("store_state");
    }
}
