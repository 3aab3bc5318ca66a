package oracle.retail.xenvironment.security;

import dtv.util.FileUtils;
import dtv.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xstore.passwd.IUserDetails;
import oracle.retail.xstore.passwd.PasswordEntry;
import oracle.retail.xstore.passwd.PasswordFile;
import oracle.retail.xstore.passwd.PasswordStatus;
import oracle.retail.xstore.passwd.impl.DefaultPasswordVerifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates one user name and password against the passwords file. It keeps the loaded file and
 * the matched entry so callers can read them after validate.
 */
public class XstoreUserValidator {

	private static final Logger LOG = LogManager.getLogger(XstoreUserValidator.class);
	public static final String OPT_PASSWDS_FILE_NAME = "passwdsPath";
	public static final String DEFAULT_PASSWDS_FILE = "../xstoredata/environment/cust_config/version1/passwds";

	private final String _userName;
	private final char[] _password;
	private PasswordEntry _userEntry;
	private PasswordFile _passwordFile;
	private final XenvPasswordVerifier _verify;
	private final String _passwdsFileName;
	private final ExpiryAdapter.ConfigCallback _xenvConfig;
	private final IPCClientMessageHelper _ipcClientMessageHelper;
	private final LockUserHelper _lockUser;

	/**
	 * Constructs.
	 * @param argUsername The supplied user name
	 * @param argPassword The supplied password
	 * @param argOptions Options
	 * @param argClientIpcMessageHelper The IPC client helper
	 * @param argLockUser Helps us lock users upon too many failed attempts to log in.
	 * @param argConfig Configuration holder
	 */
	public XstoreUserValidator(String argUsername , char[] argPassword,
			Map<String, String> argOptions,IPCClientMessageHelper argClientIpcMessageHelper,
				   LockUserHelper argLockUser, XenvConfig argConfig) {
		_xenvConfig = new XenvUiConfigCallback(argConfig);
		_ipcClientMessageHelper = argClientIpcMessageHelper;
		_lockUser = argLockUser;
		_userName = argUsername;
		// Keeps a private copy so later changes to the caller's array do not affect validation.
		_password = argPassword.clone();
		_verify = new XenvPasswordVerifier();
		_verify.initialize(argOptions);
		String passwdsFileName = argOptions.get(OPT_PASSWDS_FILE_NAME);
		 // A relative path, default or configured, is resolved against the working directory in
		 // validate.
		 _passwdsFileName = passwdsFileName == null ? DEFAULT_PASSWDS_FILE : passwdsFileName;
	}

	/**
	 * The object model of the passwords file. Only populated when the user name is non-empty and the file could be read.
	 * @return see desc.
	 */
	public PasswordFile getPasswordFile() {
		return _passwordFile;
	}

	/**
	 * Fetches the user entry matched from the password file. Only populated when the user name is non-empty and the file could be read.
	 * @return see desc.
	 */
	public PasswordEntry getPasswordFileEntry() {
		return _userEntry;
	}

	/**
	 * Locks out the user.
	 */
	public void lockUser() {
		_lockUser.lock(_userEntry);
	}

	/**
	 * Performs the checked validation.
	 * @return The password status
	 * @throws IOException If there is not file or error reading it.
	 */
	public PasswordStatus validate() throws IOException {
		// An empty user name is rejected before the file is read, so the getters keep their
		// previous values, which are null on a fresh instance.
		if (StringUtils.isEmpty(_userName)) {
			return PasswordStatus.INVALID;
		}
		try {
			// The reader is closed once the file is parsed; only the PasswordFile model is kept.
			try (BufferedReader r =
					FileUtils.getFileReader(new File(_passwdsFileName).getAbsoluteFile())) {
				_passwordFile = PasswordFile.load(r);
			}
			// Only the exact text "login_id" looks users up by login id; any other type looks them
			// up by employee id. A null type throws here and is reported as INVALID by the catch
			// below.
			_userEntry = "login_id".contentEquals(_xenvConfig.getLoginIdType()) ?
							_passwordFile.get(_userName) :
							_passwordFile.getByEmployeeId(_userName);
			// When no entry matches, null is passed on and the verifier receives null rather than
			// an adapter.
			return _verify.checkPassword(_userEntry, _password, _xenvConfig);
		}
		catch (RuntimeException ex) {
			LOG.catching(ex);
			return PasswordStatus.INVALID;
		}
		catch (IOException ex) {
			_ipcClientMessageHelper.sendMessage(IPCClientMessageHelper.IpcMessageType.IPC_GENERATE_PASSWORD_FILE);
			throw ex;
		}
	}

	/**
	 * Adapts user details to IUserDetails, applying the configured password expiration.
	 */
	public static class ExpiryAdapter implements IUserDetails {
		/**
		 * Every call is delegated to the wrapped details; only expiration consults the
		 * configuration.
		 */
		private final IUserDetails _userDetails;
		private final ConfigCallback _config;

		/** An interface that needs to be implemented in order to perform password verification. */
		public interface ConfigCallback {
			/**
			 * @return true if password expiration is enabled.
			 */
			boolean getLoginPasswordExpirationEnabled();
			/**
			 * @return the maximum number of days between password resets for all users.
			 */
			int getLoginPasswordExpirationDays();
			/**
			 * @return the number of login retries allowed before lockout.
			 */
			int getLoginLockoutRetries();

			/**
			 * @return The login id type; "login_id" looks users up by login id, otherwise by employee id.
			 */
			CharSequence getLoginIdType();
		}

		ExpiryAdapter(IUserDetails argUserDetails, ConfigCallback argConfig) {
			_userDetails = argUserDetails;
			_config = argConfig;
		}

		@Override
		public Date getExpiration() {
			// With expiration disabled, both overloads return null whatever the wrapped details
			// hold. This form uses the configured day count.
			if (!_config.getLoginPasswordExpirationEnabled()) {
				return null;
			}
			return _userDetails.getExpiration(_config.getLoginPasswordExpirationDays());
		}

		@Override
		public Date getExpiration(Integer argValidDays) {
			if (!_config.getLoginPasswordExpirationEnabled()) {
				return null;
			}
			return _userDetails.getExpiration(argValidDays);
		}

		@Override
		public String getHash() {
			return _userDetails.getHash();
		}

		@Override
		public String[] getRoles() {
			return _userDetails.getRoles();
		}

		@Override
		public String getUser() {
			return _userDetails.getUser();
		}

		@Override
		public boolean isLockedOut() {
			return _userDetails.isLockedOut();
		}

	}

	/**
	 * Wraps non-null user details in ExpiryAdapter so the configured expiration applies during
	 * checkValid.
	 */
	private static class XenvPasswordVerifier extends DefaultPasswordVerifier {
		private PasswordStatus checkPassword(IUserDetails argUserDetails,
				char[] argPassword,
				ExpiryAdapter.ConfigCallback argConfig) {
			return checkValid(argUserDetails == null ? null :
					new ExpiryAdapter(argUserDetails,argConfig), argPassword);
		}
	}

	/**
	 * Passes XenvConfig values straight through, so ExpiryAdapter depends only on ConfigCallback.
	 */
	private static class XenvUiConfigCallback implements ExpiryAdapter.ConfigCallback {

		private final XenvConfig _adapted;

		XenvUiConfigCallback(XenvConfig argAdapted) {
			_adapted = argAdapted;
		}

		@Override
		public CharSequence getLoginIdType() {
			return _adapted.getLoginIdType();
		}

		@Override
		public int getLoginLockoutRetries() {
			return _adapted.getLoginLockoutRetries();
		}

		@Override
		public int getLoginPasswordExpirationDays() {
			return _adapted.getLoginPasswordExpirationDays();
		}

		@Override
		public boolean getLoginPasswordExpirationEnabled() {
			return _adapted.getLoginPasswordExpirationEnabled();
		}
	}

}
