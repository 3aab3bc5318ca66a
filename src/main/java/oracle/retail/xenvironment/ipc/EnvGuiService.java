/*
 * Dispatches IPC calls from the UI by method name. It deletes alert marker files, sends alert
 * detail text to the UI, records that the UI has started, and routes the password-file and
 * lock-user actions. Marker files are read or deleted only when their canonical path lies inside
 * the configured marker directory. Every call returns an empty map; errors are logged and never
 * returned to the caller.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;
import dtv.util.StringUtils;
import dtv.util.config.ConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.security.LockUserHelper;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.ui.UIMessenger;
import oracle.retail.xenvironment.ui.alerts.AlertData;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.util.MarkerHelper;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnvGuiService implements IIpcService {

    private static final String ALERT_ID = "Alert_ID";
    private static final String HOSTNAME = "hostname";
    private static final String LOCALHOST = "localhost";
    /**
     * Caps how much of a marker file is read into an alert detail message.
     */
    private static final int MAX_SIZE_TO_READ = 8388608; // 8MB
    private static final Logger LOG = LogManager.getLogger(EnvGuiService.class);

    /**
     * The default action names can be replaced through the setters below.
     */
    private String _lockUserAction = "IPC_LOCK_USER";
    private String _generatePasswordFileAction = "IPC_GENERATE_PASSWORD_FILE";

    @Inject
    private ActionFactory _actionFactory;
    @Inject
    private SystemState _systemState;
    @Inject
    private UIMessenger _uiMessenger;
    @Inject
    private MarkerHelper _markerHelper;
    @Inject
    private RegistrationDataManager _registrationDataManager;
    @Inject
    private XenvConfig _xenvConfig;


    @Override
    public Map<String, String> invoke(IpcRequest argRequest) {
        try {
            // valueOf throws for a name that is not an IpcMessageType constant, and the catch
            // below logs it. The default branch covers constants that have no case here.
            switch (IPCClientMessageHelper.IpcMessageType.valueOf(argRequest.getMethod())) {
                case RemoveMarker: 
                    removeMarker(argRequest.getParams().get("marker_file"));
                    break;
                case AlertDetail: 
                    sendAlertDetail(argRequest.getParams().get(ALERT_ID), argRequest.getParams().get(HOSTNAME));
                    break;
                case Initialize:
                    LOG.info("Received init message from UI.");
                    // The running flag is set before initialize, so it is already true while the
                    // messenger initializes.
                    _systemState.setUiIsRunning(true);
                    _uiMessenger.initialize();
                    break;
                case IPC_GENERATE_PASSWORD_FILE: 
                    _actionFactory.routeAction(_generatePasswordFileAction, argRequest.getParams()); 
                    break;
                case IPC_LOCK_USER:
                    // The request's parameters are copied into a new map, so adding "args" leaves
                    // the request's own map unchanged.
                    Map<String, String> params = new HashMap<>(argRequest.getParams());
                    params.put("args", buildLockUserArgs(argRequest.getParams()));
                    _actionFactory.routeAction(_lockUserAction, params);
                    break;
                default: LOG.warn("Received unknown method call \"" + argRequest.getMethod() + "\""); break;
            }
        } catch (Throwable ex) {
            LOG.catching(ex);
        }
        return new HashMap<>();
    }
    
    public void setGeneratePasswordFileAction(String argGeneratePasswordFileAction) {
        _generatePasswordFileAction = argGeneratePasswordFileAction;
    }

    public void setLockUserAction(String argLockUserAction) {
        _lockUserAction = argLockUserAction;
    }
    
    /**
     * Produces "LOCKED_USER=<user> LOCKED_UNTIL=<time>", for example "LOCKED_USER=u1
     * LOCKED_UNTIL=<time>". A missing user appends "null". getOrDefault uses the computed time
     * only when the key is absent, yet calculateLockedUntilTime runs on every call because Java
     * evaluates the argument first.
     */
    private String buildLockUserArgs(Map<String, String> argParams) {
        StringBuilder args = new StringBuilder();

        args.append("LOCKED_USER")
            .append('=')
            .append(argParams.get("LOCKED_USER"))
            .append(' ');
        args.append("LOCKED_UNTIL")
            .append('=')
            .append(argParams.getOrDefault("LOCKED_UNTIL",
                    String.valueOf(LockUserHelper.calculateLockedUntilTime(_xenvConfig))));
        return args.toString();
    }

    /**
     * Receives the marker_file request parameter. The file is deleted only if it resolves inside
     * the marker directory.
     */
    private void removeMarker(String argAlertID) {
        LOG.info("Deleting alert " + argAlertID);
        try {
            File markerFile = _markerHelper.getMarkerFile(argAlertID);
            if (!isInMarkerDirectory(markerFile)) {
                LOG.warn("Not deleting alert {}: file is outside the marker directory", argAlertID);
                return;
            }
            // FileUtils.forceDelete throws when the file does not exist; the catch below only logs
            // it.
            FileUtils.forceDelete(markerFile);
        } catch (IOException e) {
            LOG.error("Unable to delete alert!", e);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so /m/../etc becomes /etc and is rejected.
     * Path.startsWith compares whole name elements, so /m2/a is not inside /m. The directory
     * itself is also rejected.
     */
    private boolean isInMarkerDirectory(File argFile) throws IOException {
        Path directory = _xenvConfig.getMarkerDirectory().getCanonicalFile().toPath();
        Path file = argFile.getCanonicalFile().toPath();
        return file.startsWith(directory) && !file.equals(directory);
    }

    private void sendAlertDetail(String argAlertID, String argHostname) {
        LOG.debug("sendAlertDetail({}, {})", argAlertID, argHostname);
        String msg;
        // Only a localhost alert reads the marker file. For any other host the UI is told which
        // register to check.
        if (LOCALHOST.equalsIgnoreCase(argHostname)) {
            File markerFile = _markerHelper.getMarkerForAlert(argAlertID, argHostname);
            try {
                if (!isInMarkerDirectory(markerFile)) {
                    LOG.warn("Alert detail was requested for a file outside the marker directory {}", argAlertID);
                    return;
                }
            } catch (IOException e) {
                LOG.catching(e);
                return;
            }
            // The buffer is the file length, capped at 8 MB. A missing file has length 0, and
            // opening it below raises FileNotFoundException.
            byte[] bytes = new byte[(markerFile.length() <= MAX_SIZE_TO_READ) ? (int) markerFile.length() : MAX_SIZE_TO_READ];
            try (FileInputStream fis = new FileInputStream(markerFile)) {
                fis.read(bytes, 0, bytes.length);
            } catch (FileNotFoundException ignored) {
                LOG.error("Alert detail was requested for non-existent alert marker {}", argAlertID);
                return;
            } catch (IOException e) {
                LOG.catching(e);
                return;
            }
            msg = StringUtils.getString(bytes);
        } else {
            String host = argHostname;
            try {
                // Gives, for example, "register #3 (host)". If the register lookup throws
                // ConfigException, the bare hostname is used instead.
                host = "register #" + _registrationDataManager.getRegisterDataByHostname(argHostname).getRegNum() + " (" + argHostname + ")";
            } catch (ConfigException ex) {
                LOG.debug("Couldn't resolve register number, will use generic message.", ex);
            }
            msg = "Please see "+ host +" for more information.";
        }

        _uiMessenger.send(AlertData.makeDetailMessage(argAlertID, msg));
    }
}
