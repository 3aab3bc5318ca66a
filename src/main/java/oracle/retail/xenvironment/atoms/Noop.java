/*
 * An atom that needs no configuration and reports success without doing any work.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class Noop extends Atom {
    @Override
    protected void validateConfigs() {
        // nothing
    }

    @Override
    protected ActionResult runAtomImpl() {
        return ActionResult.success("Successfully did nothing.");
    }
}
