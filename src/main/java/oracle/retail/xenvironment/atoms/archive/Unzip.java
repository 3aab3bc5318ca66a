package oracle.retail.xenvironment.atoms.archive;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.archive.ArchiveConnection;
import oracle.retail.xenvironment.archive.UnzipConnection;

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
 * </table>
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */
public class Unzip extends AbstractUnarchive {

 @Override
 protected ArchiveConnection getArchiveConnection(final File archive) throws IOException {
  // One connection per archive, closed by the base class after extraction. Entry paths are checked
  // against the destination there, and an IOException thrown here marks only this archive as
  // failed.
  return new UnzipConnection(archive);
 }
}
