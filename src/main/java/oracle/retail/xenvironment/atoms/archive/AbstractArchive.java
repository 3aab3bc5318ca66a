package oracle.retail.xenvironment.atoms.archive;

import dtv.util.FileUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.config.ConfigException;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This {@link Action} runs the compression code against all of the files in a
 * directory of the system.
 * <p>
 * Example definition:
 * 
 * <pre>
 * {@code
 *  <ActionDefinition namespace="Archive_Error_Files" action="All_Errors" 
 * type="Archive">
 *  <TargetHosts>POS_CLIENT</TargetHosts>
 *  <Config key="archive" value="C:\oracle\xstore\pos\log\extract_errors_pos1\pos_errors.zip" />
 *                    <Config key="path" value="C:\aaaaa\xstore\pos\log\" />
 *                    <Config key="regex" value="bp\d\dex\d*-.*\.ex\d" />
 *                    <Config key="file_extensions" value="\01" />
 *                    <Config key="traverse_subdirectories" value="false" />
 *                    <Config key="delete_files_after_archived" value="true" />
 *                    <Config key="fail-when-no-files-to-archive" value="false" />
 *                    <Config key="calculate_hashes" value="MD5,SHA-256" />
 * </ActionDefinition>
 * }
 * </pre>
 *
 * <pre>
 *
 * Configs:
 *
 *   archive: Name of the zip file archive that will be created if 1 or more files match.
 *            This value will be written into a temp file and then renamed on success.
 *
 *   path:    Path to the directory that will be zipped.
 *
 *   regex:   Regex of files to include in the zip. All matches are included.
 *
 *   file_extensions: Optional value to append to each file before inserting into the archive.
 *            Useful if you have 5 pos_error.ex files and you want to differentiate them.
 *
 *   separator: If 'file_extensions' are used, this optional character defines how the filename is
 *            separated from the file extension and how that is separated from the appended value.
 *
 *   delete_files_after_archived: Set to false if you want to keep the original files in the original
 *            directory. Set to true to delete original files that were successfully zipped.
 *
 *   traverse_subdirectories: When false, files in subdirectories are not processed.
 *
 *   fail-when-no-files-to-archive: Optional config to determine whether to fail if no matching files are found.
 * </pre>
 */
public abstract class AbstractArchive<O extends OutputStream> extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * The archive file
     */
    public static final String ARCHIVE = "archive";
    public static final String DELETE_FILES_AFTER_ARCHIVED = "delete_files_after_archived";
    public static final String FAIL_WHEN_NO_FILES_TO_ARCHIVE = "fail-when-no-files-to-archive";
    public static final String FILE_EXTENSIONS = "file_extensions";
    public static final String PATH = "path";
    public static final String REGEX = "regex";
    public static final String SEPARATOR = "separator";
    public static final String CALCULATE_HASHES = "calculate_hashes";

    public static final String TRAVERSE_SUBDIRECTORIES = "traverse_subdirectories";
    public static final String CONTINUE_ON_BAD_ENTRY = "continue_on_bad_entry";

    private static final int CHUNK_SIZE = 8 * 1024;

    private String _appendValue = "";
    private int _numFilesArchived;
    private int _warnings;
    private final List<Path> _filesToDelete = new LinkedList<>();

    protected abstract void addEntry(O archiveOutputStream, long entrySize, String entryName) throws IOException;

    protected abstract void closeEntry(O archiveOutputStream) throws IOException;

    protected abstract O openStream(File destination, SetOfHashes hashes) throws IOException;

    @Override
    protected ActionResult runAtomImpl() throws IOException {

        File destinationArchive = this.getDestinationArchive();
        String sourcePath = this.getSourcePath();

        LOG.info(() -> "\nArchive: " + destinationArchive + "\nPath: " + sourcePath + "\nRegex: " + this.getRegex());

        this._appendValue = StringUtils.join(this.getFileExtensions(), "");
        this._filesToDelete.clear();

        // create the directory to hold the top-level archive
        Files.createDirectories(destinationArchive.getParentFile().toPath());

        Path start = Paths.get(sourcePath);

        try (TemporaryFileSet tempFile = this.getTempArchive()) {
            SetOfHashes hashes = SetOfHashes.forAlgorithms(this.getHashAlgorithms());
            this.makeArchive(start, tempFile, hashes);
            if (this._numFilesArchived == 0) {
                if (this.shouldFailWhenNoFilesToArchive()) {
                    return ActionResult.error("There were no files to archive, and the action is configured to fail in this case.");
                } else if (this._warnings != 0) {
                    return ActionResult.warning("All entries were invali.");
                } else {
                    return ActionResult.success("There were no files to archive, and the action is configured not to fail in this case.");
                }
            }

            // move the tmp file to its final name
            tempFile.moveToFinalName();
            for (Path archived : this._filesToDelete) {
                try {
                    Files.deleteIfExists(archived);
                } catch (IOException e) {
                    LOG.error("Unable to delete original file.", e);
                }
            }
            List<String> failedHashes = new LinkedList<>();
            for (String algo : this.getHashAlgorithms()) {
                String hashFile = tempFile.getFinalFile() + "." + algo;
                try {
                    FileUtils.writeFile(hashFile, hashes.getHash(algo));
                } catch (Exception ex) {
                    LOG.catching(Level.WARN, ex);
                    failedHashes.add(hashFile);
                }
            }
            if (!failedHashes.isEmpty()) {
                return ActionResult.warning(failedHashes.stream()
                        .collect(Collectors.joining(", ", "Errors occurred creating the following hashes: [", "].")));
            }
        }
        if (this._warnings != 0) {
            return ActionResult.warning("Invalid entries were not archived.");
        }
        return ActionResult.success("Files archived successfully.");

    }

    @Override
    protected void validateConfigs() {
        // regex for files to include
        assertSet(REGEX);

        // name of the folder we will be zipping
        assertSet(ARCHIVE);

        assertSet(PATH);

        if (!Files.isDirectory(Paths.get(this.getSourcePath()))) {
            throw new ConfigException("Path does not exist or is not a directory: " + this.getSourcePath());
        }

        if (Files.exists(this.getDestinationArchive().toPath()) && !Files.isRegularFile(this.getDestinationArchive().toPath())) {
            throw new ConfigException("Zip file pathname exists, but is not a file.");
        }
    }

    private boolean continueOrErrorOnBadEntryName() {
        return this.config().bool(CONTINUE_ON_BAD_ENTRY);
    }

    private File getDestinationArchive() {
        return XenvFileUtils.toCanonicalFile(this.getDestinationArchiveName());
    }

    private String getDestinationArchiveName() {
        return this.config().get(ARCHIVE);
    }

    private String[] getFileExtensions() {
        return this.config().array(FILE_EXTENSIONS);
    }

    private String[] getHashAlgorithms() {
        return this.config().array(CALCULATE_HASHES);
    }

    private String getRegex() {
        return this.config().get(REGEX);
    }

    private String getSeparator() {
        return this.config().get(SEPARATOR, () -> ".");
    }

    private String getSourcePath() {
        return this.config().get(PATH);
    }

    private TemporaryFileSet getTempArchive() {
        return new TemporaryFileSet(this.getDestinationArchive());
    }

    private final void makeArchive(Path start, TemporaryFileSet tempArchive, SetOfHashes argHashes) throws IOException {
        try (O tos = this.openStream(tempArchive.getTempFile(), argHashes)) {
            Files.walkFileTree(start, new ArchiveVisitor(start, tos));
        }
    }

    private boolean shouldDeleteFilesAfterArchiving() {
        return this.config().bool(DELETE_FILES_AFTER_ARCHIVED);
    }

    private boolean shouldFailWhenNoFilesToArchive() {
        return this.config().bool(FAIL_WHEN_NO_FILES_TO_ARCHIVE);
    }

    private boolean shouldTraverseSubdirectories() {
        return this.config().bool(TRAVERSE_SUBDIRECTORIES);
    }

    /**
     * Walks the source directory and writes each matching file into the archive.
     */
    private final class ArchiveVisitor extends SimpleFileVisitor<Path> {

        private final O _archiveOutputStream;

        private final Path _base;

        private ArchiveVisitor(Path argStart, O argArchiveOutputStream) {
            this._archiveOutputStream = argArchiveOutputStream;
            this._base = argStart;
        }

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {

            if (AbstractArchive.this.shouldTraverseSubdirectories() || this._base.equals(dir)) {
                LOG.debug(() -> "Adding directory '" + dir.toFile().getName() + "' to archive.");
                return FileVisitResult.CONTINUE;
            } else {
                return FileVisitResult.SKIP_SUBTREE;
            }
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

            Pattern r = Pattern.compile(AbstractArchive.this.getRegex());
            Matcher m = r.matcher(file.toFile().getName());

            // if it does not match the regex, keep looking
            if (m.find()) {
                LOG.debug(() -> "Adding file '" + file.toFile().getName() + "' to archive.");
            } else {
                LOG.debug(() -> "Ignoring file '" + file.toFile().getName() + "', which did not match the regex.");
                return FileVisitResult.CONTINUE;
            }

            // add the entry
            try (FileInputStream fis = new FileInputStream(file.toFile())) {
                String relativizedPath = this._base.relativize(file).toFile().getPath();
	        if (!AbstractArchive.this._appendValue.isEmpty()) {
	            String fileExtension = FilenameUtils.getExtension(relativizedPath);
	            if (fileExtension.isEmpty()) {
	                relativizedPath = relativizedPath + AbstractArchive.this.getSeparator() + AbstractArchive.this._appendValue;
	            } else {
	                relativizedPath = FilenameUtils.removeExtension(relativizedPath) + AbstractArchive.this.getSeparator() + AbstractArchive.this._appendValue
	                        + AbstractArchive.this.getSeparator() + fileExtension;
	            }
	        }
	        long size = file.toFile().length();
	        try{
	            AbstractArchive.this.addEntry(this.getArchiveOutputStream(), size, relativizedPath);
	        } catch (Exception ex) {
	            if (AbstractArchive.this.continueOrErrorOnBadEntryName()) {
	                LOG.warn(ex);
	                AbstractArchive.this._warnings++;
	                return FileVisitResult.CONTINUE;
	            }
	            throw ex;
	        }
                byte[] buffer = new byte[CHUNK_SIZE];

                // exactly the length given to the entry: a file that grows meanwhile (the live log) must not overflow it
                IOUtils.copyLarge(fis, this._archiveOutputStream, 0, size, buffer);

                this._archiveOutputStream.flush();
                AbstractArchive.this.closeEntry(this.getArchiveOutputStream());
            }
            AbstractArchive.this._numFilesArchived++;

            if (AbstractArchive.this.shouldDeleteFilesAfterArchiving()) {
                AbstractArchive.this._filesToDelete.add(file);
            }

            return FileVisitResult.CONTINUE;
        }

        /**
         * Returns the _archiveOutputStream.
         */
        private final O getArchiveOutputStream() {
            return this._archiveOutputStream;
        }

    }
}
