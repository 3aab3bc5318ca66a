package oracle.retail.xenvironment.security;

import oracle.retail.xenvironment.ui.i18n.Translatable;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.Logger;

/**
 * <p>This object represents detail used for audit logging purposes. The 
 * purpose of this object is to create one consistent audit log message
 * for all components to use.</p>
 */
public final class AuditLogDetails
{
	/**
	 * logAccess fills the single {} placeholder with the username. Each factory appends its own
	 * details after this text.
	 */
	private static final String LOG_MESSAGE_START =
			"UI:Security - Access was requested by the user {}" +
					" to perform the following secure task -";

	/**
	 * This method creates an {@code AuditLogDetails} instance for secure access to the system
	 * information screen.
	 * @return an {@code AuditLogDetails} instance.
	 */
	public static AuditLogDetails forSystemInfo()
	{
		// There is no role and no menu key event, so logAccess only writes the log line.
		return new AuditLogDetails("", LOG_MESSAGE_START + "\nName: SYSTEM_INFO" +
				"\nLabel: System Information Screen", null);
	}

	/**
	 * This static factory method builds an {@code AuditLogDetails} instance based
	 * on data contained within argument.
	 *
	 * @param argKey The menu key from which the credential request originated
	 * @return an {@code AuditLogDetails} instance.
	 */
	public static AuditLogDetails make(XenvMenuKeyEvent argKey)
	{
		final Translatable label = argKey.getKeyLabel();
		// The label appears twice: first translated through its key, then in its own string form
		// in parentheses.
		return new AuditLogDetails(argKey.getRoleRequired(),
				LOG_MESSAGE_START + "\nName: " + argKey.getMenukeyName() +
						"\nRole: " + argKey.getRoleRequired() + "\nLabel: " + TranslationHelper.tr(label.getKey()) +
						" (" + label + ")\nProgram to Run: " + argKey.getProgramToRun() +
						"\nKey Event Code: " + argKey.getKeyEventCode(), argKey);
	}

	private final String _roleRequired;

	private final String _messageTemplate;

	private final XenvMenuKeyEvent _xenvMenuKeyEvent;

	private AuditLogDetails(final String argRoleRequired, final String argMessageTemplate,
			XenvMenuKeyEvent argXenvMenuKeyEvent)
	{
		_roleRequired = argRoleRequired;
		_messageTemplate = argMessageTemplate;
		_xenvMenuKeyEvent = argXenvMenuKeyEvent;
	}

	/**
	 * Gets the role required.
	 * @return the role required
	 */
	public String getRoleRequired()
	{
		return _roleRequired;
	}

	/**
	 * Log the access attempt.
	 * @param argLog A log instance
	 * @param argUsername The username of the person making the request
	 */
	public void logAccess(final Logger argLog, final String argUsername)
	{
		argLog.info(_messageTemplate, argUsername);
		// Only details built from a menu key carry an event. The user and role are recorded on it
		// after the access has been logged.
		if (_xenvMenuKeyEvent != null)
		{
			_xenvMenuKeyEvent.setAuthentication(argUsername, _roleRequired);
		}
	}
}
