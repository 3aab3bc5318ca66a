/*
 * Deletes the regular files in the configured directory whose names match the configured regex,
 * then reports how many it removed. validateConfigs requires both the filter and the path, and it
 * rejects a path that exists but is not a directory; a path that does not exist yet is accepted.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;
import dtv.util.config.ConfigException;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes the files in the given directory that match the file filter.
 */
public class RemoveFiles extends Atom {

  private static final Logger LOG = LogManager.getLogger();
  public static final String FILEFILTER = "filefilter";
  public static final String FILEPATH = "filepath";
  public static final String FILTERFLAGS = "filterflags";

  @Override
  protected ActionResult runAtomImpl()
      throws IOException {
    File[] fileArray = FileUtils.getFileList(getFilePath(), getFileFilter(), getRegexFlags());
    int numberOfDeleted = 0;
    // A null array from the listing is treated as no matches, giving "0 files removed."
    if (fileArray != null) {
      for (File f : fileArray) {
        if (f.isDirectory()) {
          // Skip it
          LOG.debug(() -> "Skipping directory '" + f.getName() + "'");
        } else {
          // Only files that still exist when reached are deleted and counted. An IOException from
          // forceDelete propagates out of runAtomImpl, so earlier deletions stay done and no count
          // is reported.
          if (f.exists()) {
            LOG.info(() -> "Deleting file: "+f.getAbsolutePath());
            org.apache.commons.io.FileUtils.forceDelete(f);
            numberOfDeleted++;
          }
        }
      }
    }

    // The count chooses the noun form; for example, 1 gives "1 file removed." and 3 gives "3 files
    // removed."
    return ActionResult.success(numberOfDeleted + (numberOfDeleted == 1 ? " file" : " files") + " removed.");
  }

  @Override
  protected void validateConfigs() {
    assertSet(FILEFILTER);
    assertSet(FILEPATH);
    if (getFilePath().exists() && !getFilePath().isDirectory()) {
      throw new ConfigException("The path " + getFilePath() + " is not a directory.");
    }
  }

  private String getFileFilter() {
    return config().get(FILEFILTER);
  }

  private File getFilePath() {
    return XenvFileUtils.toCanonicalFile(config().get(FILEPATH));
  }

  private int getRegexFlags() {
    return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
  }

}
