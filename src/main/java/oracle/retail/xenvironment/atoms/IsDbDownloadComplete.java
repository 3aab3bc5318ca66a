/*
 * Turns the two AbstractCheckMarker hooks into results: exists() gives an error saying the
 * database download is still running, and notExists() gives success.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class IsDbDownloadComplete extends AbstractCheckMarker {

    /**
     * @see AbstractCheckMarker#exists()
     */
    @Override
    protected ActionResult exists() {
        return ActionResult.error("database download in process...");
    }

    /**
     * @see AbstractCheckMarker#notExists()
     */
    @Override
    protected ActionResult notExists() {
        return ActionResult.success("database download complete...");
    }
}
