/*
 * Continues when the marker file checked by the parent exists and bypasses when it does not,
 * naming the file in both messages.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class BypassIfFileDoesNotExist extends AbstractCheckMarker {

  @Override
  protected ActionResult exists() {
    return ActionResult.success(getMarkerFile() + " was found, continuing.");
  }

  @Override
  protected ActionResult notExists() {
    return ActionResult.bypass(getMarkerFile() + " not found, bypassing.");
  }
}
