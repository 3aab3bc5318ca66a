// Stand-in for the maker's class of this name, which cannot be had: an address and port of an IPC peer.
package dtv.ipc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

/** An {@link IHostConnectInfo} for a resolved address. */
public final class HostInfo implements IHostConnectInfo {
  private final InetAddress _address;
  private final String _hostName;
  private final int _port;

  private HostInfo(InetAddress argAddress, String argHostName, int argPort) {
    _address = Objects.requireNonNull(argAddress);
    _hostName = argHostName;
    _port = argPort;
  }

  public static HostInfo make(InetAddress argAddress, int argPort) {
    return new HostInfo(argAddress, null, argPort);
  }

  /** @throws UnknownHostException when the name does not resolve */
  public static HostInfo make(String argHost, int argPort) throws UnknownHostException {
    return new HostInfo(InetAddress.getByName(argHost), argHost, argPort);
  }

  @Override
  public String getFqdn() {
    return _address.getCanonicalHostName();
  }

  @Override
  public String getHostName() {
    return (_hostName != null) ? _hostName : _address.getHostName();
  }

  @Override
  public String getIpAddress() {
    return _address.getHostAddress();
  }

  @Override
  public int getPort() {
    return _port;
  }

  @Override
  public boolean isLoopback() {
    return _address.isLoopbackAddress();
  }

  @Override
  public boolean equals(Object argOther) {
    return argOther instanceof HostInfo && _address.equals(((HostInfo) argOther)._address)
        && _port == ((HostInfo) argOther)._port;
  }

  @Override
  public int hashCode() {
    return _address.hashCode() * 31 + _port;
  }

  @Override
  public String toString() {
    return ((_hostName != null) ? _hostName : getIpAddress()) + ":" + _port;
  }
}
