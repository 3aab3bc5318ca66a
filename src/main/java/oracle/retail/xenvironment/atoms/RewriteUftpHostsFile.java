/*
 * Rewrites the configured UFTP hosts file from registration data. It writes the host name of each
 * active registered system, one per line, encoded as UTF-8 and ending each line with '\n'. With no
 * active registrations, the file is written empty.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Writes the UFTP hosts file at the specified filename.
 */
public class RewriteUftpHostsFile extends Atom {
  public static final String FILE_NAME = "filename";

  @Inject private RegistrationDataManager _registrationDataManager;

  @Override
  protected ActionResult runAtomImpl() throws IOException {
    File uftpHostsFile = getUftpHostsFile();

    // The writer and its stream are closed when the block ends, so the file is complete by the
    // time success is returned.
    try (OutputStream fos = FileUtils.getOutputStream(uftpHostsFile);
         Writer w = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
      // The registration stream is adapted to an Iterable through its iterator method reference;
      // it can be iterated only once, which the single loop below respects.
      Iterable<String> hostNames = _registrationDataManager
          .getData(RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE)
          .map(SystemInformation::getHostName)::iterator;
      for (String hostName : hostNames) {
        w.append(hostName).append('\n');
      }
    }

    return ActionResult.success("Wrote UFTP hosts file to " + uftpHostsFile.getAbsolutePath());
  }

  @Override
  protected void validateConfigs() {
    assertSet(FILE_NAME);
  }

  private File getUftpHostsFile() {
    return XenvFileUtils.toCanonicalFile(config().get(FILE_NAME));
  }
}
