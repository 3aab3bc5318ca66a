/*
 * Deletes the files in the configured directory whose names fully match a regex and whose
 * last-modified time is at least the configured number of days in the past. The directory is
 * created when missing, so a first run succeeds with nothing to delete. The first failed delete
 * ends the run with an error, and earlier deletions are kept.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Removes files greater than a certain age from a directory.
 */
public class RemoveOldFiles extends Atom {
  private static final Logger LOG = LogManager.getLogger();
  public static final String DAYS = "days";
  public static final String DIRECTORY = "directory";
  public static final String FILTER = "filter";

  @Override
  protected ActionResult runAtomImpl()
      throws IOException {
    // The pattern is tested with matches(), so it must cover the whole file name, and it is
    // case-sensitive unless the pattern itself says otherwise.
    Pattern pattern = Pattern.compile(getFileFilter());
    // The cutoff is counted back from the current time; for example, days=7 keeps files changed
    // within the last seven days and makes older ones eligible.
    Date oldestDate = DateUtils.addDays(new Date(), -getDays());
    AgeFileFilter fileFilter = new AgeFileFilter(oldestDate);

    if (!getDirectory().exists()) {
      LOG.info(() -> "Directory " + getDirectory().getAbsolutePath() + " does not exist - creating it.");
      // Creating the directory lets iterateFiles run, since it requires an existing directory.
      FileUtils.forceMkdir(getDirectory());
    }

    // A null directory filter means iterateFiles does not descend into subdirectories, so only
    // files directly inside the directory are considered.
    Iterator<File> filesToDelete = FileUtils.iterateFiles(getDirectory(), fileFilter, null);
    while (filesToDelete.hasNext()) {
      File fileToDelete = filesToDelete.next();
      if (pattern.matcher(fileToDelete.getName()).matches()) {
        try {
          LOG.info(() -> "Deleting old file: " + fileToDelete.getAbsolutePath());
          FileUtils.forceDelete(fileToDelete);
        } catch (IOException e) {
          return ActionResult.error("Unable to delete file " + fileToDelete.getAbsolutePath(), e);
        }
      }
    }
    return ActionResult.success("Removed old files.");
  }

  @Override
  protected void validateConfigs() {
    assertSet(DAYS);
    assertSet(DIRECTORY);
    assertSet(FILTER);
  }

  private int getDays() {
    return config().integer(DAYS);
  }

  private File getDirectory() {
    return XenvFileUtils.toCanonicalFile(config().get(DIRECTORY));
  }

  private String getFileFilter() {
    return config().get(FILTER);
  }
}
