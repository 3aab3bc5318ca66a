// Stand-in for the maker's class of this name, which cannot be had: a JAAS login module checking a user against the passwds file.
package oracle.retail.xstore.passwd.jaas;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.retail.xstore.passwd.IUserDetails;
import oracle.retail.xstore.passwd.impl.DefaultPasswordVerifier;
import oracle.retail.xstore.passwd.jaas.impl.PropertiesFileUserPasswordProvider;

/**
 * Asks the callback handler for a name, then a password, looks the user up through the password provider and
 * checks the password with the password verifier. Options: {@code passwdsPath}, {@code cacheSize},
 * {@code passwordProvider} and {@code passwordVerifier} (an instance or a class name; defaults
 * {@link PropertiesFileUserPasswordProvider} and {@link DefaultPasswordVerifier}), {@code failureDelay} (ms waited
 * for an unknown user); all options also reach the provider's and verifier's {@code initialize}. On commit the
 * subject gets an {@link XsuitePrincipal.User} and one {@link XsuitePrincipal.Role} per role.
 */
public class XsuiteLoginModule implements LoginModule {

  public static final String OPT_PASSWORD_PROVIDER = "passwordProvider";
  public static final String OPT_PASSWORD_VERIFIER = "passwordVerifier";
  public static final String OPT_FAILURE_DELAY = "failureDelay";

  private Subject _subject;
  private CallbackHandler _callbackHandler;
  private PropertiesFileUserPasswordProvider _provider;
  private DefaultPasswordVerifier _verifier;
  private long _failureDelay;
  private IUserDetails _user;
  private final Set<XsuitePrincipal> _principals = new HashSet<>();

  @Override
  public void initialize(Subject argSubject, CallbackHandler argCallbackHandler, Map<String, ?> argSharedState,
      Map<String, ?> argOptions) {
    _subject = argSubject;
    _callbackHandler = argCallbackHandler;
    _provider = option(argOptions, OPT_PASSWORD_PROVIDER, PropertiesFileUserPasswordProvider.class);
    _provider.initialize(argOptions);
    _verifier = option(argOptions, OPT_PASSWORD_VERIFIER, DefaultPasswordVerifier.class);
    _verifier.initialize(argOptions);
    Object delay = argOptions.get(OPT_FAILURE_DELAY);
    _failureDelay = delay == null ? 0 : Long.parseLong(delay.toString().trim());
  }

  @Override
  public boolean login()
      throws LoginException {
    _user = null;
    NameCallback nameCb = new NameCallback("user");
    PasswordCallback passwordCb = new PasswordCallback("password", false);
    try {
      _callbackHandler.handle(new Callback[] {nameCb, passwordCb});
    }
    catch (IOException | UnsupportedCallbackException ex) {
      throw (LoginException) new LoginException("Cannot get the credentials: " + ex).initCause(ex);
    }
    char[] password = passwordCb.getPassword();
    passwordCb.clearPassword();
    try {
      String name = nameCb.getName();
      IUserDetails user = name == null || name.isEmpty() ? null : _provider.getUserPassword(name);
      if (user == null) {
        pause();
        throw new FailedLoginException("Unknown user " + name);
      }
      if (!_verifier.isValid(user, password == null ? new char[0] : password)) {
        if (user.isLockedOut()) {
          throw new AccountLockedException("User " + name + " is locked out");
        }
        throw new FailedLoginException("Login failed for user " + name);
      }
      _user = user;
      return true;
    }
    catch (UncheckedIOException ex) {
      throw (LoginException) new LoginException(ex.getMessage()).initCause(ex);
    }
    finally {
      if (password != null) {
        Arrays.fill(password, (char) 0);
      }
    }
  }

  @Override
  public boolean commit() {
    if (_user == null) {
      return false;
    }
    _principals.add(new XsuitePrincipal.User(_user.getUser()));
    for (String role : _user.getRoles()) {
      _principals.add(new XsuitePrincipal.Role(role));
    }
    _subject.getPrincipals().addAll(_principals);
    return true;
  }

  @Override
  public boolean abort() {
    boolean had = _user != null;
    logout();
    return had;
  }

  @Override
  public boolean logout() {
    _subject.getPrincipals().removeAll(_principals);
    _principals.clear();
    _user = null;
    return true;
  }

  private void pause() {
    try {
      Thread.sleep(_failureDelay);
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  private static <T> T option(Map<String, ?> argOptions, String argName, Class<T> argDefault) {
    Object value = argOptions.get(argName);
    if (argDefault.isInstance(value)) {
      return argDefault.cast(value);
    }
    try {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      Class<?> cls = value == null ? argDefault
          : Class.forName(value.toString().trim(), true, loader == null ? argDefault.getClassLoader() : loader);
      return argDefault.cast(cls.getDeclaredConstructor().newInstance());
    }
    catch (ReflectiveOperationException | ClassCastException ex) {
      throw new IllegalArgumentException("Unusable " + argName + ": " + value, ex);
    }
  }
}
