package oracle.retail.xenvironment.atoms.update;

import dtv.util.FileUtils;

import java.io.File;
import java.util.Arrays;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * This Atom will bypass actions under the following conditions:
 * 1. There are no files in the jre update directory
 * 2. There are no jar files in the prestart (main) update directory
 *
 * Essentially, if there is an update to apply, this will result in SUCCESS.
 *
 */

public class BypassIfNoPrestartUpdatesToApply extends Atom {

    private static final String PRESTART_UPDATE_DIRECTORY = "prestart_update_directory";
    private static final String JRE_UPDATE_DIRECTORY = "jre_update_directory";
    /**
     * Matches names ending in ".jar", case-sensitive, so a file named "X.JAR" is not counted as an
     * update.
     */
    private static final String JAR_REGEX = "^.*\\.jar$";

    @Override
    protected ActionResult runAtomImpl() {
        // The prestart directory is checked first and only .jar files count there, while any file
        // in the JRE directory counts. A directory that does not exist is treated as empty.
        if (getPrestartUpdateDirectory().exists()) {
            File[] fileList = FileUtils.getFileList(getPrestartUpdateDirectory(), JAR_REGEX, 0);
            if (fileList.length > 0) {
                return ActionResult.success("Found updates, Xenvironment will restart: " + Arrays.toString(fileList));
            }
        }
        if (getJreUpdateDirectory().exists()) {
            File[] fileList = FileUtils.getFileList(getJreUpdateDirectory(), ".*", 0);
            if (fileList.length > 0) {
                return ActionResult.success("Found updates, Xenvironment will restart: " + Arrays.toString(fileList));
            }
        }
        // BYPASS only when neither directory holds a matching file.
        return ActionResult.bypass("No JRE updates or Xenvironment upgrades found, Xenvironment will not restart.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(PRESTART_UPDATE_DIRECTORY);
        assertSet(JRE_UPDATE_DIRECTORY);
    }
    
    private File getJreUpdateDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(JRE_UPDATE_DIRECTORY));
    }

    private File getPrestartUpdateDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(PRESTART_UPDATE_DIRECTORY));
    }

}
