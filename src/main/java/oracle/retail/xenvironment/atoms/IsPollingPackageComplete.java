/*
 * Turns the two AbstractCheckMarker hooks into results: exists() gives an error saying polling
 * package creation is still running, and notExists() gives success.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class IsPollingPackageComplete extends AbstractCheckMarker {

    /**
     * @see AbstractCheckMarker#exists()
     */
    @Override
    protected ActionResult exists() {
        return ActionResult.error("polling package creation in process...");
    }

    /**
     * @see AbstractCheckMarker#notExists()
     */
    @Override
    protected ActionResult notExists() {
        return ActionResult.success("polling package creation complete...");
    }
}
