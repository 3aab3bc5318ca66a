/*
 * Shows a task list dialog for a menu key, filling it with task data fetched from a provider that
 * is built once in the constructor and passing that data to a dialog made by the injected dialog
 * factory.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.dialogs.DialogFactory;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.tasklist.ITaskProcessProvider;
import oracle.retail.xenvironment.ui.tasklist.TaskProcessData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class TaskListHandler.
 */
public class TaskListHandler extends AbstractKeyHandler {

    private static final Logger LOG = LogManager.getLogger();

    private final ITaskProcessProvider taskProcessProvider;

    @Inject
    private DialogFactory _dialogFactory;

    /**
     * Instantiates a new task list handler.
     */
    public TaskListHandler() {
        // Built with ITaskProcessProvider.make() rather than injected, so one provider instance
        // serves every key press for this handler.
        taskProcessProvider = ITaskProcessProvider.make();
    }

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        LOG.debug("Request to Task List Data");
        // Task data is fetched again on each press, so the dialog shows the list as it stands at
        // that moment.
        List<TaskProcessData> list = taskProcessProvider.provideTaskData();
        LOG.debug("Prompt Task list Message");
        _dialogFactory.makeTaskListDialog(list).showMe(true);

    }
}
