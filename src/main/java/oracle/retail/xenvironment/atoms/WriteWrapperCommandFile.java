/*
 * Writes the "command" config value into the file named by the "commandfile" config, after
 * resolving that name to a canonical path. A write IOException becomes an error result naming the
 * file; otherwise the result is success.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 *
 * This atom writes the command into a given file
 * 
 */
public class WriteWrapperCommandFile extends Atom {

  public static final String COMMAND_FILE = "commandfile";
  public static final String COMMAND = "command";

  @Override
  protected ActionResult runAtomImpl() throws IOException {
    
    File wrapperCommandFile = XenvFileUtils.toCanonicalFile(getCommandFile());
    
    try {
      FileUtils.writeFile(wrapperCommandFile, getCommand());
    } catch (IOException ex) {
      return ActionResult.error(
          "Failed writing file " + wrapperCommandFile,
          ex);
    }
    
    return ActionResult.success("Value successfully updated.");
  }

  /**
   * No keys are checked here, so commandfile and command are read only while the atom runs.
   */
  @Override
  protected void validateConfigs() {

  }

  private String getCommand() {
    return config().get(COMMAND);
  }

  private String getCommandFile() {
    return config().get(COMMAND_FILE);
  }
}
