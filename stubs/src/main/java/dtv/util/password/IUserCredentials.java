// Stand-in for the maker's interface of this name, which cannot be had: a user name with its password.
package dtv.util.password;

import dtv.util.crypto.EncString;

public interface IUserCredentials {
  String getUserName();

  EncString getPassword();
}
