package oracle.retail.xenvironment.atoms.archive;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.archive.ArchiveConnection;
import oracle.retail.xenvironment.archive.UntarConnection;

/**
 * Decompresses a file and inflates it into a directory.
 *
 * <table>
 * <tr>
 * <th>Parameter</th>
 * <th>M/O</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>path</td>
 * <td>M</td>
 * <td><b>Description</b>: Destination path for the unzipped content.<br>
 * <b>Value</b>: Mountpoint on the target server.</td>
 * </tr>
 * <tr>
 * <td>srcdir</td>
 * <td>O</td>
 * <td><b>Description</b>: Source location where the archives are located. Mandatory when parameter
 * 'archive' is not set.<br>
 * <b>Value</b>: Mountpoint on the target server.</td>
 * </tr>
 * <tr>
 * <td>archive</td>
 * <td>O</td>
 * <td><b>Description</b>: Full path of the zipped archive. Provide when unzipping a single archive,
 * else use srcdir and archives.<br>
 * <b>Value</b>: An absolute pathname.</td>
 * </tr>
 * <tr>
 * <td>archives</td>
 * <td>O</td>
 * <td><b>Description</b>: Filename or wildcard filter to specify multiple archives to unzip.<br>
 * <b>Value</b>: A filename or RegEx expression.</td>
 * </tr>
 * <tr>
 * <td>filterflags</td>
 * <td>O</td>
 * <td><b>Description</b>: Flags used for the wildcard filtering.<br>
 * <b>Value</b>: Defaults to CASE_INSENSITIVE.</td>
 * </tr>
 * <tr>
 * <td>gzip</td>
 * <td>O</td>
 * <td><b>Description</b>: Indicates whether the archives are gzipped.<br>
 * <b>Value</b>: Defaults to true.</td>
 * </tr>
 * </table>
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */
public class UntarGzip extends AbstractUnarchive {

 /**
  * Same key as in TarGzip, so an archive and its extraction can share the setting.
  */
 public static final String GZIP = "gzip";

 @Override
 protected ArchiveConnection getArchiveConnection(final File archive) throws IOException {
  // One connection per archive. The base class closes it, checks each entry stays inside the
  // destination, and counts an IOException from here as a failed archive.
  return new UntarConnection(archive, isGzip());
 }

 private boolean isGzip() {
  // Unset means the archives are treated as gzipped; set false for plain tar files.
  return config().bool(GZIP, () -> true);
 }
}
