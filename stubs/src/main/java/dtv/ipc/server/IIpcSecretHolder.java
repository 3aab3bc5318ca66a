// Stand-in for the maker's interface of this name, which cannot be had: the time-based password shared by the
// registers of a store.
package dtv.ipc.server;

import dtv.util.crypto.EncString;

/** Source of the time-based IPC password (see {@link IpcSecretHolder}). */
public interface IIpcSecretHolder {
  /** @return the password for the time step holding the instant */
  EncString passwordAt(long argMillis);

  /** @return true if the password is the one of the time step of the instant or of a step next to it */
  boolean isValidPassword(EncString argPassword, long argMillis);

  /** Tells the holder whether this engine is the store's lead, which owns the shared secret. */
  void setXenvironmentLead(boolean argLead);

  default EncString currentPassword() {
    return passwordAt(System.currentTimeMillis());
  }
}
