package oracle.retail.xenvironment.action;

import dtv.ipc.ActionState;

import java.util.Map;

/**
 * An action that simply wraps another action with properties. It is a chain
 * with exactly one child; it passes all of its parameters down to the child
 * and returns the child's result as its own.
 */
public class Alias extends Chain {

	/**
	 * Constructor; for package-level access only.
	 * 
	 * @param argDescriptor
	 *            the action descriptor
	 * @param argMessageFieldValueMap
	 *            substitutions to be used in log messages
	 * @param argActionFactory
	 *            the action factory
	 * @throws IllegalArgumentException
	 *             when the descriptor does not have exactly one child
	 */
	Alias(final ActionDescriptor argDescriptor,
			final Map<String, String> argMessageFieldValueMap,
			final ActionFactory argActionFactory) {
		// The child count is checked after the Chain constructor has run. A descriptor with zero
		// or several children is rejected only at this point.
		super(argDescriptor, argMessageFieldValueMap, argActionFactory);
		if (argDescriptor.getChildren().size() != 1) {
			throw new IllegalArgumentException("an alias is unable to handle "
					+ argDescriptor.getChildren().size() + " children");
		}
	}

	@Override
	protected ActionType getActionType() {
		return ActionType.ALIAS;
	}

	@Override
	protected boolean shouldReportToXcenter(final ActionState argActionState) {
		// An alias is never reported, whatever its state. Its result is the child's result
		// unchanged.
		return false;
	}

	@Override
	ActionResult finalizeResults(ActionOptions argActionOptions,
			final ActionState worstState, final ActionResult lastResult,
			final ActionDescriptor currentChild) {
		// Returns the child's own result, so its message and exception pass through instead of a
		// Chain summary. It may be null if the loop never ran the child.
		return lastResult;
	}

	/**
	 * @see oracle.retail.xenvironment.action.Chain#getInheritableParams()
	 */
	@Override
	Map<String, String> getInheritableParams() {
		// Passes the full combined parameter map down, not just the params_to_inherit subset that
		// Chain uses.
		return getCombinedParamMap();
	}

	/**
	 * @see oracle.retail.xenvironment.action.Chain#updateWorstState(ActionState,
	 *      ActionState)
	 */
	@Override
	ActionState updateWorstState(final ActionState argOldState,
			final ActionState argNewState) {
		// The newest state wins. With exactly one child, the final state is that child's state.
		return argNewState;
	}

}
