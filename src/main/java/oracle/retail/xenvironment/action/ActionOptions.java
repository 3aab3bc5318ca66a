package oracle.retail.xenvironment.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ActionOptions {

    /**
     * These name the constructor's positional booleans. ALLOW_LOG_STEPS is false because it is
     * passed as the disallow flag.
     */
    private static boolean UPDATE_UI = true;
    private static boolean NO_UI_UPDATES = false;

    private static boolean ALLOW_LOG_STEPS = false;
    private static boolean DISALLOW_LOG_STEPS = true;

    private static boolean LOG_STEPS_NO = false;
    private static boolean LOG_STEPS_YES = true;

    /**
     * Each prefix character is repeated once per nesting level in flowLog.
     */
    public static enum FlowLogPrefix {
        /**
         * Denotes the start of an action.
         */
        START(' '),
        /**
         * Use when an action has been skipped.
         */
        SKIPPED('-'),
        /**
         * Use when an action has completed
         */
        COMPLETE('+'),
        /**
         * Use for warnings
         */
        WARN('>'),
        /**
         * Use for error conditions
         */
        ERROR('!');

        final char prefix;

        FlowLogPrefix(char argPrefix) {
            prefix = argPrefix;
        }
    }

    private static final Logger LOG = LogManager.getLogger();

    /**
     * UI updates on, log steps off; log steps may be switched on afterwards
     * via {@link #logsteps()}.
     */
    public static ActionOptions normal() {
        return new ActionOptions(UPDATE_UI, LOG_STEPS_NO, Collections.<String> emptyList(), ALLOW_LOG_STEPS);
    }

    /**
     * UI updates off, log steps off; log steps may be switched on afterwards
     * via {@link #logsteps()}.
     */
    public static ActionOptions silent() {
        return new ActionOptions(NO_UI_UPDATES, LOG_STEPS_NO, Collections.<String> emptyList(), ALLOW_LOG_STEPS);
    }

    /**
     * Builds options for an internal call: keeps the UI setting and call stack of
     * the given options (or no UI updates and an empty stack), adds the parent to
     * the call stack and does not allow switching on log steps.
     *
     * @param argActionOptions
     * @param argParent
     */
    static ActionOptions internal(Optional<ActionOptions> argActionOptions, Optional<Action> argParent) {
        boolean isUpdateUI;
        List<String> currentCallStack;

        if (argActionOptions.isPresent()) {
            ActionOptions actionOptions = argActionOptions.get();
            isUpdateUI = actionOptions._isUpdateUI;
            // The caller's stack list is reused. This class only ever copies into a new list and
            // never appends to an existing one, so sharing it is harmless.
            currentCallStack = actionOptions._callStack;
        } else {
            isUpdateUI = NO_UI_UPDATES;
            currentCallStack = Collections.emptyList();
        }

        Optional<String> parentName;
        if (argParent.isPresent()) {
            parentName = Optional.of(argParent.get().getActionDescriptor().getName());
        } else {
            parentName = Optional.empty();
        }

        // Internal calls always start with step logging off and unable to be switched on, whatever
        // the incoming options allowed.
        return ActionOptions.addLevel(currentCallStack, parentName, isUpdateUI, LOG_STEPS_NO, DISALLOW_LOG_STEPS);
    }

    private static ActionOptions addLevel(List<String> argCallStack, Optional<String> argParentName, boolean argIsUpdateUi, boolean argLogsteps, boolean argDisallowLogSteps) {
        List<String> newStack;
        if (argParentName.isPresent()) {
            // The stack is copied, not appended, so the caller's options are unchanged. For
            // example, ["a"] plus parent "b" gives ["a","b"].
            newStack = new ArrayList<>(argCallStack.size() + 1);
            newStack.addAll(argCallStack);
            newStack.add(argParentName.get());
        } else {
            newStack = argCallStack;
        }
        return new ActionOptions(argIsUpdateUi, argLogsteps, newStack, argDisallowLogSteps);
    }

    private final List<String> _callStack;

    private final boolean _isUpdateUI;

    private final boolean _logsteps;

    private final boolean _disallowLogSteps;

    private ActionOptions(boolean argIsUpdateUi, boolean argLogsteps, List<String> argCallStack, boolean argDisallowLogSteps) {
        _isUpdateUI = argIsUpdateUi;
        _logsteps = argLogsteps;
        _callStack = argCallStack;
        _disallowLogSteps = argDisallowLogSteps;
    }

    /**
     *
     * You are unable to instantiate a new ActionOptions directly. ActionOptions is helping you to do "protectedish" call stack checks.
     *
     * @param argParent
     * @return New ActionOptions instance, copied from existing with call stack amended
     */
    public ActionOptions addLevel(ActionDescriptor argParent) {
        // Keeps the UI, step-logging and disallow flags unchanged and only deepens the stack.
        return addLevel(_callStack, Optional.of(argParent.getName()), _isUpdateUI, _logsteps, _disallowLogSteps);
    }

    /**
     * Log stuff with nice prefixes.
     *
     * @param argLog
     * @param argLevel
     * @param argFlowStatus
     * @param argMessage
     */
    public void flowLog(final Logger argLog, final Level argLevel, final FlowLogPrefix argFlowStatus, final CharSequence argMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append('|');
        // One prefix char per level; the level is one more than the size of the call stack
        for (int i = -1; i < _callStack.size(); i++) {
            sb.append(argFlowStatus.prefix);
        }
        for (String element : _callStack) {
            sb.append(element).append('.');
        }
        sb.append(argMessage);
        argLog.log(argLevel, sb);
    }

    public boolean isLogsteps() {
        return _logsteps;
    }

    public boolean isTopLevel() {
        return _callStack.isEmpty();
    }

    public boolean isUpdateUi() {
        return _isUpdateUI;
    }

    /**
     * Here to mutate an ActionsOption.
     *
     * @return options with log steps on, or these options if already on or not allowed
     */
    public ActionOptions logsteps() {
        // Returns the same instance when step logging is already on, so repeated calls allocate
        // nothing.
        if (_logsteps) {
            return this;
        }

        if (_disallowLogSteps) {
            LOG.warn("Cannot mutate to logsteps.");
            return this;
        }

        return new ActionOptions(_isUpdateUI, LOG_STEPS_YES, _callStack, _disallowLogSteps);
    }

    /**
     * Options for invoking a helper action: no UI updates, no step logging, and
     * step logging cannot be switched on.
     *
     * @return new options with the same call stack
     */
    public ActionOptions toInvokeHelperAction() {
        // The call stack list is shared with these options, not copied.
        return new ActionOptions(false, LOG_STEPS_NO, _callStack, true);
    }
}
