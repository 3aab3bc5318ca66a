/*
 * Bypasses when the inherited rolling-close flag is true and succeeds when it is false; no
 * configuration is needed.
 */
package oracle.retail.xenvironment.atoms;

import oracle.retail.xenvironment.action.ActionResult;

public class BypassIfIsRollingClose extends AbstractRollingCloseAwareAtom {

  @Override
  protected ActionResult runAtomImpl() {
    if (isRollingClose()) {
      return ActionResult.bypass("IsRollingClose property is true");
    }

    return ActionResult.success("IsRollingClose property is false");
  }

  @Override
  protected void validateConfigs() {
  }
}
