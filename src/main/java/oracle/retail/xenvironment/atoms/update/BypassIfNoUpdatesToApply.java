/*
 * Returns success as soon as any update category has at least one file in its staging area, naming
 * the first such category. It returns bypass when no category has any. The categories and their
 * file lists come from the injected update helper.
 */
package oracle.retail.xenvironment.atoms.update;

import java.io.File;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;

/**
 * Return BYPASS if there are no updates to apply.
 *
 */
public class BypassIfNoUpdatesToApply extends Atom {

    @Inject
    private UpdateHelper _updateHelper;

    @Override
    protected ActionResult runAtomImpl() {
        for (String category : _updateHelper.getCategories()) {
            File[] fileList = _updateHelper.getStagingFileList(category);
            // A null file list is treated the same as an empty one.
            if (fileList != null && fileList.length > 0) {
                return ActionResult.success("Found one or more updates that need to be applied (" + category + ")");
            }
        }
        return ActionResult.bypass("No categories contain updates to apply.");
    }

    @Override
    protected void validateConfigs() {
        // no required configs
    }

}
