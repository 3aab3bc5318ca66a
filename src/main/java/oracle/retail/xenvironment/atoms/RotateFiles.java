package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rotates the files in a given path that match the configured filter, keeping BACKUP_COUNT backups.
 */
public class RotateFiles extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    /** Backup quantity param key */
    public static final String BACKUP_COUNT = "backup_count";

    /** Filter param key */
    public static final String FILTER = "filter";

    /** Filter flags param key */
    public static final String FILTERFLAGS =  "filterflags";

    /** Path param key */
    public static final String PATH = "path";

    /** Create if missing param key. */
    public static final String CREATE_IF_MISSING = "create_if_missing";

    /** {@inheritDoc} */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // The path names a directory: it may be created with createDirectories, and the files
        // inside it that match the filter are listed and rotated.
        Path filePath = getFilePath();

        // Create directory if necessary.
        if (createIfMissing() && !Files.exists(filePath)) {
            LOG.info(() -> "Creating " + filePath);
            // This also creates any missing parent directories. An IOException here propagates
            // instead of becoming an error result.
            Files.createDirectories(filePath);
        }

        // Error if file doesnt exist
        if (!Files.exists(filePath)) {
            // When create_if_missing is off, a missing directory ends the run here and nothing is
            // rotated.
            return ActionResult.error("Path not found: " + filePath);
        }

        // Rotate files
        for (File currentFile : FileUtils.getFileList(filePath.toFile(), getFileFilter(), getRegexFlags())) {
            // Each matching file is rotated separately, keeping backup_count backups for that
            // file.
            XenvFileUtils.rotateFiles(currentFile, getBackupCount());
        }

        return ActionResult.success("Rotated files.");
    }

    /** {@inheritDoc} */
    @Override
    protected void validateConfigs() {
        // create_if_missing and filterflags are optional, while these three keys must be set.
        assertSet(PATH);
        assertSet(FILTER);
        assertSet(BACKUP_COUNT);
    }

    private boolean createIfMissing() {
        return config().bool(CREATE_IF_MISSING);
    }

    private int getBackupCount() {
        return config().integer(BACKUP_COUNT);
    }

    private String getFileFilter() {
        return config().get(FILTER);
    }

    private Path getFilePath() {
        return Paths.get(config().get(PATH));
    }

    private int getRegexFlags() {
        return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
    }
}
