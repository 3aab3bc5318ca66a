// Stand-in for the maker's interface of this name, which cannot be had: where an IPC peer can be reached.
package dtv.ipc;

/** Address and port of an IPC peer. */
public interface IHostConnectInfo {
  String getFqdn();

  String getHostName();

  String getIpAddress();

  int getPort();

  boolean isLoopback();
}
