package oracle.retail.xenvironment.action;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.LockedActions;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.atoms.AtomFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.ui.UIMessenger;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvContainerUtils;
import oracle.retail.xenvironment.util.XenvThreadPoolExecutor;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Builds, executes and routes actions (atoms, chains and aliases) defined in
 * the xenvironment properties.
 */
public class ActionFactory {

    /**
     * This is the JSON shape returned by getActionsForUser: an action name plus its translated
     * help text.
     */
    public static class ActionJsonDescriptor {
        @JsonProperty(value = "actionName")
        private String _actionName;

        @JsonProperty(value = "actionDescription")
        private String _actionDescription;

        /**
         * ActionJsonDescriptor constructor that takes an action name and its
         * description.
         *
         * @param argActionName
         * @param argActionDescription
         */
        public ActionJsonDescriptor(String argActionName, String argActionDescription) {
            _actionName = argActionName;
            _actionDescription = argActionDescription;
        }

        /**
         * Returns the action description.
         *
         * @return the action description
         */
        public String getActionDescription() {
            return _actionDescription;
        }

        /**
         * Returns the action name.
         *
         * @return the action name
         */
        public String getActionName() {
            return _actionName;
        }

        /**
         * Set the action description.
         *
         * @param argActionDescription
         */
        public void setActionDescription(String argActionDescription) {
            this._actionDescription = argActionDescription;
        }

        /**
         * Set the action name.
         *
         * @param argActionName
         */
        public void setActionName(String argActionName) {
            this._actionName = argActionName;
        }
    }

    /**
     * Executes a named action through the injected action factory.
     */
    public static class Invoker {
        @Inject
        private ActionFactory _actionFactory;

        private final String _actionName;

        public Invoker(String argAction) {
            this._actionName = argAction;
        }

        /**
         * Runs as an internal call with no field map, no UI updates, an empty call stack and step
         * logging locked off.
         */
        public void invoke() throws NotFoundException {
            _actionFactory.executeAction(_actionName, Optional.empty(), Optional.empty());
        }
    }

    private static final Logger LOG = LogManager.getLogger(ActionFactory.class);

    @Inject
    private XenvThreadPoolExecutor _threadPool;

    /**
     * Point of contact with the user interface, used to log messages to the
     * GUI. Only classes in this package reach it through this factory.
     */
    @Inject
    private UIMessenger _uiMessenger;

    @Inject
    private IpcMessageHelper _msgHelper;

    @Inject
    private IActionTracker _actionTracker;

    @Inject
    private LockedActions _lockedActions;

    @Inject
    private XenvProperties _xenvProperties;

    @Inject
    private SystemState _systemState;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private XcenterEventLogMessageFactory _eventLogMessageFactory;

    @Inject
    private XcenterEventQueue _eventQueue;

    /**
     * Helper used to notify the user interface that work is still in progress.
     */
    @Inject
    private MarkerHelper _markerHelper;

    @Inject
    private ActionEligibilityHelper _actionEligibilityHelper;

    /**
     * This field is not injected. setAtomFactory must be called before any lookup, execution or
     * routing, or determineActionType and getAtom throw NullPointerException.
     */
    private AtomFactory _atomFactory;

    /**
     * The whole tree is rebuilt from properties on every call; nothing is cached. Chain and alias
     * definitions must not refer back to themselves, directly or through other actions, because
     * resolution recurses with no cycle check.
     */
    public ActionDescriptor buildActionDescriptor(String argActionName) throws NotFoundException {
        return buildAction(argActionName, determineActionType(argActionName));
    }

    /**
     * Executes the named action with the given message field values.
     *
     * @param argActionName
     * @param argMessageFieldValueMap
     * @param argActionOptions
     * @param argParent
     * @return the result of this action invocation.
     * @throws NotFoundException
     */
    public ActionResult executeAction(String argActionName, Map<String, String> argMessageFieldValueMap,
            Optional<ActionOptions> argActionOptions, Optional<Action> argParent) throws NotFoundException {
        // The access check comes before the properties lookup, so a caller that fails it never
        // gets NotFoundException.
        Action.checkAccessExecute();

        ActionDescriptor actionDescriptor = buildActionDescriptor(argActionName);
        Action action = actionDescriptor.build(argMessageFieldValueMap);

        // internal() locks step logging off whatever the passed options allow, and it appends the
        // parent's name to the call stack.
        return action.execute(ActionOptions.internal(argActionOptions, argParent));
    }

    /**
     * Variant of executeAction that does not take an
     * argMessageFieldValueMap
     *
     * @param argActionName
     * @param argActionOptions
     * @param argParent
     * @return the result of executeAction
     * @throws NotFoundException
     */
    public ActionResult executeAction(String argActionName, Optional<ActionOptions> argActionOptions,
            Optional<Action> argParent) throws NotFoundException {
        Action.checkAccessExecute();

        ActionDescriptor actionDescriptor = buildActionDescriptor(argActionName);
        Action action = actionDescriptor.build(null);

        return action.execute(ActionOptions.internal(argActionOptions, argParent));
    }

    /**
     * Executes remote user action.
     *
     * @param argActionName
     * @return ActionResult
     * @throws NotFoundException
     * @throws ForbiddenException
     */
    public ActionResult executeRemoteUserAction(String argActionName) throws NotFoundException, ForbiddenException {
        // Any name that resolves to an atom-factory bean is refused, even when the same name is
        // also defined in properties.
        if (isAdhocAction(argActionName)) {
            throw new ForbiddenException(argActionName + " : is forbidden by the server.");
        }

        // Remote calls get a fresh empty map rather than null.
        return executeAction(argActionName, new HashMap<>(), Optional.empty(), Optional.empty());
    }

    /**
     * Gets actions listed in the properties file that end with *.webui and have
     * a property value of true.
     *
     * Will sort the results alphabetically by the action name.
     *
     * @return list of action json descriptors
     */
    public List<ActionJsonDescriptor> getActionsForUser() {
        // Keys look like "<type>.<name>.webui", so "chain.closeday.webui" with value "TRUE" yields
        // "closeday". The value must be a String. A name that resolves to no action throws
        // NotFoundException and fails the whole listing.
        return _xenvProperties
                .stringKeyStream()
                .filter((properties) -> properties.getKey().endsWith(".webui"))
                .filter(
                        (webUiPropKey) -> webUiPropKey.getValue().equalsIgnoreCase("true"))
                .map((webUiPropKey) -> {
                    String[] split = webUiPropKey.getKey().split("\\.");
                    String actionName = split[1];
                    return actionName;
                })
                .filter((actionName) -> {
                    // The property prefix comes from the resolved type, not from the type written
                    // in the .webui key.
                    if (_xenvProperties.bool(determineActionType(actionName).name().toLowerCase() + "." + actionName
                            + ".disabled_if_in_container") && XenvContainerUtils.isRunningInsideContainer()) {
                        return false;
                    }
                    return true;
                })
                .sorted()
                .map((actionName) -> {
                    String helpTrnslKey = determineActionType(actionName).name().toLowerCase()
                            + "." + actionName + ".helptext";
                    return new ActionJsonDescriptor(actionName,
                            TranslationHelper.translateWithoutRequiringPrefix(helpTrnslKey));
                })
                .collect(Collectors.toList());
    }

    public IActionTracker getActionTracker() {
        return _actionTracker;
    }

    /**
     * This creates a Atom and initializes it.
     *
     * @param argAtomClassName
     * @param argAction
     * @param argActionOptions
     * @param argParams
     * @return A fully initialized Atom extension.
     * @throws BeanCreationException
     */
    public Atom getAtom(String argAtomClassName, Action argAction, ActionOptions argActionOptions,
            Map<String, String> argParams)
            throws BeanCreationException {
        // Creates a new atom on each call. Its options are reduced to helper-action options, which
        // means no UI updates and step logging locked off.
        Atom atom = _atomFactory.getAtom(argAtomClassName);
        // Note this sets up an "internal" call
        atom.init(argAction, argActionOptions.toInvokeHelperAction(), argParams);
        return atom;
    }

    public Action routeAction(String argActionName) throws NotFoundException {
        ActionDescriptor actionDescriptor = buildActionDescriptor(argActionName);
        Action action = actionDescriptor.build(null);

        // Routing uses silent options: no UI updates and an empty call stack, with step logging
        // still allowed.
        action.route(ActionOptions.silent());
        return action;

    }

    public Action routeAction(String argActionName, Map<String, String> argMessageFieldValueMap) throws NotFoundException {
        ActionDescriptor actionDescriptor = buildActionDescriptor(argActionName);
        Action action = actionDescriptor.build(argMessageFieldValueMap);

        // Requests from outside (IPC, websocket) update the desktop program's footer with the result.
        action.route(ActionOptions.normal());
        return action;
    }

    /**
     * Routes remote user action.
     *
     * @param argActionName name of the action to be routed
     * @return Action returns the action that matches the action name.
     * @throws NotFoundException
     * @throws ForbiddenException
     */
    public Action routeRemoteUserAction(String argActionName) throws NotFoundException, ForbiddenException {
        if (isAdhocAction(argActionName)) {
            throw new ForbiddenException(argActionName + " : is forbidden by the server.");
        }

        return routeAction(argActionName);
    }

    public void setAtomFactory(AtomFactory argAtomFactory) {
        _atomFactory = argAtomFactory;
    }

    XcenterEventLogMessageFactory getEventLogMessageFactory() {
        return _eventLogMessageFactory;
    }

    ActionEligibilityHelper getActionEligibilityHelper() {
        return _actionEligibilityHelper;
    }

    XcenterEventQueue getEventQueue() {
        return _eventQueue;
    }

    LockedActions getLockedActions() {
        return _lockedActions;
    }

    MarkerHelper getMarkerHelper() {
        return _markerHelper;
    }

    IpcMessageHelper getMessageHelper() {
        return _msgHelper;
    }

    SystemState getSystemState() {
        return _systemState;
    }

    XenvThreadPoolExecutor getThreadPool() {
        return _threadPool;
    }

    UIMessenger getUiMessenger() {
        return _uiMessenger;
    }

    XenvConfig getXenvConfig() {
        return _xenvConfig;
    }

    /**
     * getter method for _xenvProperties
     *
     * @return the xenv properties
     */
    XenvProperties getXenvProperties() {
        return _xenvProperties;
    }

    /**
     * This method will load any action.
     *
     * @param argActionName the action name
     * @return generated Action instance
     * @throws NotFoundException
     */
    Action makeAction(String argActionName) throws NotFoundException {
        return makeAction(argActionName, null);
    }

    /**
     * This method will load any action.
     *
     * @param argActionName the action name
     * @param argMessageFieldValueMap
     * @return generated Action instance
     * @throws NotFoundException
     */
    Action makeAction(String argActionName, Map<String, String> argMessageFieldValueMap) throws NotFoundException {
        return buildActionDescriptor(argActionName).build(argMessageFieldValueMap);
    }

    /**
     * Lookup and initialize the action from properties.
     *
     * @param argName
     * @param argType
     * @return the action descriptor, with child actions for chains and aliases
     * @throws NotFoundException
     */
    private ActionDescriptor buildAction(String argName, ActionType argType) throws NotFoundException {
        ActionDescriptor action = new ActionDescriptor(argName, argType, this);

        switch (argType) {
        case ATOM:
            return action;

        case CHAIN:
            String chainAtoms = _xenvProperties.get("chain." + argName + ".atoms");
            if (chainAtoms == null) {
                throw new NotFoundException("no chain named [" + argName + "]");
            }

            // StringUtils.split merges adjacent spaces, so empty names can only come from the
            // insert arrays.
            List<String> actionNameList = Arrays.asList(StringUtils.split(chainAtoms, ' '));
            List<String> actionNameListPlusInserts = new LinkedList<>();
            for (String actionName : actionNameList) {
                // Inserts wrap each member in turn. With atoms "a b" and
                // chain.<name>.insertbefore.b = "x", the order is a, x, b. Inserted names are not
                // checked for inserts of their own, and a member listed twice gets its inserts
                // twice.
                actionNameListPlusInserts.addAll(Arrays.asList(_xenvProperties.array("chain." + argName + ".insertbefore." + actionName)));
                actionNameListPlusInserts.add(actionName);
                actionNameListPlusInserts.addAll(Arrays.asList(_xenvProperties.array("chain." + argName + ".insertafter." + actionName)));
            }
            for (String actionName : actionNameListPlusInserts) {
                if (StringUtils.isEmpty(actionName)) {
                    LOG.debug("Extra space found in action list, moving on.");
                    continue;
                }
                // Each member is resolved by type on its own, so a chain can contain atoms, chains
                // and aliases, and their order is kept.
                action.addChildAction(buildActionDescriptor(actionName));
            }
            break;

        case ALIAS:
            String aliasFor = _xenvProperties.get("alias." + argName + ".action");
            if (aliasFor == null) {
                throw new NotFoundException("unable to de-alias action [" + argName + "]");
            }
            // An alias always has exactly one child: the action it names.
            ActionDescriptor child = buildActionDescriptor(aliasFor);
            action.addChildAction(child);
            break;
        }

        return action;
    }

    private ActionType determineActionType(String actionString) throws NotFoundException {
        // Only this type lookup trims. ActionDescriptor receives the untrimmed name, which must
        // still match its pattern.
        String actionName = actionString.trim();

        // Atom properties win over chain, then alias, then bean lookup, so a name defined more
        // than once resolves to the first match.
        if (_xenvProperties.get("atom." + Objects.requireNonNull(actionName) + ".class") != null) {
            return ActionType.ATOM;
        }

        if (_xenvProperties.get("chain." + actionName + ".atoms") != null) {
            return ActionType.CHAIN;
        }

        if (_xenvProperties.get("alias." + actionName + ".action") != null) {
            return ActionType.ALIAS;
        }

        try {
            // Adhoc UI created affordances may be a Spring bean.
            _atomFactory.getAtom(actionName);
            return ActionType.ATOM;
        } catch (NoSuchBeanDefinitionException ignored) {
        }

        throw new NotFoundException("Action not found: " + actionString);
    }

    /**
     * Check to see if this is a user defined action or actual action
     *
     * @param argActionName name of action to be checked
     * @return true is action is adhoc UI action defined by user
     */
    private boolean isAdhocAction(String argActionName) {
        try {
            // Adhoc UI created affordances may be a Spring bean.
            _atomFactory.getAtom(argActionName);
            return true;
        } catch (NoSuchBeanDefinitionException ignored) {
            // is not--keep going
        }

        return false;
    }

}
