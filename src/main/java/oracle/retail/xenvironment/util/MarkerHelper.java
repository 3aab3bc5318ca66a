package oracle.retail.xenvironment.util;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.IEventAware;
import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.Action;
import oracle.retail.xenvironment.action.ActionDescriptor;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.action.AtomRunner;
import oracle.retail.xenvironment.action.Chain;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.state.SystemState;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * Reads and writes marker files in the configured marker directory. Remote markers are named
 * "remotemarker_<host>___<name>", while local markers use the bare name.
 */
public class MarkerHelper {
    private static final Logger LOG = LogManager.getLogger();

    /** Standard prefix added to all replicated remote markers */
    private static final String REMOTEMARKER_PREFIX = "remotemarker_";

    /** Something special to distinguish from other hostnames */
    private static final String LOCALHOST = "localhost";

    @Inject
    private EventManager _eventManager;

    /**
     * Strips remote marker prefixes from marker names, leaving just the base marker file
     * 
     * @param argFileName
     *            The marker file name
     * @return Base marker name
     */
    public static final String getBaseMarkerFileName(String argFileName) {
        EntryMessage e = LOG.traceEntry("getBaseMarkerFileName({})", argFileName);
        // Remote names must contain "___" after the host. Only the segment between the first and
        // second separator is returned, so "remotemarker_reg2___A1" gives "A1".
        return LOG.traceExit(e, isRemoteMarker(argFileName) ? argFileName.split("___")[1] : argFileName);
    }

    /**
     * Gets the associated hostname for a given remote-replicated marker file, if possible
     * 
     * @param argFileName
     *            The marker file name
     * @return Hostname
     */
    public static final String getHostNameFromMarkerFile(String argFileName) {
        EntryMessage e = LOG.traceEntry("getHostNameFromMarkerFile({})", argFileName);
        // The prefix is used as a regex, which works because it has no metacharacters. For
        // "remotemarker_reg2___A1", splitting on "___" gives "remotemarker_reg2", and splitting
        // that on the prefix gives ["", "reg2"], so the host is "reg2". Non-remote names get the
        // "localhost" sentinel that getMarkerForAlert recognises.
        String hostName = isRemoteMarker(argFileName) ? argFileName.split("___")[0].split(REMOTEMARKER_PREFIX)[1]
                : LOCALHOST;
        return LOG.traceExit(e, hostName);
    }

    /**
     * Tests whether the given marker file is a replicated remote marker
     * 
     * @param argMarkerFileName
     *            The marker file name
     * @return true if the given marker file is a replicated remote marker
     */
    public static final boolean isRemoteMarker(String argMarkerFileName) {
        // The check is case-sensitive, and a null name throws.
        return argMarkerFileName.startsWith(REMOTEMARKER_PREFIX);
    }

    /**
     * The regex must match the whole file name, not just a part of it. A missing marker directory
     * throws, which propagates out of checkAllowDenyMarkers.
     */
    private static File[] listFilesMatching(File root, String regex) {
        if (!root.isDirectory()) {
            throw new IllegalArgumentException(root + " is no directory.");
        }
        final Pattern p = Pattern.compile(regex);
        return root.listFiles(file -> p.matcher(file.getName()).matches());
    }

    /**
     * Only events named "storeStateChange" and "registerStateChange" are handled, and all others
     * are ignored. An IOException is logged and not rethrown, so a failed marker update does not
     * reach the event manager.
     */
    private final IEventAware _eventHandler = new EventHandler() {
        @Override
        protected void handle(Event event) {
            LOG.info("Detected system state change, updating markers on disk.");

            try {
                if (event.getName().equals("storeStateChange")) {
                    // The store payload wraps the state in a field, while the register payload is
                    // the enum itself.
                    updateStoreStateMarkers(((SystemState.StoreStateEventPayload) event.getPayload()).storeState);
                } else if (event.getName().equals("registerStateChange")) {
                    updateRegisterStateMarkers((SystemState.RegisterState) event.getPayload());
                }
            } catch (IOException ex) {
                LOG.catching(ex);
            }
        }

    };

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Checks whether any log step marker of the given root chain's action tree exists in the marker directory.
     * 
     * @param argRootChain
     *            The root chain.
     * @return true if at least one log step marker exists; false otherwise or if the directory cannot be listed.
     */
    public boolean areRootChainLogStepMarkersPresent(Chain argRootChain) {
        Set<String> markers = new HashSet<>();
        argRootChain.getActionDescriptor().addPaths(markers);
        // Only the last path component of each listed file is compared with the collected paths,
        // so a collected path containing a directory part never matches.
        try (Stream<Path> files = Files.list(getMarkerDirectory().toPath())) {
            return files.anyMatch(p -> markers.contains(p.toFile().getName()));
        } catch (IOException ex) {
            LOG.catching(ex);
            return false;
        }
    }

    /**
     * Check all allow/deny markers relating to this action.
     * 
     * @param allowMarkers
     *            regular expression for the allow markers relating to this action. At least one file matching it must
     *            exist on disk for this action to perform.
     * @param denyMarkers
     *            regular expression for the deny markers relating to this action. No file matching it may exist on
     *            disk for this action to perform.
     * @return true if allow/deny markers indicate it is OK to perform the current action.
     */
    public boolean checkAllowDenyMarkers(String allowMarkers, String denyMarkers) {
        // check allow/deny markers
        LOG.debug("Checking allow and deny markers...Allow markers: '{}', Deny markers: '{}'", allowMarkers,
                denyMarkers);

        File directory = getMarkerDirectory();

        // if denyMarkers specified, none of the denyMarkers can exist
        if (!StringUtils.isEmpty(denyMarkers) && listFilesMatching(directory, denyMarkers).length > 0) {
            LOG.warn("One or more deny markers exist for this action: " + denyMarkers);
            return false;
        }

        // if allowMarkers specified, at least one allowMarker must exist.
        if (!StringUtils.isEmpty(allowMarkers)) {
            if (listFilesMatching(directory, allowMarkers).length == 0) {
                LOG.warn("None of the specified allow markers exist for this action.");
                return false;
            }
            LOG.info("One or more allow markers exist for this action: " + allowMarkers);
        }
        return true;
    }

    /**
     * Erase the root marker, then recursively all child markers.
     * 
     * @param argActionDescriptor
     *            The root chain's descriptor.
     */
    public void eraseAllLogStepMarkers(ActionDescriptor argActionDescriptor) {
        // erase the root marker
        eraseLogStepMarker(argActionDescriptor);

        // recursively erase all child markers.
        List<ActionDescriptor> children = argActionDescriptor.getChildren();
        // A null child list marks a leaf.
        if (children != null) {
            for (ActionDescriptor child : children) {
                eraseAllLogStepMarkers(child);
            }
        }
    }

    /**
     * Erases the log step marker for the given action if one exists.
     * 
     * @param argActionDescriptor
     *            The action descriptor of any action type.
     */
    public void eraseLogStepMarker(ActionDescriptor argActionDescriptor) {
        File markerFile = getLogStepMarkerFile(argActionDescriptor);
        try {
            // Failures are swallowed so that execution and the alias step below still proceed.
            eraseMarker(markerFile);
        } catch (Exception ex) {
            //
            // Don't let marker erasure problems impact action execution.
            //
            LOG.warn("Error removing marker file:" + markerFile, ex);
        }

        // If this is an alias, delete the marker of its single child.
        if (argActionDescriptor.isAlias()) {
            // An alias is expected to have exactly one child, and only the first child is used.
            eraseLogStepMarker(argActionDescriptor.getChildren().get(0));
        }
    }

    /**
     * Erases the marker file if it exists.
     * 
     * @param argMarkerFile
     *            The name of the marker file to erase.
     * @throws IOException
     */
    public void eraseMarker(File argMarkerFile) throws IOException {
        // A null file is tolerated because getMarkerFile returns null for a null name.
        if (argMarkerFile != null) {
            if (argMarkerFile.exists()) {
                LOG.debug("Erasing marker file '" + argMarkerFile + "'.");
                // This still throws if the file disappears between the exists check and the
                // delete.
                Files.delete(argMarkerFile.toPath());
            } else {
                LOG.debug("Marker file '" + argMarkerFile + "' does not exist.");
            }
        } else {
            LOG.trace("Skipping marker file erase - marker file name argument is empty.");
        }
    }

    /**
     * Erases the marker file if it exists.
     * 
     * @param argMarkerFile
     *            The name of the marker file to erase.
     * @throws IOException
     */
    public void eraseMarker(String argMarkerFile) throws IOException {
        eraseMarker(getMarkerFile(argMarkerFile));
    }

    /**
     * Returns the base names of the configured alert marker files found in the marker directory.
     * 
     * @return the base names of existing alert marker files.
     */
    public Collection<String> getAlertMarkers() {
        Set<String> alertMarkerFileList = _xenvConfig.getAlertMarkerFileNames();
        Collection<String> results = new LinkedList<>();
        for (File markerFile : listMarkerFiles()) {
            // Matching is on the full file name, including any remote prefix. Names are returned
            // stripped, so a local marker and a remote copy of the same alert both yield the same
            // base name.
            if (alertMarkerFileList.contains(markerFile.getName())) {
                results.add(getBaseMarkerFileName(markerFile.getName()));
            }
        }
        return results;
    }

    /**
     * Returns the names of the configured registration broadcast markers found in the marker directory.
     * 
     * @return a list of marker file names
     */
    public Collection<String> getBroadcastableMarkers() {
        List<String> broadcastableMarkerFileList = Arrays.asList(_xenvConfig.getRegistrationBroadcastMarkers());
        Collection<String> results = new LinkedList<>();
        for (File markerFile : listMarkerFiles()) {
            if (broadcastableMarkerFileList.contains(markerFile.getName())) {
                // Unlike getAlertMarkers, names are returned with any remote prefix kept.
                results.add(markerFile.getName());
            }
        }
        return results;
    }

    /**
     * Returns the log step marker file for the given action.
     * 
     * @param argAction
     *            The action descriptor of any action type and returns the marker file that would be created for that
     *            step.
     * @return The log step marker file.
     */
    public File getLogStepMarkerFile(ActionDescriptor argAction) {
        return new File(getMarkerDirectory(), argAction.getPath());
    }

    /**
     * Returns the specified marker as a file object from the marker folder on disk.
     * 
     * @param argName
     *            The name of the marker.
     * @return The marker file.
     */
    public File getMarkerFile(String argName) {
        if (argName == null) {
            return null;
        }

        // Any separator means the argument is treated as a path rather than as a name inside the
        // marker directory.
        if (argName.contains("/") || argName.contains("\\")) {
            // Is a canonical name or full path to marker file specified?
            return XenvFileUtils.toCanonicalFile(argName);
        }
        return new File(getMarkerDirectory(), argName);
    }

    /**
     * The marker file that should be created to indicate when a deployment file was first discovered by a registered
     * instance of Xenvironment.
     * 
     * @param argDeploymentId
     *            The deployment id of the queued deployment on this register.
     * @return The marker file.
     */
    public File getMarkerWhenDeploymentFound(Long argDeploymentId) {
        if (argDeploymentId == null) {
            LOG.trace("Returning null marker file - deployment id argument is null.");
            return null;
        }

        // For example, id 42 gives "found_deployment_42.ok" in the marker directory.
        String markerFileName = "found_deployment_" + argDeploymentId + ".ok";
        return getMarkerFile(markerFileName);
    }

    /**
     * The marker file that corresponds to an alert marker.
     * 
     * @param argAlertID
     *            - the unique alert ID of the alert for which a marker file is to be found
     * @param argHostname
     *            - the remote system on which the alert was generated, or the dummy hostname "localhost" if generated
     *            by local system
     * @return The marker file.
     */
    public File getMarkerForAlert(String argAlertID, String argHostname) {
        String name;
        // "localhost" is the same sentinel getHostNameFromMarkerFile returns, so passing
        // getBaseMarkerFileName(n) and getHostNameFromMarkerFile(n) back in rebuilds n. For
        // example, host "reg2" and id "A1" give "remotemarker_reg2___A1".
        if (LOCALHOST.equals(argHostname)) {
            name = argAlertID;
        } else {
            // remote marker name: prefix, host name, "___" separator, alert id
            name = REMOTEMARKER_PREFIX + argHostname + "___" + argAlertID;
        }

        return getMarkerFile(name);
    }

    /**
     * List of all alerts for which Xenvironment has a .resume alert response properties file.
     * 
     * @return list of alert names for which response files exist on disk.
     */
    public Collection<String> getResumeMarkers() {
        EntryMessage e = LOG.traceEntry("getResumeMarkers()");
        Collection<File> resumeFileList = listMarkerFiles("^.*\\.resume$");
        Collection<String> results = new LinkedList<>();
        for (File aFile : resumeFileList) {
            // Only the last extension is removed, so "a.b.resume" gives "a.b".
            results.add(FilenameUtils.getBaseName(aFile.getName()));
        }
        return LOG.traceExit(e, results);
    }

    /**
     * Hook into the event system so we can respond to state changes.
     */
    public void init() {
        // Until this runs, on-disk state markers do not follow state changes. The injected event
        // manager must already be set.
        _eventManager.registerEventHandler(_eventHandler, new EventDescriptor("systemState"));
    }

    /**
     * Lists all files in the marker directory.
     * 
     * @return An empty collection if the marker directory cannot be listed.
     */
    public Collection<File> listMarkerFiles() {
        // The listing is null when the directory is missing or cannot be read.
        File[] fileList = getMarkerDirectory().listFiles();
        if (fileList == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(fileList);
    }

    /**
     * Lists files in the marker directory that match a Java regular expression.
     * 
     * @param argRegularExpression
     *            The regular expression used to find matching files.
     * @return The marker files that match the given regular expression.
     */
    public Collection<File> listMarkerFiles(String argRegularExpression) {
        File[] fileList = FileUtils.getFileList(getMarkerDirectory(), argRegularExpression, 0);
        if (fileList == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(fileList);
    }

    /**
     * Checks if a given type of marker file has contents.
     * 
     * @param argAlertFilename
     *            The name of a marker file, not a path.
     * @return true if the given marker is a remote marker or its file contains at least one byte; false otherwise or
     *         if the file size cannot be read.
     */
    public final boolean markerFileHasContents(String argAlertFilename) {
        try {
            // Remote markers count as having contents without touching the disk. Any I/O failure,
            // including a missing file, yields false.
            return isRemoteMarker(argAlertFilename) || Files.size(getMarkerFile(argAlertFilename).toPath()) > 0L;
        } catch (IOException ex) {
            LOG.error("Marker file '" + argAlertFilename
                    + "' could not be found, so its contents are assumed to be nothing.");
            return false;
        }
    }

    /**
     * Write the log step markers for the entire action tree.
     * 
     * @param argParent
     *            The root to write markers for.
     * @param argActionDescriptor
     *            The root's descriptor.
     * @throws IOException
     */
    public void writeAllLogStepMarkers(Action argParent, ActionDescriptor argActionDescriptor) throws IOException {
        LOG.info("Writing out all chain markers.");
        // The root descriptor itself gets no marker, only its descendants do.
        writeAllLogStepMarkersImpl(argParent, argActionDescriptor);
    }

    /**
     * Writes a marker file with some detailed information if the action's descriptor is an atom.
     * 
     * @param argAction
     *            The action.
     * @param argActionDescriptor
     *            The action_descriptor.
     * @throws IOException
     */
    public void writeLogStepMarker(Action argAction, ActionDescriptor argActionDescriptor) throws IOException {
        // Non-atom descriptors get no marker.
        if (argActionDescriptor.isAtom()) {
            writeMarker(argAction, getLogStepMarkerFile(argActionDescriptor));
        }
    }

    /**
     * Writes a marker file with some detailed information about the given action.
     * 
     * @param argAction
     *            The action to write meta data for.
     * @param argMarkerFile
     *            The marker file to write.
     * @throws IOException
     */
    public void writeMarker(Action argAction, File argMarkerFile) throws IOException {
        writeMarker(argAction, argMarkerFile, null);
    }

    /**
     * Writes a marker file with some detailed information about the given action.
     * 
     * @param argAction
     *            The action to write meta data for.
     * @param argMarkerFile
     *            The marker file to write.
     * @param argActionResult
     *            The action's result. may be null.
     * @throws IOException
     */
    public void writeMarker(final Action argAction, final File argMarkerFile, final ActionResult argActionResult)
            throws IOException {
        // The content is built only when the file is non-null. It holds the action name, plus the
        // action class for an AtomRunner and the state and message when a result is given.
        writeMarker(argMarkerFile, () -> {
            StringBuilder sb = new StringBuilder();
            sb.append("Action name: ").append(argAction.getActionDescriptor().getName());

            if (argAction instanceof AtomRunner) {
                sb.append("\nAction class: ").append(((AtomRunner) argAction).getActionClass());
            }

            if (argActionResult != null) {
                sb.append("\nAction state: ").append(argActionResult.getActionState());
                sb.append("\nMessage: ");
                if (StringUtils.isEmpty(argActionResult.getMessage())) {
                    sb.append("(None provided)");
                } else {
                    sb.append(argActionResult.getMessage());
                }
            }

            sb.append('\n');
            return sb.toString();
        });
    }

    /**
     * Write out a marker file, overwriting it if it already exists.
     * 
     * @param argMarkerFile
     *            File to write to
     * @throws IOException
     */
    public void writeMarker(String argMarkerFile) throws IOException {
        writeMarker(getMarkerFile(argMarkerFile), () -> {
            // The content is just the current timestamp, and any existing file is overwritten.
            return new Date().toString() + "\n";
        });
    }

    /**
     * Write a marker file to disk, overwriting any existing marker file with the same name.
     * 
     * @param argMarkerFile
     *            The marker file to write to.
     * @throws IOException
     */
    public void writeMarker(File argMarkerFile) throws IOException {
        writeMarker(argMarkerFile, () -> {
            return new Date().toString() + "\n";
        });
    }

    private File getMarkerDirectory() {
        return _xenvConfig.getMarkerDirectory();
    }

    private void updateRegisterStateMarkers(SystemState.RegisterState argRegisterState) throws IOException {
        // Other states leave the markers untouched.
        switch (argRegisterState) {
        case REGISTER_CLOSED:
            // delete the register open marker
            eraseMarker(_xenvConfig.getRegisterOpenMarkerFilePath().getName());
            break;
        case REGISTER_OPEN:
            // create the register open marker
            writeMarker(_xenvConfig.getRegisterOpenMarkerFilePath().getName());
            break;
        default:
            break;
        }
    }

    private void updateStoreStateMarkers(SystemState.StoreState argStoreState) throws IOException {
        switch (argStoreState) {
        // Each state leaves at most one of the open and closing markers in place. The write comes
        // before the erase, so both can exist briefly, and a failed write skips the erase.
        case STORE_CLOSED:
            // delete the store closing marker
            eraseMarker(_xenvConfig.getStoreClosingMarkerFilePath().getName());
            // delete the store open marker
            eraseMarker(_xenvConfig.getStoreOpenMarkerFilePath().getName());
            break;
        case STORE_CLOSING:
            // create the store closing marker
            writeMarker(_xenvConfig.getStoreClosingMarkerFilePath().getName());
            // delete the store open marker
            eraseMarker(_xenvConfig.getStoreOpenMarkerFilePath().getName());
            break;
        case STORE_OPEN:
            // create the store open marker
            writeMarker(_xenvConfig.getStoreOpenMarkerFilePath().getName());
            // delete the store closing marker
            eraseMarker(_xenvConfig.getStoreClosingMarkerFilePath().getName());
            break;
        default:
            break;
        }
    }

    private void writeAllLogStepMarkersImpl(Action argParent, ActionDescriptor argActionDescriptor) throws IOException {
        // The same parent action is passed for every descendant, so every marker records that
        // parent's action name. The argument's own child list must be non-null.
        for (ActionDescriptor actionDescriptor : argActionDescriptor.getChildren()) {
            writeLogStepMarker(argParent, actionDescriptor);
            if (actionDescriptor.getChildren() != null) {
                writeAllLogStepMarkersImpl(argParent, actionDescriptor);
            }
        }
    }

    /**
     * A null file is skipped so that callers can pass the result of getMarkerFile directly.
     */
    private void writeMarker(File argMarkerFile, Supplier<String> contents) throws IOException {
        if (argMarkerFile == null) {
            LOG.trace("Skipping marker file write - marker file name argument is empty.");
        } else {
            LOG.debug("Writing marker file: " + argMarkerFile);
            FileUtils.writeFile(argMarkerFile, contents.get());
        }
    }
}
