package oracle.retail.xenvironment.ui;

import dtv.util.net.InetUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * The Class SystemInfo.
 *
 */
public final class SystemInfoHelper {

    /**
     * Gets the local host name.
     *
     * @return the local host name, or an empty string if unknown
     */
    public static String getIPAddress() {
        // Returns the local host name, with null mapped to an empty string.
        String hostname = InetUtils.getLocalHostName();
        return hostname != null ? hostname : "";
    }

    /**
     * Gets the ip info.
     *
     * @return the ip info
     */
    public static String getIPInfo() {
        try {
            // One line per interface, "name : display name" followed by two spaces and a newline.
            // An enumeration failure yields an empty string.
            return Collections.list(NetworkInterface.getNetworkInterfaces())
                            .stream()
                            .map(netint -> netint.getName() + " : " + netint.getDisplayName() + "  \n")
                            .collect(Collectors.joining());
        } catch (SocketException e) {
            return "";
        }
    }

    /**
     * Instantiates a new system info.
     */
    private SystemInfoHelper() {
        // Do nothing
    }

}
