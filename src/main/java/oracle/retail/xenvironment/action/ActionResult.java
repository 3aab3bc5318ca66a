package oracle.retail.xenvironment.action;

import dtv.ipc.ActionState;
import dtv.util.StringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import oracle.retail.xenvironment.config.AbstractConfigSet;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An {@linkplain Action}'s result. The success/failure of an action is
 * found by querying the status.
 */
public class ActionResult {
	/**
	 * Log4j logger.
	 */
	private static final Logger LOG = LogManager.getLogger();

	/**
	 * Creates an ActionResult that stops the containing action chain.
	 * 
	 * @param argMessage
	 *            message to be displayed when execution halts
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult bypass(final CharSequence argMessage) {
		// BYPASS is one of the states that makes Chain stop running the remaining children.
		return new ActionResult(ActionState.BYPASS, argMessage, null,
				Optional.empty());
	}

	/**
	 * Creates an ActionResult that stops the containing action chain.
	 * 
	 * @param argMessage
	 *            message to be displayed when execution halts
	 * @param argCause
	 *            cause of the bypass
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult bypass(final CharSequence argMessage,
			final Throwable argCause) {
		// Optional.of throws NullPointerException for a null cause, so callers with no cause must
		// use the one-argument overload.
		return new ActionResult(ActionState.BYPASS, argMessage, null,
				Optional.of(argCause));
	}

	/**
	 * Creates an ActionResult for a disabled action.
	 * 
	 * @param argMessage
	 *            message explaining why the action was disabled
	 * @param argFooterMessageKey
	 *            the message key displayed in the footer panel
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult disabled(final CharSequence argMessage,
			final String argFooterMessageKey) {
		return new ActionResult(ActionState.DISABLED, argMessage,
				argFooterMessageKey, Optional.empty());
	}

	/**
	 * Creates an ActionResult for an error.
	 * 
	 * @param argMessage
	 *            message explaining why the action errored
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult error(final CharSequence argMessage) {
		return new ActionResult(ActionState.ERROR, argMessage, null,
				Optional.empty());
	}

	/**
	 * Creates an ActionResult for an error.
	 * 
	 * @param argMessage
	 *            explanation of why the action errored
	 * @param argCause
	 *            cause of the error
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult error(final CharSequence argMessage,
			final Throwable argCause) {
		// As with bypass, a null cause throws NullPointerException here.
		return new ActionResult(ActionState.ERROR, argMessage, null,
				Optional.of(argCause));
	}

	/**
	 * Creates an ActionResult for an error that comes directly from a thrown
	 * exception.
	 * 
	 * @param argCause
	 *            cause of the error
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult error(final Throwable argCause) {
		// A null argCause throws NullPointerException. An exception with a null or empty message
		// gets the "<NO MESSAGE>" placeholder from the constructor.
		return new ActionResult(ActionState.ERROR, argCause.getMessage(), null,
				Optional.of(argCause));
	}

	/**
	 * Creates an ActionResult for a given status.
	 * 
	 * @param argState
	 *            the status
	 * @param argMessage
	 *            message
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult forState(final ActionState argState,
			final CharSequence argMessage) {
		return new ActionResult(argState, argMessage, null, Optional.empty());
	}

	/**
	 * Creates a successful ActionResult.
	 * 
	 * @param argMessage
	 *            (optional) message to be displayed
	 * @return a new ActionResult that represents a success
	 */
	public static final ActionResult success(final CharSequence argMessage) {
		return new ActionResult(ActionState.SUCCESS, argMessage, null,
				Optional.empty());
	}

	/**
	 * Creates an ActionResult that will tell it's context that all subsequent
	 * actions should be bypassed.
	 * 
	 * @param argMessage
	 *            message
	 * @return a new ActionResult at the specified status level
	 */
	public static ActionResult terminateSuccess(final CharSequence argMessage) {
		return new ActionResult(ActionState.TERMINATE_SUCCESS, argMessage, null,
				Optional.empty());
	}

	/**
	 * Creates an ActionResult for an warning.
	 * 
	 * @param argMessage
	 *            explanation of why the action succeeded with a warning
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult warning(final CharSequence argMessage) {
		return new ActionResult(ActionState.WARNING, argMessage, null,
				Optional.empty());
	}

	/**
	 * Creates an ActionResult for an warning that comes directly from a thrown
	 * exception. If you need an exception to use an action state other than
	 * warning, call {@link #forState(ActionState, CharSequence)}.
	 * 
	 * @param argMessage
	 *            explanation of why the action succeeded with a warning
	 * @param argCause
	 *            cause of the warning
	 * @return a new ActionResult at the specified status level
	 */
	public static final ActionResult warning(final CharSequence argMessage,
			final Throwable argCause) {
		// A null cause throws NullPointerException. Use the one-argument warning for results with
		// no cause.
		return new ActionResult(ActionState.WARNING, argMessage, null,
				Optional.of(argCause));
	}

	/**
	 * Reads the configured state changes; maps ERROR to WARNING when
	 * <i>warnonly</i> is set.
	 * 
	 * @param argConfig
	 *            the configuration
	 * @return map of state names to the state names they are changed to
	 */
	private static Map<String, String> getActionResultChangeMap(
			final AbstractConfigSet argConfig) {
		Map<String, String> actionResultChangeMap = argConfig
				.getMap("action_result_change");

		// This flag turns ERROR into WARNING. It replaces any ERROR
		// entry configured under action_result_change.
		final boolean warnOnly = argConfig
				.bool("warnonly");
		if (warnOnly) {
			actionResultChangeMap.put(ActionState.ERROR.name(),
					ActionState.WARNING.name());
		}

		return actionResultChangeMap;
	}

	/**
	 * Figures out the status of the current action taking the configured
	 * state changes into account. Changes {@link ActionState#ERROR} to
	 * {@link ActionState#WARNING} if the property <i>warnonly</i> is true.
	 * 
	 * @param actionState
	 * @param argConfig
	 * @return {@link ActionState} the changed status. May be <code>null</code>
	 *         if no change is defined.
	 */
	private static ActionState translateActionState(
			final ActionState actionState, final AbstractConfigSet argConfig) {
		// The map is read from configuration again on every call. Config changes therefore apply
		// to the next translated result.
		Map<String, String> translationMap = getActionResultChangeMap(argConfig);

		// Lookup is by the exact enum constant name. A state with no entry yields null, which
		// means "no change".
		final String newStateName = translationMap.get(actionState.name());

		if (newStateName == null) {
			return null;
		}

		// valueOf throws IllegalArgumentException if the configured target is not an exact
		// ActionState constant name.
		return ActionState.valueOf(newStateName);
	}

	/** the message text */
	private final CharSequence _message;

	/** the action state for this result */
	private final ActionState _actionState;

	/** cause of an exception */
	private final Throwable _exception;

	private final String _footerStatusMessage;

	/**
	 * Constructs a new result. This is only called by the static factory
	 * methods and {@link #processStateTranslations(AbstractConfigSet)}.
	 * 
	 * @param argState
	 *            the action state
	 * @param argMessage
	 *            message
	 * @param argFooterStatusMessage
	 *            footer message key; the state's message key if
	 *            <code>null</code>
	 * @param argCause
	 *            optional cause of the error
	 */
	private ActionResult(final ActionState argState,
			final CharSequence argMessage, final String argFooterStatusMessage,
			final Optional<Throwable> argCause) {
		// NEW and RUN describe an action that has not finished, so they are rejected as results. A
		// null state passes this check and fails at requireNonNull below.
		if (ActionState.NEW == argState || ActionState.RUN == argState) {
			throw new IllegalArgumentException(argState.name());
		}

		_actionState = Objects.requireNonNull(argState);
		// getMessage never returns an empty string. A message that StringUtils.isEmpty reports as
		// empty becomes "<NO MESSAGE>".
		_message = StringUtils.isEmpty(argMessage) ? "<NO MESSAGE>"
				: argMessage;
		// The key is resolved here, not when it is read. A result copied by
		// processStateTranslations keeps the original state's key rather than the new state's
		// default.
		_footerStatusMessage = argFooterStatusMessage == null
				? argState.getMessageKey()
				: argFooterStatusMessage;
		// getException returns null when no cause was given.
		_exception = argCause.orElse(null);
	}

	public ActionState getActionState() {
		return _actionState;
	}

	public Throwable getException() {
		return _exception;
	}

	public String getFooterStatusMessageKey() {
		return _footerStatusMessage;
	}

	/**
	 * @return displayable message for this result
	 */
	public String getMessage() {
		return _message.toString();
	}

	/**
	 * Call this to figure out if your action should error out of execution.
	 * 
	 * @return <code>true</code> if the action is a
	 *         {@linkplain ActionState#BYPASS}
	 */
	public boolean isBypass() {
		return _actionState == ActionState.BYPASS;
	}

	/**
	 * @return <code>true</code> if the action is a
	 *         {@linkplain ActionState#DISABLED}
	 */
	public boolean isDisabled() {
		return _actionState == ActionState.DISABLED;
	}

	/**
	 * @return <code>true</code> if the action is a {@linkplain ActionState#ERROR}
	 */
	public boolean isError() {
		return _actionState == ActionState.ERROR;
	}

	/**
	 * Call this to figure out if your chain should skip all remaining children.
	 * 
	 * @return <code>true</code> if the action is a
	 *         {@linkplain ActionState#TERMINATE_SUCCESS}
	 */
	public boolean isTerminateSuccess() {
		return _actionState == ActionState.TERMINATE_SUCCESS;
	}

	/**
	 * If state change has been used to define a new state for this
	 * ActionResult, this method returns a new ActionResult with the new state
	 * used instead. If no state change is defined, the same ActionResult is
	 * returned.
	 * 
	 * @return Either a new or same ActionResult object, depending on whether or
	 *         not a state change is defined.
	 */
	public ActionResult processStateTranslations(AbstractConfigSet argConfig) {
		ActionState actionState = getActionState();
		ActionState newState = translateActionState(actionState, argConfig);

		// A mapping to the same state is treated as no change, so the same instance is returned
		// without logging.
		if (newState != null && newState != actionState) {
			LOG.info("Result change is defined; changing " + actionState
					+ " to " + newState + ".");
			return new ActionResult(newState, _message,
					_footerStatusMessage, Optional.ofNullable(_exception));
		}

		return this;
	}

	@Override
	public String toString() {
		final ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
		tsb.append("state", _actionState);
		tsb.append("msg", _message);
		// The "ex" field is left out entirely when there is no cause.
		if (_exception != null) {
			tsb.append("ex", _exception);
		}

		return tsb.toString();
	}

}
