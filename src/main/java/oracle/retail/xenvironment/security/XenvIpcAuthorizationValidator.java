/*
 * Authorizes IPC requests by accepting whatever the inherited TOTP check approves. Otherwise it
 * falls back to a username and password login through XsuiteLoginModule against the configured
 * password file. Password logins also pass a per-user inactivity check, which refuses a request
 * when the time since that user's previous successful login exceeds the configured timeout. Every
 * refusal surfaces as NotAuthorizedException.
 */
package oracle.retail.xenvironment.security;

import dtv.ipc.server.IpcTotpAuthorizationValidator;
import dtv.util.crypto.EncString;
import dtv.util.password.IUserCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.ws.rs.NotAuthorizedException;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xstore.passwd.jaas.UserInfo;
import oracle.retail.xstore.passwd.jaas.XsuiteLoginModule;
import oracle.retail.xstore.passwd.jaas.impl.PropertiesFileUserPasswordProvider;

public class XenvIpcAuthorizationValidator extends IpcTotpAuthorizationValidator {

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Zero or any negative value disables the reauthentication check in validateInactivity.
     */
    private long _reauthTimeoutMillis = 0;
    private Map<String, Long> _lastActiveMap = new ConcurrentHashMap<>();
    /**
     * The same map is passed to every login module this instance creates, so any state a module
     * stores there is visible to later requests.
     */
    private Map<String, Object> _sharedState = new ConcurrentHashMap<>();

    public void setReauthTimeoutMillis(long reauthTimeoutMillis) {
        _reauthTimeoutMillis = reauthTimeoutMillis;
    }

    @Override
    protected UserInfo validate(IUserCredentials argUserCredentials, String argDateHeader)
            throws NotAuthorizedException {
        UserInfo user = super.validate(argUserCredentials, argDateHeader);
        if (user != null) {
            // authenticated by totp
            return user;
        }

        // Try for password authentication with JAAS
        final String userName = argUserCredentials.getUserName();
        // The password is copied into a char array that the callback hands to the module; the
        // finally block zeroes it once login is over.
        final char[] password = EncString.getSensitiveDataChars(argUserCredentials.getPassword());
        try {
            // Relies on the module passing a NameCallback first and a PasswordCallback second.
            CallbackHandler callback = argCallbacks -> {
                ((NameCallback) argCallbacks[0]).setName(userName);
                ((PasswordCallback) argCallbacks[1]).setPassword(password);
            };
            Subject subject = new Subject();
            XsuiteLoginModule loginModule = new XsuiteLoginModule();
            loginModule.initialize(subject, callback, this._sharedState,  getLoginModuleOptions());

            if (!loginModule.login()) {
                throw new NotAuthorizedException("login failed");
            }

            if (!loginModule.commit()) {
                throw new NotAuthorizedException("commit failed");
            }

            // do reauthentication inactivity check
            return validateInactivity(new UserInfo(subject.getPrincipals()));

        } catch (LoginException ex) {
            throw new NotAuthorizedException(ex);
        } finally {
            Arrays.fill(password, (char) 0);
        }
    }

    /**
     * Options are rebuilt on each password login, so a new provider and a new
     * XenvWebPasswordVerifier are created every time. The delay goes under failureDelay, the key
     * XenvWebPasswordVerifier reads.
     */
    private Map<String, Object> getLoginModuleOptions() {
        Map<String, Object> options = new HashMap<>();
        options.put("passwdsPath", _xenvConfig.getPasswdFilePath());
        options.put("cacheSize", "50");
        options.put("passwordProvider", new PropertiesFileUserPasswordProvider());
        options.put("passwordVerifier", new XenvWebPasswordVerifier());
        options.put("failureDelay", _xenvConfig.getLoginFailureDelayMillis());
        return options;
    }

    private UserInfo validateInactivity(UserInfo argUserInfo) throws NotAuthorizedException {
        // For a user not yet in the map, now minus Long.MIN_VALUE wraps to a negative value, so a
        // first login passes. Example: with a 900000 ms timeout and a last login 20 minutes
        // earlier, 1200000 exceeds the timeout, so the entry is removed and the request fails. The
        // next request then counts as a first login.
        long lastActive = _lastActiveMap.getOrDefault(argUserInfo.getName(), Long.MIN_VALUE);
        long now = System.currentTimeMillis();
        long elapsedInactivity = now - lastActive;
        boolean reauthRequired = _reauthTimeoutMillis > 0 && elapsedInactivity > _reauthTimeoutMillis;
        if (reauthRequired) {
            _lastActiveMap.remove(argUserInfo.getName());
            throw new NotAuthorizedException(
                    "reauthentication required (user:" + argUserInfo.getName() + ")");
        }

        _lastActiveMap.put(argUserInfo.getName(), now);
        return argUserInfo;
    }
}
