package oracle.retail.xenvironment.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import dtv.util.DateUtils;
import dtv.util.net.htmlfile.IFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * A simple container for file info, meant to be converted to and from JSON so it can be sent between Xenvironment and
 * a display tool. This relies on the <code>java.io.File</code> class and implements
 * <code>dtv.util.net.htmlfile.IFileInfo</code>.
 * <p>
 * Directories will not have a size, while files will have a size and no list. The one exception is that a directory
 * that has been given a recurse level less than 0 or the recurse level has reached zero will have an empty list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name", "modified", "size", "list"})
public class FileInfo implements IFileInfo {
    /** Name of the file. Does not contain the path. */
    private String _name;

    /** Date and time file was last modified. */
    private Date _modified;

    /** Size in bytes if this is a file. For a directory, represents null. */
    private Long _size;

    /** Content of this file if this is a directory. For a file, represents null. */
    private List<FileInfo> _list;

    /** If deleting is allowed. */
    private boolean _isDeleteAllowed;

    /**
     * Returns a new instance holding information about the given <code>File</code>. The name will be the path of the
     * given file. The full contents of the directory will be scanned.
     * 
     * @param argFile directory whose information will be stored.
     * @return new instance.
     */
    public static FileInfo forDirectory(File argFile) {
        // Integer.MAX_VALUE depth makes the scan effectively unlimited. No filter is applied, and
        // every entry is marked as not deletable.
        return forFile(argFile, argFile.getPath(), Optional.empty(), Integer.MAX_VALUE, f -> Boolean.FALSE);
    }

    /**
     * Returns a new instance holding information about the given <code>File</code>. The contents of the directory will
     * be scanned up to the given recurse level.
     * 
     * @param argFile directory whose information will be stored.
     * @param argName name of the directory.
     * @param argFileFilter filter for which files to include.
     * @param argRecurseLevel level of directory recursion.
     * @return new instance.
     */
    public static FileInfo forDirectory(File argFile, String argName, FileFilter argFileFilter, int argRecurseLevel) {
        // Every entry is marked as not deletable.
        return forFile(argFile, argName, Optional.of(argFileFilter), argRecurseLevel, f -> Boolean.FALSE);
    }

    /**
     * Returns a new instance holding information about the given <code>File</code>. The contents of the directory will
     * be scanned up to the given recurse level.
     * 
     * @param argFile directory whose information will be stored.
     * @param argName name of the directory.
     * @param argFileFilter filter for which files to include.
     * @param argRecurseLevel level of directory recursion.
     * @param argIsDeleteAllowed fuction to test if a file is allowed to be deleted.
     * @return new instance.
     */
    public static FileInfo forDirectory(File argFile,
                                        String argName,
                                        FileFilter argFileFilter,
                                        int argRecurseLevel,
                                        Function<File, Boolean> argIsDeleteAllowed) {
        return forFile(argFile, argName, Optional.of(argFileFilter), argRecurseLevel, argIsDeleteAllowed);
    }

    /**
     * Returns a new instance holding the data found in the given JSON input stream.
     * 
     * @param argInput JSON input stream.
     * @return new instance.
     * @throws IOException if the input cannot be read or parsed.
     */
    public static FileInfo readJson(InputStream argInput) throws IOException {
        // A default mapper reads back the text dates that writeJson produces. Unknown JSON
        // properties fail the read, because FAIL_ON_UNKNOWN_PROPERTIES keeps its default.
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readerFor(FileInfo.class).readValue(argInput);
    }

    /**
     * Returns the JSON string representation of the given <code>FileInfo</code>.
     * 
     * @param argFileInfo instance to convert.
     * @return JSON string representation.
     * @throws IOException if the instance cannot be written.
     */
    public static String toJsonString(FileInfo argFileInfo) throws IOException {
        // Jackson writes UTF-8 to a byte stream, so the bytes are decoded with the same charset.
        try (ByteArrayOutputStream os = new ByteArrayOutputStream();) {
            writeJson(argFileInfo, os);
            return new String(os.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the JSON representation of the given <code>FileInfo</code> to the given output stream.
     * 
     * @param argFileInfo instance to write.
     * @param argOutput stream to write to.
     * @throws IOException if the instance cannot be written.
     */
    public static void writeJson(FileInfo argFileInfo, OutputStream argOutput) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Dates are written as formatted text instead of epoch milliseconds.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.writer().writeValue(argOutput, argFileInfo);
    }

    /**
     * Returns a new instance holding information about the given <code>File</code>. Directories, if any, will also be
     * scanned. <code>argFilter</code> and <code>argRecurseLevels</code> determine which directories will be scanned.
     * 
     * @param argFile file or directory whose information will be stored.
     * @return new instance.
     */
    private static FileInfo forFile(File argFile,
                                    String argName,
                                    Optional<FileFilter> argFilter,
                                    int argRecurseLevels,
                                    Function<File, Boolean> argIsDeleteAllowed) {
        // Null fields are left out of the JSON (NON_NULL), so a file has no "list" and a directory
        // has no "size".
        FileInfo fi = new FileInfo();
        fi.setName(argName);
        fi.setModified(new Date(argFile.lastModified()));

        if (argFile.isDirectory()) {
            File[] found;
            // Example: depth 2 lists the directory's entries, passing 1 to each child. Each
            // subdirectory then lists its own entries, passing 0, so directories at the third
            // level get an empty list.
            if (argRecurseLevels <= 0) {
                found = new File[0];
            } else if (argFilter.isPresent()) {
                // The same filter applies at every level, so a filter that rejects directories
                // also stops recursion into them.
                found = argFile.listFiles(argFilter.get());
            } else {
                found = argFile.listFiles();
            }
            // listFiles returns null when the directory cannot be read. The list then stays null,
            // and the entry is written like a file with no size.
            if (found != null) {
                List<FileInfo> contents = new LinkedList<>();
                if (found.length > 0) {
                    for (File file : found) {
                        // Children are named by their simple name, and only the top entry gets
                        // argName. Order follows listFiles, which is unspecified.
                        contents.add(forFile(file, file.getName(), argFilter, argRecurseLevels - 1, argIsDeleteAllowed));
                    }
                }
                fi.setList(contents);
            }
        } else {
            fi.setSize(argFile.length());
        }

        // The delete test runs for every entry, including directories and the top entry.
        fi.setDeleteAllowed(argIsDeleteAllowed.apply(argFile));

        return fi;
    }

    /**
     * Returns the filename.
     * 
     * @return file name.
     */
    @JsonIgnore
    public String getFilename() {
        // Ignored by JSON so the name appears only once, under "name".
        return getName();
    }

    /**
     * Returns the list of directory contents, if this is a directory. If this is a file, then the list will be null. If
     * directory recursion was stopped before reaching any inner-most directories, then the list will be empty.
     * 
     * @return list of directory contents, or null.
     */
    public List<FileInfo> getList() {
        return _list;
    }

    /**
     * Returns the last time the file or directory was modified.
     * 
     * @return last modified date.
     */
    public Date getModified() {
        return _modified;
    }

    /**
     * Returns the last modified time formatted as an ISO date and time.
     * 
     * @return last modified time.
     */
    @JsonIgnore
    public String getModifiedTime() {
        return DateUtils.formatIsoDateTime(getModified());
    }

    /**
     * Returns the file name without its path.
     * 
     * @return name of the file.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns number of bytes this file holds.
     * 
     * @return bytes this file holds. Null if this is a directory.
     */
    public Long getSize() {
        return _size;
    }

    /**
     * Gets if the file is allowed to be deleted.
     * 
     * @return the is delete allowed
     */
    @JsonIgnore
    public boolean isDeleteAllowed() {
        // Excluded from JSON, so an instance read with readJson always reports false.
        return _isDeleteAllowed;
    }

    /**
     * Sets the list of directory contents.
     * 
     * @param argList a list of files in this directory or null if this instance represents a file.
     */
    public void setList(List<FileInfo> argList) {
        _list = argList;
    }

    /**
     * Sets the last modified time of the file or directory this instance represents.
     * 
     * @param argModified last modified date.
     */
    public void setModified(Date argModified) {
        _modified = argModified;
    }

    /**
     * Sets the name of the file without its path.
     * 
     * @param argFileName the simple name of the file or directory.
     */
    public void setName(String argFileName) {
        _name = argFileName;
    }

    /**
     * Sets the size of the file in bytes.
     * 
     * @param argSize size of the file in bytes.
     */
    public void setSize(long argSize) {
        _size = argSize;
    }

    @Override
    public String toString() {
        try {
            return toJsonString(this);
        } catch (IOException ex) {
            // Falls back to Object.toString if serialization fails, so toString never throws.
            return super.toString();
        }
    }

    /**
     * Set if the file is allowed to be deleted
     * 
     * @param argIsDeleteAllowed value to set
     */
    private void setDeleteAllowed(boolean argIsDeleteAllowed) {
        _isDeleteAllowed = argIsDeleteAllowed;
    }
}
