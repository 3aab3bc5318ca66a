/*
 * Runs three recurring jobs on one scheduler thread. Two pass a string tag to the system info
 * panel's timerTaskUpdate, and one passes PluginTimeoutTask to the current plugin when there is
 * one. Each job first runs 10 seconds after construction and then every 30 seconds, and each run
 * only hands the wrapped job to UIHelper.invoke.
 */
package oracle.retail.xenvironment.ui.task;

import dtv.util.DtvThreadFactory;
import dtv.util.LoggingRunnableWrapper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.body.SystemInfoBodyPanel;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskSchedulerManager
{
    private static final Logger LOG = LogManager.getLogger(TaskSchedulerManager.class);
    private int FIXME__REFACTOR_TO_USE_SPRING_SCHEDULER;
    @Inject
    private SystemInfoBodyPanel _systemInfoBodyPanel;
    @Inject
    private PluginServiceManager _pluginServiceManager;
    /**
     * With a single thread, runs of the three jobs never overlap; under scheduleAtFixedRate, a run
     * that throws cancels all later runs of that job.
     */
    private final ScheduledExecutorService _scheduler = Executors.newSingleThreadScheduledExecutor(DtvThreadFactory.makeForDaemons("xenv-ui-task"));

    private TaskSchedulerManager()
    {
        LOG.info("Initialize Task Schedule Manager");
        // The lambdas read the injected fields only when they run, 10 seconds later, so field
        // injection happening after this constructor does not affect them.
        schedule( () -> _systemInfoBodyPanel.timerTaskUpdate("TIMER_TIMEOUT") );
        schedule( () -> _systemInfoBodyPanel.timerTaskUpdate("TIMER_DATA_UPDATE") );
        schedule( () -> {
            ITimerTask<TaskTypes> task = _pluginServiceManager.getCurrentPlugin();
            if(task != null)
            {
                task.timerTaskUpdate(TaskTypes.PluginTimeoutTask);
            }
        });
    }

    private void schedule(Runnable taskInstance)
    {
        _scheduler.scheduleAtFixedRate( 
            () -> UIHelper.invoke(new LoggingRunnableWrapper(taskInstance, LOG)),
            10, 30, TimeUnit.SECONDS);
    }
}
