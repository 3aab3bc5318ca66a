/*
 * Locks a user account in two places. It broadcasts an IPC message naming the user and the unlock
 * time, and, when the entry is not already locked, rewrites the password file with a locked entry
 * for that user. The lock lasts the configured number of minutes from the current clock. The
 * instance is published through a static field by initialize, so getInstance returns null until
 * that has been called.
 */
package oracle.retail.xenvironment.security;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xstore.passwd.PasswordEntry;
import oracle.retail.xstore.passwd.PasswordFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LockUserHelper
{
	private static final Logger LOG = LogManager.getLogger();
	private static LockUserHelper INSTANCE;

	@Inject
	private XenvConfig _xenvConfig;
	@Inject
	private IPCClientMessageHelper _ipcClientMessageHelper;

	/**
	 * Returns the time in milliseconds until which the account should be locked. The number of minutes is
	 * controlled by the module setting {@link XenvConfig#getLoginLapseMinutesBeforeUnlockingUser()}.
	 * @param argConfig used to obtain the loginLapseMinutesBeforeUnlockingUser
	 * @return lockUntilTime the time in milliseconds
	 */
	public static long calculateLockedUntilTime(XenvConfig argConfig)
	{
		int minutesLockedFor = argConfig.getLoginLapseMinutesBeforeUnlockingUser();
		// Example: with 30 minutes configured the result is now plus 1,800,000 ms, and with 0
		// minutes it is the current time.
		final long lockUntilTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutesLockedFor);
		return lockUntilTime;
	}

	public static LockUserHelper getInstance()
	{
		return INSTANCE;
	}

	public void lock(PasswordEntry argUserEntry)
	{
		if (argUserEntry != null)
		{
			long lockUntil = calculateLockedUntilTime(_xenvConfig);
			Map<String, String> params = new HashMap<>();
			params.put("LOCKED_USER", argUserEntry.getUser());
			params.put("LOCKED_UNTIL", String.valueOf(lockUntil));

			// The IPC message is sent even when the entry is already locked; only the file update
			// below is conditional.
			_ipcClientMessageHelper.sendMessage(IPCClientMessageHelper.IpcMessageType.IPC_LOCK_USER, params);

			if (!argUserEntry.isLockedOut())
			{
				PasswordFile passwordFile = null;
				String passwdsFilePath = _xenvConfig.getPasswdFilePath();
				// The file is reloaded from disk on each lock, so the store below writes back the
				// current content for every user. A read failure leaves passwordFile null and
				// skips the write.
				try (Reader fileReader = FileUtils.getFileReader(new File(passwdsFilePath).getAbsoluteFile()))
				{
					passwordFile = PasswordFile.load(fileReader);
				}
				catch (IOException e)
				{
					LOG.error("Error reading the password file", e);
				}

				if (passwordFile != null)
				{
					try (Writer fileWriter = FileUtils.getFileWriter(passwdsFilePath))
					{
						// The file's own entry keeps its employee id, roles and effective date.
						PasswordEntry current = passwordFile.get(argUserEntry.getUser());
						// The entry is locked until the Date built from lockUntil, and put
						// replaces the user's entry in the loaded file before the whole file is
						// stored.
						PasswordEntry locked = (current != null ? current : argUserEntry).lockUser(new Date(lockUntil));
						passwordFile.put(locked);
						passwordFile.store(fileWriter);
					}
					catch (IOException e)
					{
						LOG.error("Error updating the password file", e);
					}
				}
			}
		}
	}

	void initialize()
	{
		LockUserHelper.INSTANCE = this;
	}
}
