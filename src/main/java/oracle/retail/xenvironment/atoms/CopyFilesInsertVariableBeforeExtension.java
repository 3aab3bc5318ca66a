package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to copy files, inserting a newly-specified value before the extension of the file-name.
 */
public class CopyFilesInsertVariableBeforeExtension extends CopyFiles {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * The value to insert before the extension of the file-name.
     */
    public static final String VARIABLE = "variable";

    /**
     * After copying, delete the source file if it was last modified at least this many seconds ago.
     */
    public static final String MOVE_IF_OLDER_THAN = "move_if_older_than";

    @Override
    protected void processFile(File argDestinationDir, File argFile) throws IOException {
        String fileName = argFile.getName();
        String fileExtension = FilenameUtils.getExtension(fileName);
        String enhancedFileName;
        // Example with variable R2: sales.csv becomes sales.R2.csv, and README becomes README.R2.
        if (fileExtension.isEmpty()) {
            enhancedFileName = fileName + FilenameUtils.EXTENSION_SEPARATOR_STR + getVariable();
        } else {
            enhancedFileName = FilenameUtils.removeExtension(fileName) + FilenameUtils.EXTENSION_SEPARATOR_STR + getVariable() + FilenameUtils.EXTENSION_SEPARATOR_STR + fileExtension;
        }
        File target = new File(argDestinationDir, enhancedFileName);
        // The overwrite check of shouldProcess looks at the original name, so the renamed target is
        // checked here: with overwrite set to false an existing one is kept, else it is replaced.
        if (!getOverwrite() && target.exists()) {
            LOG.info(() -> target + " exists, skipping.");
            return;
        }
        LOG.info(() -> "Copying " + argFile.getAbsolutePath() + " to " + argDestinationDir.getAbsolutePath());
        Files.copy(argFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (getDeleteAfterProcessing()) {
            LOG.info(() -> "Copy successful, deleting file " + argFile.getAbsolutePath());
            FileUtils.forceDelete(argFile.getAbsoluteFile());
        }

        removeFileIfTooOld(argFile);
    }

    @Override
    protected void validateConfigs() {
        super.validateConfigs();
        // Delete-after-processing and delete-by-age may not both be set, so the age check never
        // runs on a file already deleted above.
        assertNotMoreThanOneSet("delete_after_processing", MOVE_IF_OLDER_THAN);
    }

    void removeFileIfTooOld(File file) {
        // A limit of zero or less disables deletion by age.
        if (getMoveIfOlderThanMillis() > 0) {
            long lastModifiedMillis = file.lastModified();
            long retentionCutoffMillis = System.currentTimeMillis() - getMoveIfOlderThanMillis();
            // lastModified gives epoch milliseconds, so the file goes when modified before now
            // minus the limit: with 3600 seconds, anything untouched for over an hour.
            if (lastModifiedMillis < retentionCutoffMillis) {

                String lastModifiedStr = LocalDateTime
                        .ofInstant(Instant.ofEpochMilli(lastModifiedMillis), ZoneId.systemDefault()).toString();

                String maximumAgeStr = LocalDateTime
                        .ofInstant(Instant.ofEpochMilli(retentionCutoffMillis), ZoneId.systemDefault()).toString();
                LOG.info("File [{}] was last modified on [{}] and is older than [{}], deleting.", file.getAbsolutePath(),
                        lastModifiedStr, maximumAgeStr);
                try {
                    FileUtils.forceDelete(file.getAbsoluteFile());
                } catch (Throwable ex) {
                    LOG.catching(Level.WARN, ex);
                }
            }
        }
    }

    private long getMoveIfOlderThanMillis() {
        // The setting is in seconds and is converted to milliseconds as a long.
        return TimeUnit.SECONDS.toMillis(config().integer(MOVE_IF_OLDER_THAN));
    }

    private String getVariable() {
        return config().get(VARIABLE);
    }

}
