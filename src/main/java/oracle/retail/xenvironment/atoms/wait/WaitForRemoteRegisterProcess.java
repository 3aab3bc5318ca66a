/*
 * Waits until remote xenvironment engines no longer report the configured command as in progress.
 * With register_name set, it looks up that register's registration data and builds a host address
 * from its host name and environment port. It then sends the command to that engine alone; without
 * register_name, the command goes to all engines. Each poll re-sends the command and passes every
 * reply to isProcessing.
 */
package oracle.retail.xenvironment.atoms.wait;

import dtv.ipc.ActionState;
import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WaitForRemoteRegisterProcess extends AbstractWait
{

    private static final Logger LOG = LogManager.getLogger();
    public static final String COMMAND = "command";
    public static final String REGISTER_NAME = "register_name";

    @Inject
    private IpcMessageHelper _msgHelper;
    @Inject
    private RegistrationDataManager _rdm;

    @Override
    protected boolean isDone()
    {

        IHostConnectInfo remoteRegisterInfo = null;
        SystemInformation sysInfo = null;

        if (getRemoteRegisterName() != null)
        {
            sysInfo = _rdm.getRegisterDataByHostname(getRemoteRegisterName());
            remoteRegisterInfo = getHostInfo(sysInfo);
            // An unresolvable host gives null from getHostInfo. The poll then reports not done, so
            // the wait goes on until the host resolves or the timeout passes.
            if (remoteRegisterInfo == null)
            {
                return (false);
            }
        }

        // query the remote xenvironment engine (or all engines) for the state of the configured command
        Map<Long, Map<String, String>> results;
        if (remoteRegisterInfo != null)
        {
            Map<String, String> result = _msgHelper.sendMessageToXenvironmentEngine(remoteRegisterInfo,
                                                                                   getCheckProgressCommand(),
                                                                                   null);
            Map<Long, Map<String, String>> registerEntry = new HashMap<>();
            // The single reply is keyed by register number, so both paths feed the same result
            // map.
            registerEntry.put(sysInfo.getRegNum(), result);
            results = registerEntry;
        }
        else
        {
            results = _msgHelper.sendMessageToAllXenvironmentEngines(getCheckProgressCommand(), null);
        }

        boolean allDone = true;
        for (Map.Entry<Long, Map<String, String>> e : results.entrySet())
        {
            LOG.info(() -> "Checking result from register " + e.getKey());
            // The first register still processing ends the check. An empty result map leaves
            // allDone true, so the wait succeeds.
            if (isProcessing(e.getValue()))
            {
                LOG.info(() -> "Register " + e.getKey() + " still processing.");
                allDone = false;
                break;
            }
        }
        return (allDone);
    }

    protected boolean isProcessing(Map<String, String> result)
    {
        // Reads the reply's methodState and compares it with the numeric result of
        // ActionState.ERROR; a match counts as still processing. Subclasses may override this
        // test.
        String methodState = result.get("methodState");
        return (methodState.equals(ActionState.ERROR.getNumericResult()));
    }

    private String getCheckProgressCommand()
    {
        return (config().get(COMMAND));
    }

    private IHostConnectInfo getHostInfo(SystemInformation argSysInfo)
    {
        int ipcPort = argSysInfo.getEnvPort();
        IHostConnectInfo hostInfo = null;
        try
        {
            hostInfo = HostInfo.make(argSysInfo.getHostName(), ipcPort);
        }
        catch (UnknownHostException ex)
        {
            LOG.error("Could not get Host InetAdress for {}", argSysInfo.getHostName());
        }
        return (hostInfo);
    }

    private String getRemoteRegisterName()
    {
        return (config().get(REGISTER_NAME));
    }

}
