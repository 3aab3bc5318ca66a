/*
 * Logs a directory listing at info level as one aligned text table. runAtomImpl lists the
 * directory's entries, sorts them and wraps each in a FileInfo snapshot of name, date, type and
 * size. It then adds each one to a FileInfoSet, which tracks the widest name and size as entries
 * arrive. When the logger renders the set, its toString uses those widths to build the column
 * format.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;
import dtv.util.ThreadSafeFormat;

import java.io.File;
import java.text.Format;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the contents of a directory to the log.
 */
public class LogDirectoryContents extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    public static final String DIRECTORY = "directory";

    /**
     * Runs the LogDirectoryContents action, returning a successful ActionResult.
     */
    @Override
    protected ActionResult runAtomImpl() {
        // A missing path, or a path that is not a directory, counts as success so the action does
        // not fail. getDirectory re-resolves the configured path on every call.
        if (!getDirectory().isDirectory()) {
            return ActionResult.success("Nothing to do: '" + getDirectory() + "' is non-existant as a directory.");
        }

        FileInfoSet rows = new FileInfoSet(getDirectory().getAbsolutePath());
        File[] fileList = FileUtils.getFileList(getDirectory(), ".*", 0);
        // A null list from FileUtils.getFileList is treated as an empty directory and still
        // returns success.
        if (fileList == null) {
            return ActionResult.success("No files to list.");
        }

        // Comparing on isDirectory puts false before true, and reversed() flips only that key, so
        // directories come first. Names then sort in case-sensitive String order. For example,
        // b.txt, a.txt and folder z come out as z, a.txt, b.txt, and "B" sorts before "a".
        Arrays.asList(fileList).stream()
                .sorted(
                        Comparator.comparing(File::isDirectory).reversed()
                                .thenComparing(File::getName))
                .map(FileInfo::new)
                .forEach(fi -> rows.add(fi));

        // The logged text is produced by FileInfoSet.toString.
        LOG.info(rows);

        return ActionResult.success("Logged directory contents.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(DIRECTORY);
    }

    /**
     * Gets the directory name.
     */
    private File getDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DIRECTORY));
    }

    /**
     * Inner class to hold file information.
     */
    private static class FileInfo {
        private final String _fileName;
        private final String _modifiedDate;
        private final String _size;
        private final String _type;

        /**
         * Each FileInfo builds its own formatter instance with this pattern.
         */
        private final Format _format = ThreadSafeFormat.getDateInstance("yyyy-MM-dd HH:mm:ss");

        /**
         * Constructor
         *
         * @param currentFile File to use.
         */
        public FileInfo(File currentFile) {
            _fileName = currentFile.getName();
            // File.lastModified returns 0 when the file is missing or unreadable, so such an entry
            // shows the epoch date.
            _modifiedDate = _format.format(new Date(currentFile.lastModified()));

            // Only regular files get a size. Directories and other entries get an empty size, so
            // they never widen the size column.
            if (currentFile.isFile()) {
                _type = "FILE";
                _size = String.valueOf(currentFile.length());
            } else if (currentFile.isDirectory()) {
                _type = "DIRECTORY";
                _size = "";
            } else {
                _type = "OTHER";
                _size = "";
            }
        }

        public String getFileName() {
            return _fileName;
        }

        public String getModifiedDate() {
            return _modifiedDate;
        }

        public String getSize() {
            return _size;
        }

        public String getType() {
            return _type;
        }
    }

    /**
     * Inner class that helps facilitate formatting the output.
     */
    private static class FileInfoSet {

        private final String _directory;
        /**
         * Returns the larger of the two ints, the same as Math.max.
         */
        private static int largest(int i1, int i2) {
            if (i1 > i2) {
                return i1;
            } else {
                return i2;
            }
        }
        private final Collection<FileInfo> _set = new LinkedList<>();
        /**
         * Both widths start at 0 and only grow as add is called, so they always match the longest
         * value seen so far.
         */
        private int _longestFileName = 0;
        private int _longestSize = 0;

        /**
         * Constructor
         *
         * @param absolutePath Directory that is being displayed. Used for the header.
         */
        public FileInfoSet(String absolutePath) {
            _directory = absolutePath;
        }

        /**
         * Adds a FileInfo object to the set.
         *
         * @param fi FileInfo to be added
         */
        public void add(FileInfo fi) {
            _set.add(fi);

            // Allows us to only format to the longest items sent - gives a nicer display.
            _longestFileName = largest(_longestFileName, fi.getFileName().length());
            _longestSize = largest(_longestSize, fi.getSize().length());
        }

        @Override
        public String toString() {
            // Name and size columns are left-aligned and padded to their longest value plus 2.
            // Date and type use fixed widths of 30 and 12. For example, a longest name
            // "readme.txt" (10 chars) and longest size "4096" (4) give "%-12s%-30s%-12s%-6s".
            String format = "%-" + Integer.toString(_longestFileName + 2) + "s%-30s%-12s%-" + Integer.toString(_longestSize + 2) + "s";

            // Rows are joined with newlines after a header line. An empty set yields only
            // "Contents of <dir>:" followed by a newline.
            return _set.stream()
                    .map(f -> String.format(format, f.getFileName(), f.getModifiedDate(), f.getType(), f.getSize()))
                    .collect(Collectors.joining("\n", "Contents of " + _directory + ":\n", ""));
        }
    }
}
