package oracle.retail.xenvironment.action;

import dtv.util.test.IIncidentReporter;

import java.util.Collection;

/**
 * Tracks the actions that are currently executing.
 */
public interface IActionTracker extends IIncidentReporter {

	/**
	 * Call this when a TrackedAction is complete; it will remove the entry. If
	 * no entry exists, nothing happens.
	 * 
	 * @param argAction
	 *            the executing action this tracker is watching
	 */
	void completeAction(final Action argAction,
			final ActionResult argActionResult);

	/**
	 * @return the current contents of the action tracker as a collection
	 */
	Collection<TrackedAction> getActiveActions();

	/**
	 * Call this when a TrackedAction starts executing; it will add an entry to
	 * this tracker and record the start time.
	 * 
	 * @param argAction
	 *            the executing action this tracker is watching
	 */
	void startAction(final Action argAction);

	/**
	 * Represents an actively-executing action, as represented by an
	 * {@link Action}.
	 */
	static class TrackedAction {
		/** the timestamp when the action started executing */
		private final long _startTime;

		/** the action that's running */
		private final Action _action;

		/**
		 * Constructs a new tracked action. This sets the start time to the
		 * current time. Once the action is complete, this object should be
		 * discarded.
		 * 
		 * @param argAction
		 *            the action
		 */
		public TrackedAction(final Action argAction) {
			// Wall-clock milliseconds; elapsed time is System.currentTimeMillis() minus this
			// value, and a system clock change will skew it.
			_startTime = System.currentTimeMillis();
			_action = argAction;
		}

		/**
		 * @return the action
		 */
		public Action getAction() {
			return _action;
		}

		/**
		 * @return the timestamp when the action started executing
		 */
		public long getStartTime() {
			return _startTime;
		}
	}

}
