// Stand-in for the maker's class of this name, which cannot be had: the local host name.
package dtv.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Network helpers. */
public final class InetUtils {

  /** @return the local host name, or "localhost" when it cannot be determined */
  public static String getLocalHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException ex) {
      String env = System.getenv(System.getProperty("os.name", "").startsWith("Windows") ? "COMPUTERNAME" : "HOSTNAME");
      return env == null || env.isEmpty() ? "localhost" : env;
    }
  }

  private InetUtils() {
  }
}
