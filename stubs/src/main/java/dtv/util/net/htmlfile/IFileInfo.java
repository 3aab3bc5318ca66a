// Stand-in for the maker's interface of this name, which cannot be had: what a file listing shows of one entry.
package dtv.util.net.htmlfile;

import java.util.Date;

public interface IFileInfo {
  /** @return the name without a path */
  String getFilename();

  /** @return the size in bytes, null for a directory */
  Long getSize();

  Date getModified();

  /** @return the modification time as text */
  String getModifiedTime();

  /** @return true if the listing may offer to delete the entry */
  boolean isDeleteAllowed();
}
