/*
 * Verifies passwords through the inherited default verifier, after wrapping the user's details in
 * an expiry adapter fed by local properties, and adds failed-attempt handling. Failures are
 * counted per user in a static map shared by all instances. Each failure sleeps longer as the
 * count grows, and reaching the retry limit locks the user through LockUserHelper and resets the
 * count. The delay comes from the failureDelay option.
 */
package oracle.retail.xenvironment.security;

import dtv.util.ResourceUtils;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.retail.xstore.passwd.IUserDetails;
import oracle.retail.xstore.passwd.PasswordEntry;
import oracle.retail.xstore.passwd.impl.DefaultPasswordVerifier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DefaultPasswordVerifier + failed attempt counting and account lockout through LockUserHelper
 */
public class XenvWebPasswordVerifier extends DefaultPasswordVerifier {
	public static final String OPT_FAILURE_DELAY = "failureDelay";

	public static final int DEFAULT_FAILED_ATTEMPTS_ALLOWED = 3;
	public static final int DEFAULT_FAILURE_DELAY = 250;
	private static final Logger LOG = LogManager.getLogger();
	/**
	 * Keyed by a PasswordEntry built from user, hash and expiration, so handleInvalid and
	 * handleValid must build the key the same way to reach the same counter.
	 */
	private static final Map<IUserDetails, AtomicInteger> USER_MAP = new ConcurrentHashMap<>();

	/**
	 * A Number is used directly, and anything else is parsed as text. An absent or non-integer
	 * option gives the default: the string 500 gives 500, while abc gives the default.
	 */
	private static int getIntegerOption(String argOptionName, Map<String, ?> argOptions, int argDefault) {
		Object option = argOptions.get(argOptionName);
		if (option instanceof Number) {
			return ((Number) option).intValue();
		}
		if (option == null) {
			return argDefault;
		}

		try {
			return Integer.parseInt(option.toString());
		} catch (NumberFormatException ex) {
			LOG.catching(ex);
			return argDefault;
		}
	}

	private int _failureDelay = DEFAULT_FAILURE_DELAY;

	@Override
	public void initialize(Map<String, ?> argOptions) {
		_failureDelay = getIntegerOption(OPT_FAILURE_DELAY, argOptions, DEFAULT_FAILURE_DELAY);
		super.initialize(argOptions);
	}

	@Override
	public boolean isValid(IUserDetails argUserPassword, char[] argPassword) {
		if (argPassword.length == 0) {
			// an empty password is never valid; treat as invalid and apply _failureDelay
			handleInvalid(argUserPassword);
			return false;
		}

		return super.isValid(new XstoreUserValidator.ExpiryAdapter(argUserPassword, new LocalPropertiesConfig()), argPassword);
	}

	protected void handleInvalid(IUserDetails argUserPassword) {
		final PasswordEntry userPassword = new PasswordEntry.Builder()
			.setUser(argUserPassword.getUser())
			.setPasswordHash(argUserPassword.getHash())
			.setEffectiveDate(argUserPassword.getExpiration())
			.build();

		final int failedAttemptsAllowed = new LocalPropertiesConfig().getLoginLockoutRetries();
		final int countOfFailedAttempts;

		// A limit of Integer.MAX_VALUE, produced from a configured -1, means lockout is disabled,
		// so the counter is only read here and not increased.
		if(failedAttemptsAllowed == Integer.MAX_VALUE){
			countOfFailedAttempts = USER_MAP.computeIfAbsent(userPassword, u -> new AtomicInteger()).intValue();
			LOG.debug("Account lockout is disabled for user {}", userPassword::getUser);
		} else {
			final int attempts = USER_MAP.computeIfAbsent(userPassword, u -> new AtomicInteger()).incrementAndGet();
			countOfFailedAttempts = attempts;
			LOG.debug("Failed Attempt : {} for user {}", () -> attempts, userPassword::getUser);
		}

		// The delay grows linearly. With the defaults of 250 ms and 3 retries, the first and
		// second failures sleep 250 and 500 ms, and the third sleeps 750 ms, then locks the user
		// and resets the count to 0. A limit of 0 locks on the first failure.
		sleep(countOfFailedAttempts * _failureDelay);

		if (countOfFailedAttempts >= failedAttemptsAllowed) {
			LOG.debug("user {} will be locked out.", userPassword::getUser);
			// getInstance returns null until LockUserHelper has been initialized.
			LockUserHelper.getInstance().lock(userPassword);
			USER_MAP.put(userPassword, new AtomicInteger(0));
		}
	}

	protected void handleValid(IUserDetails argUserPassword) {
		// A successful login clears the failure count, kept under the entry handleInvalid builds.
		USER_MAP.remove(new PasswordEntry.Builder()
			.setUser(argUserPassword.getUser())
			.setPasswordHash(argUserPassword.getHash())
			.setEffectiveDate(argUserPassword.getExpiration())
			.build());
	}

	private void sleep(int argMillis) {
		try {
			Thread.sleep(argMillis);
		} catch (InterruptedException ex) {
			// An interrupt ends the sleep early and restores the thread's interrupted flag instead
			// of throwing.
			Thread.currentThread().interrupt();
		}
	}

	private static class LocalPropertiesConfig implements XstoreUserValidator.ExpiryAdapter.ConfigCallback {
		private final Properties _properties = ResourceUtils.getProperties("local");

		@Override
		public CharSequence getLoginIdType() {
			String value = _properties.getProperty("LoginSecurity---IdType");
			return value == null || value.isEmpty() ? "employee" : value;
		}

		@Override
		public int getLoginPasswordExpirationDays() {
			// A missing, empty or unparsable value falls back to 90 days.
			String value = _properties.getProperty("LoginSecurity---PasswordExpiration---Days");
			if (value == null || value.isEmpty()) {
				return 90;
			}

			try {
				return Integer.parseInt(value);
			} catch (Exception ex) {
				LOG.catching(Level.DEBUG, ex);
				return 90;
			}
		}

		@Override
		public int getLoginLockoutRetries() {
			// A missing value makes parseInt throw, which returns the default of 3. A value of -1
			// maps to Integer.MAX_VALUE, which handleInvalid treats as lockout disabled.
			String value = _properties.getProperty("LoginSecurity---AccountLockout---Retries");
			int retries = DEFAULT_FAILED_ATTEMPTS_ALLOWED;

			try{
				retries = Integer.parseInt(value);

				if(retries == -1){
					return Integer.MAX_VALUE;
				}
				return retries;
			} catch (Exception ex){
				LOG.catching(Level.DEBUG, ex);
				return retries;
			}
		}

		@Override
		public boolean getLoginPasswordExpirationEnabled() {
			String value = _properties.getProperty("LoginSecurity---PasswordExpiration---Enabled");
			// Expiration is enabled by default, and a set value enables it only when it reads true
			// in any letter case.
			return value == null || value.isEmpty() ? true : Boolean.parseBoolean(value);
		}
	}
}
