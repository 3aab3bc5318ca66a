// Stand-in for the maker's class of this name, which cannot be had: the unchecked failure of an IPC call.
package dtv.ipc;

/** An IPC call failed (connection, authorization or server error). */
public class IPCException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public IPCException(String argMessage) {
    super(argMessage);
  }

  public IPCException(Throwable argCause) {
    super(argCause);
  }

  public IPCException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }
}
