package oracle.retail.xenvironment.action;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the actions that are currently executing.
 */
public class ActionTracker implements IActionTracker {

	/**
	 * Currently executing actions, keyed weakly by action.
	 */
	private Map<Action, TrackedAction> _activeActions = Collections
			.synchronizedMap(new WeakHashMap<Action, TrackedAction>());

	/**
	 * Call this when a TrackedAction is complete; it will remove the entry. If
	 * no entry exists, nothing happens.
	 * 
	 * @param argAction
	 *            the executing action this tracker is watching
	 */
	@Override
	public void completeAction(final Action argAction,
			final ActionResult argActionResult) {
		// Removal is by action only; the result argument is not recorded. Completing an action
		// that was never started does nothing.
		_activeActions.remove(argAction);
	}

	/**
	 * @return the current contents of the action tracker as a collection
	 */
	@Override
	public Collection<TrackedAction> getActiveActions() {
		// The copy is a snapshot. Callers can iterate it while other threads start and complete
		// actions, without touching the synchronized map's live view.
		return new LinkedList<>(_activeActions.values());
	}

	/**
	 * Indicates whether this tracker is currently keeping track of a top-level
	 * action.
	 * 
	 * @return always <code>false</code>
	 */
	public boolean isRunning() {
		return false;
	}

	public void reportIncident(final String argDescription,
			final Object argSource) {
	}

	/**
	 * Call this when a TrackedAction starts executing; it will add an entry to
	 * this tracker and record the start time.
	 * 
	 * @param argAction
	 *            the executing action this tracker is watching
	 */
	@Override
	public void startAction(final Action argAction) {
		// Starting an action that is already tracked replaces its entry and resets its start time.
		_activeActions.put(argAction, new TrackedAction(argAction));
	}

}
