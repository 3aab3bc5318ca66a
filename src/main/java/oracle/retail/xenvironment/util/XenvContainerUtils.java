/*
 * Detects the runtime environment by checking whether particular files exist on disk.
 */
package oracle.retail.xenvironment.util;

import java.io.File;

public final class XenvContainerUtils {

    private static final String CONTAINER_DETECT_FILE = "/.oracle-container";

    public static boolean isRunningInsideContainer() {
        return new File(CONTAINER_DETECT_FILE).exists();
    }

    public static boolean isXservicesContainer() {
        File xservicesPropertiesFile = XenvFileUtils.getXservicesContainerFile();
        // A null file location yields false with no disk check; otherwise the answer is whether
        // that file exists.
        if (xservicesPropertiesFile != null) {
            return xservicesPropertiesFile.exists();
        }
        return false;
    }
}
