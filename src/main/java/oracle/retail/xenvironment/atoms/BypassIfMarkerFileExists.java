/*
 * The inverse of the does-not-exist check: bypasses when the marker file exists and continues when
 * it is absent.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class BypassIfMarkerFileExists extends AbstractCheckMarker {

  @Override
  protected ActionResult exists() {
    return ActionResult.bypass("Marker file was found, bypassing.");
  }

  @Override
  protected ActionResult notExists() {
    return ActionResult.success("Marker file not found, continuing.");
  }

}
