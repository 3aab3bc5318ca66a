package oracle.retail.xenvironment.action;

import dtv.ipc.ActionState;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.retail.xenvironment.ui.infostatus.ProcessStepData;
import oracle.retail.xenvironment.util.MarkerHelper;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This action type represents a list of {@link Action}s to be executed in
 * sequence. If all &quot;contained&quot; {@link Action}s execute
 * successfully, then the {@link Chain} is considered &quot;successful&quot;.
 * </p>
 * <p>
 * If an {@link Action} results in a bypass, a terminate success or an error,
 * the {@link Chain} will immediately stop execution. The children are executed
 * in the order they are listed.
 * </p>
 * 
 */
public class Chain extends Action {
	/**
	 * Used only under logsteps. On ERROR, the failing child's markers are erased when this flag is
	 * true, so a resume skips that child instead of retrying it.
	 */
	public static final String CLEAR_CHAIN_MARKERS_ON_ERROR = "clear_chain_markers_on_error";

	/**
	 * Logs steps to marker files.
	 */
	public static final String LOGSTEPS = "logsteps";

	/**
	 * Name of the on error action to run
	 */
	public static final String ON_ERROR_ACTION = "on_error_action";

	/**
	 * Parameters to copy from a parent action to its children (if not
	 * overridden).
	 */
	public static final String PARAMS_TO_INHERIT = "params_to_inherit";

	/**
	 * Seconds to wait when resuming a chain from its log step markers.
	 */
	public static final String RESUMEDELAY = "resumedelay";

	/**
	 * controls if the step history should be updated for this chain.
	 */
	public static final String UPDATEUISTATUS = "updateuistatus";

	/**
	 * Log4j2 logger.
	 */
	private static final Logger LOG = LogManager.getLogger();

	/**
	 * Package-level access.
	 * 
	 * @param argActionDescriptor
	 * @param argMessageFieldValueMap
	 * @param argActionFactory
	 */
	Chain(final ActionDescriptor argActionDescriptor,
			final Map<String, String> argMessageFieldValueMap,
			final ActionFactory argActionFactory) {
		super(argActionDescriptor, argMessageFieldValueMap, argActionFactory);
	}

	/**
	 * Excutes the chain. This version manipulates logstep markers and then
	 * delegates to {@link #executeSubActions(ActionOptions)}.
	 */
	@Override
	protected final ActionResult executeImpl(ActionOptions argActionOptions) {
		try {
			ActionOptions actionOptions = argActionOptions;
			// Only the top-level chain sets up markers. Nested chains get logsteps through the
			// options passed down.
			if (argActionOptions.isTopLevel()) {
				if (localParams().bool(LOGSTEPS)) {
					// If markers from an earlier run exist, execution resumes. Otherwise markers
					// are written for the whole tree before any child runs.
					createLogstepMarkersOrResume();
					actionOptions = argActionOptions.logsteps();
				}
			}
			sendActionStatus(getActionDescriptor(), ActionState.RUN);
			ActionResult result = executeSubActions(actionOptions);
			sendActionStatus(getActionDescriptor(), result.getActionState());
			// The on-error action runs after this chain's final status is sent. Its result is
			// discarded, and this chain still returns its own error.
			if (result.isError()) {
				String onErrorActionName = getOnErrorActionName();
				if (onErrorActionName != null) {
					actionOptions.flowLog(LOG, Level.INFO, ActionOptions.FlowLogPrefix.ERROR,
							" Running on-error action " + onErrorActionName);
					// addLevel nests the on-error action under this chain, the same way a child is
					// nested.
					actionFactory().makeAction(onErrorActionName)
							.execute(actionOptions.addLevel(getActionDescriptor()));
				}
			}

			if (actionOptions.isTopLevel()) {
				clearChainStatus();
			}
			return result;
		} catch (Exception ex) {
			LOG.error("Exception thrown in " + this, ex);
			return ActionResult
					.error("Exception thrown in " + this, ex);
		}
	}

	@Override
	protected ActionType getActionType() {
		return ActionType.CHAIN;
	}

	protected boolean shouldClearChainMarkersOnError() {
		return localParams().bool(CLEAR_CHAIN_MARKERS_ON_ERROR);
	}

	@Override
	protected boolean shouldReportToXcenter(final ActionState actionState) {
		if (ActionState.ERROR == actionState) {
			return true;
		} else if (ActionState.WARNING == actionState) {
			return actionFactory().getXenvConfig().warningsToXcenterForChains();
		}

		return false;
	}

	/**
	 * Decides what to do with the results of all children, based on the
	 * {@linkplain #updateWorstState worst state} encountered.
	 * 
	 * @param argActionOptions
	 * @param argWorstState
	 * @param argLastResult
	 * @param argCurrentChild
	 * @return a new {@link ActionResult} for this chain after its children
	 *         have run.
	 */
	ActionResult finalizeResults(ActionOptions argActionOptions,
			final ActionState argWorstState,
			final ActionResult argLastResult,
			final ActionDescriptor argCurrentChild) {
		ActionResult result;
		// argWorstState is never null because executeSubActions starts from SUCCESS.
		switch (argWorstState) {
			case SUCCESS:
				result = ActionResult.success(this + " executed successfully.");
				break;

			// Terminating early still counts as success, but the TERMINATE_SUCCESS state is kept
			// so the parent chain stops too.
			case TERMINATE_SUCCESS:
				result = ActionResult.terminateSuccess(this + " was successful but terminated early.");
				break;

			case WARNING:
				result = ActionResult.warning(this + " resulted in a warning.");
				break;

			// ERROR can only come from a child's result, so argCurrentChild and argLastResult are
			// non-null here.
			case ERROR:
				String message = this + " aborted, error was from action '"
						+ argCurrentChild.getName() + "': "
						+ argLastResult.getMessage();
				if (argLastResult.getException() != null) {
					message += " " + argLastResult.getException().toString();
				}
				argActionOptions.flowLog(LOG, Level.ERROR, ActionOptions.FlowLogPrefix.ERROR, ":: " + message);
				result = ActionResult.error(message);
				break;
			// Chain.updateWorstState never returns BYPASS or DISABLED, so this branch is reached
			// only through subclass overrides. The empty message becomes "<NO MESSAGE>".
			default:
				result = ActionResult.forState(argWorstState, "");
				break;
		}

		return result;
	}

	/**
	 * Gets the parameter map entries that should be inherited from this action
	 * when creating child actions.
	 * 
	 * @return map along with {@linkplain #UPDATEUISTATUS updateuistatus}
	 */
	Map<String, String> getInheritableParams() {
		Map<String, String> result = new HashMap<>();
		for (String param : getParamsToInherit()) {
			// Listed params that have no value are skipped rather than passed down as null.
			String value = getParamMap().get(param, null);
			if (value != null) {
				LOG.debug(() -> "Found param [" + param + "] with value [" + value + "]; it will be passed down.");
				result.put(param, value);
			}
		}
		
		// Always passed down, defaulting to "false", whether or not it is listed in
		// params_to_inherit.
		result.put(UPDATEUISTATUS, combinedParams().get(UPDATEUISTATUS, () -> String.valueOf(false)));

		return result;
	}

	/**
	 * Changes the worst state based on a new action's state.
	 * {@linkplain ActionState#TERMINATE_SUCCESS} overrides all,
	 * {@linkplain ActionState#ERROR} overrides all other states, and
	 * {@linkplain ActionState#WARNING} overrides all but error and terminate
	 * success.
	 * 
	 * @param argOldState
	 * @param argNewState
	 * @return {@link ActionState} the worst (either <code>argOldState</code> or
	 *         <code>argNewState</code>)
	 */
	ActionState updateWorstState(final ActionState argOldState,
			final ActionState argNewState) {
		// BYPASS and DISABLED never change the worst state. A chain stopped by a BYPASS child
		// therefore reports SUCCESS or WARNING.
		if (argNewState == ActionState.TERMINATE_SUCCESS || argOldState == ActionState.TERMINATE_SUCCESS) {
			return ActionState.TERMINATE_SUCCESS;
		}

		if (argNewState == ActionState.ERROR || argOldState == ActionState.ERROR) {
			return ActionState.ERROR;
		}

		// The check `argOldState == WARNING` is not needed, because a WARNING old state falls
		// through and is returned unchanged.
		if (argNewState == ActionState.WARNING) {
			return ActionState.WARNING;
		}

		return argOldState;
	}

	private void clearChainStatus() {
		if (shouldUpdateUIStatus()) {
			actionFactory().getUiMessenger().send(ProcessStepData.makeClearMessage(this));
		}
	}

	private void createLogstepMarkersOrResume() throws InterruptedException, IOException {
		if (actionFactory().getMarkerHelper().areRootChainLogStepMarkersPresent(this)) {
			LOG.info(() -> "'" + toString() + "' will resume where we left off.");
			
			// Short-circuit: the UI wait of up to two minutes happens only when UI status updates
			// are enabled.
			boolean updateUi = shouldUpdateUIStatus() && waitForUiRunning();
			if (updateUi) {
				actionFactory().getUiMessenger().send(
						ProcessStepData.makeResumeMessage(this, ActionState.RUN));
			}
			// The delay applies whether or not the UI is updated. For example, resumedelay 5
			// sleeps for 5000 ms.
			Thread.sleep(TimeUnit.SECONDS.toMillis(getResumeDelay()));
			if (updateUi) {
				actionFactory().getUiMessenger().send(
						ProcessStepData.makeResumeMessage(this, ActionState.SUCCESS));
			}
		} else {
			actionFactory().getMarkerHelper().writeAllLogStepMarkers(this,
					getActionDescriptor());
		}
	}

	/**
	 * Executes the children in order and combines their results.
	 * 
	 * @return {@link ActionResult} the chain's result
	 */
	private ActionResult executeSubActions(final ActionOptions argActionOptions) {
		ActionState worstState = ActionState.SUCCESS;
		// A chain with no children keeps these null and SUCCESS, so finalizeResults reports
		// success.
		ActionResult lastResult = null;
		ActionDescriptor currentChild = null;
		Iterator<ActionDescriptor> childIterator = getActionDescriptor()
				.getChildren().iterator();
		while (childIterator.hasNext()) {
			// Checked before every child, including the first. Entering disaster recovery aborts
			// the chain without reaching finalizeResults.
			if (!validateDrMode()) {
				return ActionResult.error("***** DISASTER RECOVERY: Chain was aborted because disaster recovery "
								+ "mode was entered. *****");
			}

			currentChild = childIterator.next();
			sendActionStatus(currentChild, ActionState.RUN);
			Action currentAction = currentChild
					.build(getInheritableParams());

			lastResult = currentAction
					.execute(argActionOptions.addLevel(getActionDescriptor()));

			ActionState currentResultActionState = lastResult.getActionState();

			sendActionStatus(currentChild, currentResultActionState);
			worstState = updateWorstState(worstState, currentResultActionState);
			if (argActionOptions.isLogsteps()) {
				handleLogStepMarkerRemoval(currentChild, childIterator,
						currentResultActionState);
			}
			// Don't run any further sub actions if there was a
			// terminate_success, bypass, or error in any prior sub-action.
			if (currentResultActionState == ActionState.BYPASS ||
				currentResultActionState == ActionState.TERMINATE_SUCCESS ||
				currentResultActionState == ActionState.ERROR) {
				break;
			}
		}

		return finalizeResults(argActionOptions, worstState, lastResult,
				currentChild);
	}

	/**
	 * Returns the action name specified as on error action.
	 * 
	 * @return action name to be used as on error action.
	 */
	private final String getOnErrorActionName() {
		return getParamMap().get(ON_ERROR_ACTION);
	}

	private Collection<String> getParamsToInherit() {
		return new HashSet<>(Arrays.asList(getParamMap().array(PARAMS_TO_INHERIT)));
	}

	/**
	 * Gets the time to wait when resuming from log step markers, in seconds.
	 * 
	 * @return int seconds
	 */
	private final int getResumeDelay() {
		return getParamMap().integer(RESUMEDELAY);
	}

	private void handleLogStepMarkerRemoval(final ActionDescriptor argCurrentAction,
			final Iterator<ActionDescriptor> argRemainingActions,
			final ActionState argActionState) {
		final MarkerHelper markerHelper = actionFactory().getMarkerHelper();
		switch (argActionState) {
			case TERMINATE_SUCCESS:
			case BYPASS:
				// The current child and every sibling that will not run have their markers erased.
				// This consumes the iterator, but the loop breaks right after.
				markerHelper.eraseAllLogStepMarkers(argCurrentAction);
				while (argRemainingActions.hasNext()) {
					markerHelper.eraseAllLogStepMarkers(argRemainingActions
							.next());
				}
				break;

			case ERROR:
				// By default a failed child keeps its markers so a resume retries it. They are
				// erased only when this chain itself has logsteps and the clear flag.
				if (localParams().bool(LOGSTEPS) && shouldClearChainMarkersOnError()) {
					markerHelper.eraseAllLogStepMarkers(argCurrentAction);
				}
				break;

			case DISABLED:
				markerHelper.eraseAllLogStepMarkers(argCurrentAction);
				break;

			case SUCCESS:
			default:
				// Only the child's own marker is erased. WARNING and any other state also land
				// here.
				markerHelper.eraseLogStepMarker(argCurrentAction);
				break;
		}
	}

	private void sendActionStatus(final ActionDescriptor argAction, final ActionState state) {
		if (shouldUpdateUIStatus()) {
			actionFactory().getUiMessenger().send(
					ProcessStepData.makeMessage(argAction, state));
		}
	}

	private boolean shouldUpdateUIStatus() {
		return combinedParams().bool(UPDATEUISTATUS);
	}

	private boolean waitForUiRunning() throws InterruptedException {
		// With the GUI disabled there is no wait at all, and UI resume messages are not sent.
		if (actionFactory().getXenvConfig().isGuiDisabled()) {
			return false;
		}

		// The deadline is 2 × 60 000 = 120 000 ms from now.
		final long timeoutTime = System.currentTimeMillis()
				+ TimeUnit.MINUTES.toMillis(2);

		if (!actionFactory().getSystemState().isUIRunning()) {
			LOG.warn("UI is not running. Waiting up to 2 minutes...");
		}

		// wait up to two minutes for the UI to start running
		while (!actionFactory().getSystemState().isUIRunning() && System.currentTimeMillis() < timeoutTime) {
			// Polls every 100 ms, which is at most about 1200 checks before the deadline.
			Thread.sleep(100);
		}

		// The state is checked again after the loop, so a UI that starts right at the deadline
		// still counts.
		return actionFactory().getSystemState().isUIRunning();
	}
}
