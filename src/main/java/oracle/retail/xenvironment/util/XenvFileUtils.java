package oracle.retail.xenvironment.util;

import com.sun.jna.Platform;

import dtv.util.CharacterEscapeMode;
import dtv.util.NioFileUtils;
import dtv.util.StringUtils;
import dtv.util.TemporaryFileSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains file-related utilities that do not exist in
 * {@link dtv.util.FileUtils}. These functions are, in some cases, overridden
 * versions of the same-named functions in {@code dtv.util.FileUtils} which
 * utilizes properties configuration files rather than standard properties.
 *
 */
public final class XenvFileUtils {

    /**
     * Parses regex filter flags from the specified configuration, which is
     * either a number or a comma-separated list of {@code FilterFlags} names.
     *
     * @param argConfig the configuration param (may be {@code null})
     * @param argDefault default
     * @return Returns the appropriate bit flags based on the provided
     *         configuration
     *
     */
    public static final int parseRegexFilterFlags(String argConfig, int argDefault) {
        if (StringUtils.isEmpty(argConfig)) {
            return argDefault;
        }

        // If a numeric-looking value fails to parse, control falls through and the string is then
        // read as flag names.
        if (StringUtils.isNumber(argConfig)) {
            try {
                return Integer.parseInt(argConfig);
            } catch (NumberFormatException ex) {
                LOG.error("CAUGHT EXCEPTION with " + argConfig + "...using default '" + argDefault + "'", ex);
            }
        }

        int res = 0;
        // A repeated name adds its mask twice. Unknown names are logged and skipped, so a string
        // with no valid names returns 0, not the default.
        for (String part : StringUtils.split(argConfig, ',')) {
            try {
                res += FilterFlags.valueOf(part.trim()).getMask();
            } catch (Exception ex) {
                LOG.warn("unsupported setting '" + part.trim() + "'", ex);
            }
        }
        return res;
    }
    private static final Logger LOG = LogManager.getLogger(XenvFileUtils.class);

    /**
     * Deletes files in the given directory older than the specified number of
     * days.
     *
     * @param argDirectory The directory containing the old files to delete
     * @param argFileFilter A FileFilter that can be used to filter the files
     * to delete
     * @param argNumberOfDays The number of days to delete files older than
     * @param argLogger The logger
     * @throws IOException
     */
    public static final void deleteOldFiles(File argDirectory, String argFileFilter, int argNumberOfDays, Logger argLogger)
            throws IOException {
        // Example: 7 days means anything last modified at or before this time a week ago is
        // eligible.
        Date oldestDate = DateUtils.addDays(new Date(), -argNumberOfDays);

        IOFileFilter ageFilter = new AgeFileFilter(oldestDate);
        IOFileFilter nameFilter = new RegexFileFilter(argFileFilter);
        IOFileFilter allFilters = new AndFileFilter(ageFilter, nameFilter);

        // A null directory filter keeps the search out of subdirectories. The regex is matched
        // against file names only.
        Collection<File> files = FileUtils.listFiles(argDirectory, allFilters, null);

        for (File f : files) {
            argLogger.info("Deleting old file: " + f.getAbsolutePath());
            // A failed delete throws and leaves the remaining files in place.
            FileUtils.forceDelete(f);
        }
    }

    /**
     * @param argPath to check against regex
     * @param argRegex the expression to check if it matches the path
     * @return true if the given filename extracted a deployment ID which matches
     *         the specified regex
     */
    public static boolean deploymentFileMatches(Path argPath, String argRegex) {
        File fileToMatch = argPath.toFile();
        // The regex is matched against the ID as a decimal with no leading zeros, e.g.
        // "12_0042_!!_x" is tested as "42". Directories never match.
        return fileToMatch.isDirectory() ? false
                : (isFileFromADeployment(fileToMatch) ?
                        getDeploymentIdFromFilename(fileToMatch).toString().matches(argRegex)
                        : false);
    }

    /**
     * @return the folder containing all shared files between the two Xstore
     *         containers
     */
    public static File getContainerXstoreSharedFolder() throws IOException {
        // Relative to the working directory. Falls back to the installx registry, and may still
        // return a directory that does not exist.
        File dir = new File("..", "xstoreshared");

        // first, try our conventional approach to finding the shared folder
        if (!dir.isDirectory()) {
            // let's see if Installx knows about it
            LOG.info("Looking in installx registry");
            String regEntry = getInstallxRegistryEntry("xstoreshared");
            if (regEntry != null) {
                dir = new File(regEntry);
            }
        }

        // @todo if this fails, should we try a different file name? And/or
        // maybe log a message
        return dir;
    }

    public static Long getDeploymentIdFromFilename(File argFile) {
        return getDeploymentIdFromFilename(argFile.getName());
    }

    /**
     * Extracts a deployment ID from the specified {@code argFileName}. Expects
     * two or three unsigned ints in the following format: [checking
     * Id]_[deployment Id]!!..
     *
     *
     * @param argFileName
     * @return null if the file name does not match the format above.
     */
    public static Long getDeploymentIdFromFilename(String argFileName) {
        // Temporary downloads never yield an ID, even when the rest of the name matches.
        if (isPartialDownload(argFileName)) {
            return null;
        }

        // Example: "12_345_!!_app.jar" yields 345. Names without "!!" or with a non-numeric second
        // part give null; parse errors are logged, not thrown.
        if (argFileName.lastIndexOf("!!") == -1) {
            // this is a weak check.
            return null;
        }
        try {
            String id = argFileName.split("!!")[0].split("_")[1];
            return Long.parseLong(id);
        } catch (Exception ex) {
            LOG.error("unable to parse " + argFileName, ex);
        }
        return null;
    }

    /**
     * @param argFile to parse
     * @return the filename without the deployment info attached to it
     */
    public static String getFilenameWithoutDeploymentInfo(File argFile) {
        if (!isFileFromADeployment(argFile)) {
            return argFile.getName();
        }
        // Example: "3_17_!!_pos.jar" gives "pos.jar". Anything after a further "_!!_" is dropped.
        return argFile.getName().split("_!!_")[1];
    }

    /**
     * @param argKey the key to fetch the value for
     * @return the value for installx.registry.properties with the given argKey
     */
    public static String getInstallxRegistryEntry(String argKey)
            throws IOException {
        Path file = Paths.get(System.getProperty("user.home"), ".installx.registry.properties");
        // On Windows, a hidden registry file is made visible for the read. The finally block
        // re-hides it only when this call changed it, even if loading fails.
        boolean rehide = unhide(file);
        try {
            PropertiesConfiguration props = loadProperties(file);
            // A missing file loads as empty, so an absent key or file both yield null.
            return props.getString(argKey);
        } finally {
            if (rehide) {
                hide(file);
            }
        }
    }

    public static File getXservicesConfigFolder() {
        return new File("..", "xstoredata/xservices/xservices-config");
    }

    public static File getXservicesContainerFile() {
        File dir = getXservicesConfigFolder();
        return toCanonicalFile(dir, "oracle-xservices-container.detect");
    }

    public static File getXservicesPropertiesFile() throws IOException {
        File dir = getXservicesConfigFolder();
        return toCanonicalFile(dir, "xservices.properties");
    }

    /**
     * Determine if the given filename belongs to a Xenvironment deployment.
     *
     * @param argFile to check
     * @return true if the given filename follows the deployment naming
     *         convention. See Xenvironment documentation
     */
    public static boolean isFileFromADeployment(File argFile) {
        return isFileFromADeployment(argFile.getName());
    }

    /**
     * Determine if the given filename belongs to a Xenvironment deployment.
     *
     * @param argFileName to check
     * @return true if the given filename follows the deployment naming
     *         convention.
     */
    public static boolean isFileFromADeployment(String argFileName) {
        // Requires "!!" plus numeric first and second "_" parts, e.g. "12_345_!!_app.jar", and
        // excludes ".part" or dot-prefixed names.
        if (argFileName.split("_").length < 2) {
            // the Xenvironment update filename format has two sets of delimiter
            return false;
        }
        return argFileName.contains("!!")
                && StringUtils.isNumber(argFileName.split("_")[0])
                && StringUtils.isNumber(argFileName.split("_")[1])
                && !isPartialDownload(argFileName);
    }

    /**
     * Checks whether the specified deployment file contains any files from
     * deployments that are not yet finished downloading.
     * @param argFile
     * @param argNonDownloadedDeploymentIds
     * @return true if the deployment files contains files from {@code argNonDownloadedDeploymentIds}
     */
    public static boolean isIncompleteDeploymentFile(File argFile, List<Long> argNonDownloadedDeploymentIds) {
        if (isFileFromADeployment(argFile)) {
            return isIncompleteDeploymentFile(argFile.getName(), argNonDownloadedDeploymentIds);
        }
        // Not a deployment file. Leads to # of dplments = zero
        return false;
    }
    public static PropertiesConfiguration loadProperties(File argFile) throws IOException {
        return loadProperties(argFile.toPath());
    }

    public static PropertiesConfiguration loadProperties(Path argFile) throws IOException {
        PropertiesConfiguration config = new PropertiesConfiguration();
        // A missing file gives an empty configuration rather than an error.
        if (!argFile.toFile().exists()) {
            return config;
        }
        try (InputStream stream = Files.newInputStream(argFile)) {
            FileHandler fileHandler = new FileHandler(config);
            fileHandler.load(stream);
        } catch (ConfigurationException ex) {
            throw new IOException(ex);
        }
        return config;
    }
    /**
     * Uses nio to move {@code argSource} to the {@code argTarget}.
     *
     * @deprecated point all {@code FileUtils.move()} and
     *             {@code FileUtils.copy()} calls to NioFileUtils.
     *
     * @param argSource to move.
     * @param argTarget to move to.
     * @throws IOException
     */
    @Deprecated
    public static void move(File argSource, File argTarget) throws IOException {
        NioFileUtils.move(argSource, argTarget);
    }

    /**
     * Uses nio to move {@code argSource} to the {@code argTarget}.
     *
     * @deprecated point all {@code FileUtils.move()} and
     *             {@code FileUtils.copy()} calls to NioFileUtils.
     *
     * @param argSource to move.
     * @param argTarget to move to.
     * @throws IOException
     */
    @Deprecated
    public static void move(Path argSource, Path argTarget) throws IOException {
        NioFileUtils.move(argSource, argTarget);
    }

    /**
     * @param argTargetDirectory to apply deployment Id file prefix.
     * @throws IOException if target directory cannot be listed.
     */
    public static void renameDeploymentsToSortById(Path argTargetDirectory) throws IOException {
        Long maxVal;
        try (Stream<Path> paths = Files.list(argTargetDirectory)) {
            maxVal = paths
                    .map(Path::getFileName)
                    .map(Path::toString)
                    .map(XenvFileUtils::getDeploymentIdFromFilename)
                    .filter(o -> o != null)
                    .sorted(Comparator.reverseOrder())
                    .findFirst()
                    .orElse(0L);
        }

        // The width is the digit count of the largest ID, e.g. a maximum of 120 gives 3. That
        // makes "5_7_!!_a" become "5_007_!!_a", so plain name order matches numeric ID order. With
        // no deployment files the maximum is 0 and the width is 1.
        int padLength = String.valueOf(maxVal).length();
        // A second listing does the renames. A failed move, including a target that already
        // exists, is logged and the rest continue.
        try (Stream<Path> paths = Files.list(argTargetDirectory)) {
            paths.forEach((Path path) -> {
                    String name = path.getFileName().toString();
                    String newName = padDeploymentId(padLength, name);
                    if (!name.equals(newName)) {
                        try {
                            Files.move(path, path.resolveSibling(newName));
                        } catch (IOException ex) {
                            LOG.error("Unable to left pad deployment id in file name " + name, ex);
                        }
                    }
                });
        }
    }

    /**
     * Log rotates an <b>existing file</b> which receives updates daily. This is
     * different from using a file appender which rolls periodically and creates
     * a new file per <i>period</i>. For example, if a file updates daily, the
     * log rotation policy is: Given files {@code /tmp/my.txt.001}...{@code /tmp/my.txt.n} and
     * {@code /tmp/my.txt}, log rotates so that, on the morning after the appropriate</i> period has
     * elapsed, the newest one (<i>former content</i>) of {@code /tmp/my.txt.??} is numbered
     * {@code /tmp/my.txt.001}, and {@code /tmp/my.txt.n-1} is renamed as
     * {@code /tmp/my.txt.n}.  The oldest is deleted.
     *
     * @param argOriginalFile
     * @param numberOfBackups to keep
     * @throws IOException
     */
    public static final void rotateFiles(File argOriginalFile, int numberOfBackups) throws IOException {
        // Zero backups means rotation is disabled and the original is left untouched. A missing
        // original is also a no-op.
        if (numberOfBackups == 0) {
            return;
        }
        if (!argOriginalFile.exists()) {
            return;
        }

        LOG.info(() -> "Rotating " + argOriginalFile);
        File parentFile = argOriginalFile.getParentFile();
        String originalName = argOriginalFile.getName();

        //Delete the oldest file
        File oldestFile = new File(parentFile, originalName + "." + String.format("%03d", numberOfBackups));
        if (oldestFile.exists()) {
            if (!oldestFile.delete()) {
                throw new IOException("Unable to delete file: " + oldestFile);
            }
        }

        //Rotate the files
        for (int i = numberOfBackups; i > 1; i--) {
            File fileToRotate = new File(parentFile, originalName + "." + String.format("%03d", i - 1));
            if (fileToRotate.exists()) {
                File rotatedFilename = new File(parentFile, originalName + "." + String.format("%03d", i));
                FileUtils.moveFile(fileToRotate, rotatedFilename);
            }
        }

        //Keep the latest backup
        FileUtils.moveFile(argOriginalFile, new File(parentFile, originalName + ".001"));
    }

    public static Iterable<File> sortByDeploymentId(File[] argFiles) {
        return new SortedUpdateFiles(argFiles);
    }

    public static File toCanonicalFile(File argParent, String argName) {
        if (argName == null) {
            return null;
        }
        try {
            return new File(argParent, argName).getCanonicalFile();
        } catch (IOException ex) {
            // Wrapped unchecked so the getters that call this need not declare IOException.
            throw new UncheckedIOException(ex);
        }
    }

    public static File toCanonicalFile(String argName) {
        if (argName == null) {
            return null;
        }
        try {
            return new File(argName).getCanonicalFile();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Updates a property configuration file with entries from another property
     * configuration file. Any properties in the source file that are not
     * already in the destination file are added. If a property already exists,
     * it is overwritten by the value from the source file. The comments of the
     * copied properties, as well as the header and footer, are taken from the
     * source file.
     *
     * @param argSourceFile - source file config
     * @param argDestinationFile - file to update with props from src
     * @throws IOException
     */
    public static void updateProperties(File argSourceFile, File argDestinationFile) throws IOException {
        // Expand out all escape characters
        dtv.util.FileUtils.handleEscapeCharacters(argSourceFile, CharacterEscapeMode.EXPAND);
        PropertiesConfiguration sourceProps = loadProperties(argSourceFile);

        PropertiesConfiguration destinationProps;
        if (argDestinationFile.exists()) {
            destinationProps = loadProperties(argDestinationFile);
        } else {
            destinationProps = new PropertiesConfiguration();
        }

        Iterator<String> keyIterator = sourceProps.getKeys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Keys only in the destination are kept. getString takes just the first value of a
            // list property.
            destinationProps.setProperty(key, sourceProps.getString(key));
            destinationProps.getLayout().setComment(key, sourceProps.getLayout().getComment(key));
        }

        // Header and footer are replaced even when the source has none.
        destinationProps.setHeader(sourceProps.getHeader());
        destinationProps.setFooter(sourceProps.getFooter());
        writeProperties(argDestinationFile, destinationProps);
        // Escape handling runs on the source before it is read and on the destination only after
        // it is written.
        dtv.util.FileUtils.handleEscapeCharacters(argDestinationFile, CharacterEscapeMode.SHRINK);
    }

    /**
     * Writes the provided properties config to a file.
     *
     * @param argFile
     *            Destination file to be written to
     * @param argProperties
     *            Properties contained in the file
     * @throws IOException
     */
    public static void writeProperties(File argFile, PropertiesConfiguration argProperties) throws IOException {
        try (TemporaryFileSet fileSet = new TemporaryFileSet(argFile)) {
            File tempFile = fileSet.getTempFile();
            try (Writer fileWriter = dtv.util.FileUtils.getFileWriter(tempFile)) {
                argProperties.write(fileWriter);
            } catch (ConfigurationException ex) {
                throw new IOException(ex);
            }
            // Reached only after the writer closed without error, so a failed write never replaces
            // the destination.
            fileSet.moveToFinalName();
        }
    }

    static String padDeploymentId(int argDeploymentIdPadLength, String argFileName) {
        if (!isFileFromADeployment(argFileName)) {
            return argFileName;
        }
        // Only the prefix and ID are rebuilt; every segment after a "_!!_" is re-joined unchanged.
        String[] deployment = argFileName.split("_!!_");
        String[] deployElem = deployment[0].split("_");

        StringBuilder res = new StringBuilder(argFileName.length() + 10);
        res.append(deployElem[0]);
        res.append('_');

        // Zero-pads to the given width and never truncates, so an ID already longer than the width
        // is kept whole. The width is expected to be positive.
        res.append(String.format("%0" + argDeploymentIdPadLength + "d", Long.parseLong(deployElem[1])));

        for (int i = 1; i < deployment.length; i++) {
            res.append("_!!_");
            res.append(deployment[i]);
        }
        return res.toString();
    }

    private static void hide(Path argPath) {
        if (Platform.isWindows()) {
            try {
                // Hiding is Windows-only; failures are logged, not thrown.
                Files.setAttribute(argPath, "dos:hidden", true);
            } catch (IOException ex) {
                LOG.catching(ex);
            }
        }
    }

    private static boolean isIncompleteDeploymentFile(String argFileName, List<Long> argNonDownloadedDeploymentIds) {
        return argNonDownloadedDeploymentIds.contains(getDeploymentIdFromFilename(argFileName));
    }

    private static boolean isPartialDownload(String argFileName) {
        if (argFileName.endsWith(".part")) {
            return true;
        }
        // Needs a non-empty name, since charAt(0) reads the first character. A leading dot marks
        // an in-progress download.
        return argFileName.charAt(0) == '.';
    }

    private static boolean unhide(Path argPath) {
        try {
            boolean unhiddable = Platform.isWindows()
                    && Files.isHidden(argPath);
            if (!unhiddable) {
                return false;
            }
            Files.setAttribute(argPath, "dos:hidden", false);
            return true;
        } catch (IOException ex) {
            LOG.catching(ex);
            return false;
        }
    }

    private XenvFileUtils() {
        // Prevent instantiation
    }

    private static class SortedUpdateFiles implements Iterable<File> {

        private final Collection<Entry> _entries;

        private SortedUpdateFiles(File[] argFiles) {
            // The TreeSet orders by deployment ID, then by name. An array holding the same file
            // name twice yields it only once.
            Collection<Entry> entries = new TreeSet<>();
            for (File file : argFiles) {
                entries.add(new Entry(file));
            }
            _entries = entries;
        }

        @Override
        public Iterator<File> iterator() {
            return new Iter(_entries.iterator());
        }

        @Override
        public String toString() {
            return _entries.toString();
        }

        private static class Entry implements Comparable<Entry> {

            private final File _file;
            private final long _deploymentId;

            private Entry(File argFile) {
                _file = argFile;
                Long id = getDeploymentIdFromFilename(argFile);
                // Names that carry no deployment ID get -1, so they sort before every real
                // deployment.
                _deploymentId = id == null ? -1 : id;
            }

            @Override
            public int compareTo(Entry argOther) {
                int compare = Long.compare(_deploymentId, argOther._deploymentId);
                if (compare == 0) {
                    // The name tiebreak keeps distinct files with the same ID from collapsing into
                    // one set entry.
                    compare = _file.getName().compareTo(argOther._file.getName());
                }
                return compare;
            }

            @Override
            public boolean equals(Object argObj) {
                if (argObj == this) {
                    return true;
                }
                if (!(argObj instanceof Entry)) {
                    return false;
                }
                // Equality follows compareTo (same ID and name), matching hashCode and the TreeSet
                // ordering.
                return 0 == compareTo((Entry) argObj);
            }

            @Override
            public int hashCode() {
                return Objects.hash(_deploymentId, _file == null ? 0 : _file.getName());
            }

            @Override
            public String toString() {
                return _file.getName();
            }
        }

        private static class Iter implements Iterator<File> {

            private final Iterator<Entry> _adapted;

            private Iter(Iterator<Entry> argAdapted) {
                _adapted = argAdapted;
            }

            @Override
            public boolean hasNext() {
                return _adapted.hasNext();
            }

            @Override
            public File next() {
                return _adapted.next()._file;
            }
        }
    }
}
