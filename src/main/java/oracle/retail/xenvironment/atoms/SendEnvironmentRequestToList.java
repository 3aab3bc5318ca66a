/*
 * Sends the configured action request to a set of register systems, chosen from a configured list
 * of register numbers or, when that list is empty or absent, from the active registrations. Each
 * host is tried on its own; failures are logged and collected, and every attempted host, failed or
 * not, also goes into the completed set. When a notified-registers file is configured, both sets
 * are marshalled into it with JaxbHelper. The result is error if that write fails, warning if any
 * host failed, and success otherwise.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.jaxb.JaxbHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.update.NotifiedRegisterData;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends a request to run an action to a list of registered environment engines. If no registers are
 * configured, only those that are currently active will be contacted. This action will remember the
 * identity of those that it failed to contact in the notified registers file.
 *
 */
public class SendEnvironmentRequestToList extends AbstractSendEnvironmentRequest {
    private static final Logger LOG = LogManager.getLogger();

    /** Configuration key for whether or not to try to contact the local host as well. */
    public static final String INCLUDE_LOCAL = "include_local";

    /** Configuration key for a list of registers. List of register ids. */
    public static final String REGISTERS = "registers";

    /** Configuration key for location to write the list of notified registers */
    public static final String NOTIFIED_REGISTERS_FILE = "notified_registers_file";

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {

        // Both sets hold host names, so two registers that share a host name are counted once.
        Set<String> failedRegisters = new HashSet<>();
        Set<String> completedRegisters = new HashSet<>();

        for (SystemInformation sysInfo : getRegisters()) {
            if (sysInfo == null) {
                LOG.warn("Found a null SystemInformation!");
                continue;
            }
            String hostName = sysInfo.getHostName();
            // Catching every exception per host lets the loop go on to the remaining registers
            // after one fails to answer.
            try {
                LOG.debug("Sending request to run {} to {}.", getActionToSend(), hostName);
                sendMessage(sysInfo.asEngineConnectInfo());
            } catch (Exception ex) {
                LOG.error("Register " + sysInfo.getRegNum() + " at  [" + hostName + "] failed:" + ex);
                failedRegisters.add(hostName);
            }
            // This runs after the catch as well, so a failed host appears in both the completed
            // and the failed list.
            completedRegisters.add(hostName);
        }

        File notifiedRegistersFile = getNotifiedRegistersFile();
        // Writing is skipped when no file comes back for the setting, which makes the
        // notified-registers file optional.
        if (notifiedRegistersFile != null) {
            NotifiedRegisterData data = new NotifiedRegisterData();
            data.setNotifiedRegisterList(completedRegisters);
            data.setFailedRegisterList(failedRegisters);
            try {
                // The second argument is a tmp directory under the environment data directory,
                // handed to the marshaller along with the target file.
                JaxbHelper.marshal(data, notifiedRegistersFile,
                        new File(_xenvConfig.getEnvDataDir(), "tmp"));
            } catch (JAXBException | IOException e) {
                LOG.catching(e);
                // A write failure overrides the per-host outcome: the result is error even if
                // every send succeeded.
                return ActionResult.error("Unable to write notified registers file!");
            }
        }

        return !failedRegisters.isEmpty()
                ? ActionResult.warning("Not able to communicate with all registers. " + "Failed: " + failedRegisters)
                : ActionResult.success("Sent requests to all registers.");
    }

    private String[] getConfiguredRegisters() {
        return config().array(REGISTERS);
    }

    private File getNotifiedRegistersFile() {
        return XenvFileUtils.toCanonicalFile(config().get(NOTIFIED_REGISTERS_FILE));
    }

    /**
     * With no configured list, inactive registrations are always excluded, and the local one is
     * excluded too unless include_local is true. With a list, entries are parsed as register
     * numbers. When include_local is false, an entry equal to the local number as text is dropped:
     * for local register 3, "3" is dropped but "03" is kept and looked up as 3.
     */
    private Iterable<SystemInformation> getRegisters() {
        String[] registers = getConfiguredRegisters();
        boolean shouldIncludeSelf = shouldIncludeSelf();
        long localReg = _registrationDataManager.getLocalRegisterData().getRegNum();
        Stream<SystemInformation> stream;
        if ((registers == null) || (registers.length == 0)) {
            stream = _registrationDataManager.getData(shouldIncludeSelf
                    ? new RegistrationDataManager.RegisterFilter[] {
                            RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE}
                    : new RegistrationDataManager.RegisterFilter[] {
                            RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE,
                            RegistrationDataManager.RegisterFilter.EXCLUDE_LOCAL});
        } else {
            Stream<String> streamStr = Arrays.asList(registers).stream();
            if (!shouldIncludeSelf) {
                String localRegStr = String.valueOf(localReg);
                streamStr = streamStr.filter(s -> !localRegStr.equals(s));
            }

            // Long.parseLong throws NumberFormatException on a non-numeric entry; getRegisters
            // runs in the loop header, outside the per-host try, so that exception leaves
            // runAtomImpl. A lookup that yields null is skipped by the null check in the send
            // loop.
            stream = streamStr.map(r -> _registrationDataManager.getDataForRegister(Long.parseLong(r)));
        }

        // Collecting into a HashSet removes entries equal by SystemInformation's equals and leaves
        // the send order undefined.
        return stream.collect(Collectors.toCollection(HashSet::new));
    }

    private boolean shouldIncludeSelf() {
        return config().bool(INCLUDE_LOCAL);
    }
}
