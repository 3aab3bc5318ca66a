package oracle.retail.xenvironment.action;

import dtv.ipc.ActionState;

import java.io.File;
import java.util.Map;

import oracle.retail.xenvironment.atoms.Atom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action type represents a variety of different atoms (preprocessing,
 * execution of the atom, logging, output, etc.).
 * 
 */
public class AtomRunner extends Action {

	/** Param naming the atom class to run */
	public static final String ATOM_CLASS = "class";

	/**
	 * Log4j logger.
	 */
	private static final Logger LOG = LogManager.getLogger();

	/**
	 * Package-level access.
	 * 
	 * @param argDescriptor
	 * @param argMessageFieldValueMap
	 * @param argActionFactory
	 */
	AtomRunner(final ActionDescriptor argDescriptor,
			final Map<String, String> argMessageFieldValueMap,
			final ActionFactory argActionFactory) {
		super(argDescriptor, argMessageFieldValueMap, argActionFactory);
	}

	/**
	 * Returns the name of the atom class; defaults to the action name.
	 * 
	 * @return full class name of the atom
	 */
	public String getActionClass() {
		// When no "class" param is set, the action's name is used as the atom class name.
		return getParamMap().get(ATOM_CLASS, () -> getActionDescriptor().getName());
	}

	@Override
	protected final ActionResult executeImpl(ActionOptions argActionOptions) {
		try {
			// create and run the atom
			final Atom atom = actionFactory().getAtom(getActionClass(), this,
					argActionOptions, getCombinedParamMap());
			// Only RuntimeException is caught below. Errors thrown by the atom propagate to the
			// caller.
			return atom.runAtom();
		} catch (RuntimeException ex) {
			// turn any exception that isn't handled by the atom into an
			// error result so the chain can decide what to do with it
			LOG.error(() -> "Error while running atom '" + getActionDescriptor().getName() + "'", ex);
			// The atom name goes into the message and the original exception is kept as the cause.
			return ActionResult.error(
					"Error when attempting to run atom '"
							+ getActionDescriptor().getName() + "'.",
					ex);
		}
	}

	@Override
	protected ActionType getActionType() {
		return ActionType.ATOM;
	}

	@Override
	protected boolean shouldReportToXcenter(final ActionState actionState) {
		// Errors from atoms are always reported. Warnings are reported only when
		// warningsToXcenterForAtoms is enabled.
		if (ActionState.ERROR == actionState) {
			return true;
		} else if (ActionState.WARNING == actionState) {
			return actionFactory().getXenvConfig().warningsToXcenterForAtoms();
		}
		
		return false;
	}

	@Override
	ActionResult validate(ActionOptions argActionOptions) {
		if (argActionOptions.isLogsteps()) {
			File marker = actionFactory().getMarkerHelper()
					.getLogStepMarkerFile(this.getActionDescriptor());
			// Chain erases a step's marker once it finishes, so a missing marker means the step is
			// not pending. It is returned as DISABLED, and the chain carries on to the next child.
			if (!marker.exists()) {
				return ActionResult
						.disabled("Marker '" + marker + "' not found, skipping.", null);
			}
		}
		return super.validate(argActionOptions);
	}

}
