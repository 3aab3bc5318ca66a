/*
 * Runs one configured action each time runTask is called, after checking an optional role
 * restriction against the register's configured role. The action name and role come from the
 * setters, and the config and action factory are injected.
 */
package oracle.retail.xenvironment.scheduledtasks;

import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScheduledTaskProcessor
{
	private static final Logger LOG = LogManager.getLogger(ScheduledTaskProcessor.class);

	@Inject
	private XenvConfig _config;
	@Inject
	private ActionFactory _actionFactory;

	private String _actionName;
	private String _runOnRole;

	public void runTask()
	{
		try
		{
			// A null role means the task runs on every register. Otherwise the comparison ignores
			// case, so a role of Server matches a configured role of server.
			if (_runOnRole != null && !_runOnRole.equalsIgnoreCase(_config.getRole()))
			{
				LOG.debug(() -> "ScheduledTaskProcessor with action " + _actionName + " is configured to run on a " +
						_runOnRole + " register only. Skipping...");
			}
			else
			{
				_actionFactory.executeAction(_actionName, Optional.empty(), Optional.empty());
			}
		}
		catch (Exception ex)
		{
			// Any failure is logged and swallowed, so runTask never throws back to its caller.
			LOG.error("CAUGHT Exception processing scheduled task for action  " + _actionName, ex);
		}
	}

	public void setActionName(String argAction)
	{
		_actionName = argAction;
	}

	public void setRunOnRole(String argRole)
	{
		_runOnRole = argRole;
	}
}
