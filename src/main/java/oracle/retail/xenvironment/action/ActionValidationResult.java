package oracle.retail.xenvironment.action;

/**
 * A result returned from an action validation phase.
 * 
 */
public class ActionValidationResult {

	/**
	 * Neither field is cross-checked. A valid result may carry a message key, and an invalid one
	 * may carry null.
	 */
	private final boolean _isValid;
	private final String _messageKey;

	/**
	 * @param argIsValid
	 *            <code>true</code> if the action is valid and should continue
	 * @param argMessageKey
	 *            message key for display explaining (possibly) why the action
	 *            should not continue
	 */
	public ActionValidationResult(final boolean argIsValid,
			final String argMessageKey) {
		_isValid = argIsValid;
		_messageKey = argMessageKey;
	}

	/**
	 * @return message key explaining why validation failed
	 */
	public String getMessageKey() {
		return _messageKey;
	}

	/**
	 * @return <code>true</code> if the action is valid and execution should
	 *         continue.
	 */
	public boolean isValidToExecute() {
		return _isValid;
	}

}
