/*
 * Moves one file, named relative to the configured www root, into an "archive" directory beside
 * it. If the path is missing or is not a regular file, an error result is returned instead.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveDownloadedFile extends Atom {

  private static final Logger LOG = LogManager.getLogger();

  public static final String FILE_TO_ARCHIVE = "file_to_archive";

  @Inject
  private XenvConfig _xenvConfig;

  @Override
  protected ActionResult runAtomImpl() throws IOException {
    // For example, a www root of /srv/www and a file_to_archive of pkg/a.zip give
    // /srv/www/pkg/a.zip, which is moved into /srv/www/pkg/archive.
    File fullFilePath = new File(getWwwRoot(),
        getFileToArchive());

    File archiveDirectory = new File(fullFilePath.getParent(),
        "archive");

    LOG.info(() -> "Moving " + fullFilePath.getAbsolutePath() + " to "
        + archiveDirectory.getAbsolutePath());

    if (fullFilePath.exists() && fullFilePath.isFile()) {
      // The true argument creates the archive directory if it is missing.
      FileUtils.moveFileToDirectory(fullFilePath,
          archiveDirectory,
          true);
    } else {
      return ActionResult.error("File not found or is not a file: "
          + fullFilePath.getAbsolutePath());
    }

    return ActionResult.success("Successfully archived " + getFileToArchive());
  }

  @Override
  protected void validateConfigs() {
    assertSet(FILE_TO_ARCHIVE);
  }

  private String getFileToArchive() {
    return config().get(FILE_TO_ARCHIVE);
  }

  private File getWwwRoot() {
    return _xenvConfig.getWwwRootDirectory();
  }
}
