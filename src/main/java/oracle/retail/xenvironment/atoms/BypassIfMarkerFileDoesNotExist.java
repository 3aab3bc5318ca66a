/*
 * Continues when the parent's marker file exists and bypasses when it is absent, with messages
 * that do not name the file.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class BypassIfMarkerFileDoesNotExist extends AbstractCheckMarker {

  @Override
  protected ActionResult exists() {
    return ActionResult.success("Marker File was found, continuing.");
  }

  @Override
  protected ActionResult notExists() {
    return ActionResult.bypass("Marker File not found, bypassing.");
  }
}
