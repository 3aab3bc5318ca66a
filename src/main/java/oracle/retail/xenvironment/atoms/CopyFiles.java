/*
 * Copies each file that the inherited file processor selects into a destination directory under
 * the same name. shouldProcess adds one check to the parent's: with overwrite turned off, a file
 * whose target already exists is skipped.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to copy a group of files from one directory to another.
 */
public class CopyFiles extends AbstractFileProcessor {

    public static final String OVERWRITE = "overwrite";

    private static final Logger LOG = LogManager.getLogger();

    protected File getDestinationFile(File argDestinationDir, File argFile) {
        return new File(argDestinationDir, argFile.getName());
    }

    protected boolean getOverwrite() {
        // Overwrite defaults to true when the setting is not configured.
        return config().bool(OVERWRITE, () -> true);
    }

    @Override
    protected String getProcessName() {
        return "copy";
    }

    @Override
    protected void processFile(File argDestinationDir, File argFile) throws IOException {
        // REPLACE_EXISTING replaces an existing target; an existing target is kept only when
        // shouldProcess has already filtered the file out.
        Files.copy(argFile.toPath(), getDestinationFile(argDestinationDir, argFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    protected boolean shouldProcess(File argDestinationDir, File argFile) {
        // The parent's selection rules run first, and the overwrite check applies only to files
        // they accept.
        if (!super.shouldProcess(argDestinationDir, argFile)) {
            return false;
        }
        if (!getOverwrite()) {
            File destinationFile = getDestinationFile(argDestinationDir, argFile);
            if (destinationFile.exists()) {
                LOG.info(() -> destinationFile + " exists, skipping.");
                return false;
            }
        }
        return true;
    }

}
