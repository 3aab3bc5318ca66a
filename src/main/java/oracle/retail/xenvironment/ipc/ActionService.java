/*
 * Serves an IPC page that runs named actions through the injected ActionFactory and reports the
 * outcome both as HTML and as a string map. When a request's method equals its service name,
 * appendInputFormHtml renders a form with an action field, ten name/value parameter rows and a
 * script that turns those rows into name=value pairs. It also renders an optional dropdown of
 * configured common actions and the list of currently tracked active actions. processFormResponse
 * invokes the request's method as an action, stores its numeric state and message under
 * methodState and methodResponse, and renders them for HTML requests. readFromResponse rebuilds an
 * ActionResult from that map on the receiving side.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.ActionState;
import dtv.ipc.server.IpcRequest;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.Action;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.action.IActionTracker;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xstore.util.htmlgen.builder.AttributeName;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.Conditional;
import oracle.retail.xstore.util.htmlgen.builder.Element;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A service to invoke actions (by name), either synchronously or asynchronously, and report their status.
 */
public class ActionService
    extends AbstractIpcHtmlFormService {
    private static final Logger LOG = LogManager.getLogger(ActionService.class);
    /**
     * Property key holding the common action names offered in the dropdown; getCommonActionList
     * reads it as an array.
     */
    private static final String XENV_ACTIONSERVICE_LIST = "xenv.actionservice.list";

    @Inject private ActionFactory _actionFactory;
    @Inject private XenvProperties _xenvProperties;
    /**
     * Defaults to false, so actions run synchronously until setShouldRunAsynchronously(true) is
     * called; the flag also changes the legend wording from "synchronously" to "asynchronously".
     */
    private boolean _shouldRunAsynchronously;

    /**
     * Constructs an ActionResult from a response map and should only be used when processing a response from the
     * ActionService. This is the counterpart to the processFormResponse method.
     */
    public static ActionResult readFromResponse(Map<String, String> argResponseParams) {
        // The keys must match those written in processFormResponse; methodState carries the
        // numeric result as a string, which forNumericResult turns back into an ActionState.
        return ActionResult.forState(ActionState.forNumericResult(argResponseParams.get("methodState")),
                argResponseParams.get("methodResponse"));
    }

    public final void setShouldRunAsynchronously(boolean argShouldRunAsynchronously) {
        _shouldRunAsynchronously = argShouldRunAsynchronously;
    }

    @Override
    protected void appendInputFormHtml(IpcRequest argRequest, ComplexElement argBody) {
        // Top-level form, methodName + 10 parameters
        final ComplexElement form = ElementFactory.customElement("form").setId("f1");
        argBody.addChild(form);
        // fieldset scopes the elements for disabling and styling
        final ComplexElement fields = ElementFactory.customElement("fieldset");
        form.addChild(fields);

        // <legend> describes the grouping of the form
        fields.addChild(ElementFactory.customElement("legend")
                .setText("Enter action to invoke " + (_shouldRunAsynchronously ? "a" : "") + "synchronously."));

        // The dropdown's select uses the same methodName key, so either form submits the action
        // name under one parameter.
        fields.addChild(buildInputField("Action", "methodName"));

        fields.addChild(ElementFactory.br());
        fields.addChild(ElementFactory.br());
        fields.addChild(ElementFactory.span().setText("Parameters"));
        fields.addChild(ElementFactory.br());

        // The script below embeds this same count, so the rows p0..p9 and v0..v9 and the script's
        // loop stay in step; changing it changes both.
        final int parameterCount = 10;
        for (int i = 0; i < parameterCount; i++) {
            fields.addChild(buildInputField("parameter name", "p" + i));
            fields.addChild(ElementFactory.span().setText("=").setStyle("margin-left:1em"));
            fields.addChild(buildInputField("parameter value", "v" + i));
            fields.addChild(ElementFactory.br());
        }

        fields.addChild(ElementFactory.button()
                .setAttribute(AttributeName.onclick, "javascript:submitform()")
                .setText("Invoke"));

        // Before submitting, rename each value field to the entered parameter name and clear the name of
        // the parameter-name field, so the request arrives as name=value pairs.
        final String phrase =
                "function submitform(){"
              + "var f1=document.forms['f1'];"
              + "for(var i=0;i<" + parameterCount + ";i++){"
              +   "var v=document.getElementById('v'+i);"
              +   "var p=document.getElementById('p'+i);"
              +   "if(v==undefined||p==undefined)break;"
              +   "v.name=p.value;p.name='';"
              + "}}";
        // For example, typing store into p3 and 101 into v3 renames v3 to store and clears p3's
        // name, so the form sends store=101; the loop stops early if a row is missing.
        argBody.addChild(ElementFactory.customElement("script").setTrustedText(phrase));

        // optional dropdown list of common actions to pick from
        if (shouldIncludeDropdown(argRequest)) {
            // The dropdown form is added below a horizontal rule, only for loopback requests with
            // a configured action list.
            argBody.addChild(ElementFactory.hr());
            argBody.addChild(makeAlternateSelection());
        }

        // Active actions are listed under the form even before anything has been invoked.
        addActiveActions(argBody);
    }

    @Override
    protected String getTitle(IpcRequest argRequest) {
        // Form pages get a fixed title; result pages are titled after the action that was run.
        if (isFormNeeded(argRequest)) {
            return "Action Service";
        }
        return "Action " + argRequest.getMethod();
    }

    @Override
    protected boolean isFormNeeded(IpcRequest argRequest) {
        // A method equal to the service name means no action was named, which is what selects the
        // input form.
        return argRequest.getMethod().equals(argRequest.getService());
    }

    @Override
    protected void processFormResponse(IpcRequest argRequest, Map<String, String> argResults, ComplexElement argBody) {
        // The supplier defers building the message until info logging is enabled.
        LOG.info(() -> "Received action request: " + argRequest.getMethod()
                + " Running " + (_shouldRunAsynchronously ? "a" : "") + "synchronously.");

        // invokeAction turns any Exception into an error result, so the map entries below are also
        // written for failed actions.
        ActionResult response = invokeAction(argRequest.getMethod(), argRequest.getParams());
        final ActionState actionState = response.getActionState();

        // Communicate results via a Map to related paired service
        argResults.put("methodState", actionState.getNumericResult());
        argResults.put("methodResponse", response.getMessage());

        // The result map is filled for every request format; only HTML requests also get the
        // heading, translated state and message rendered.
        if (argRequest.getRequestFormat() == IpcRequest.RequestFormat.HTML) {
            argBody.addChild(ElementFactory.h1().setText("Action: " + argRequest.getMethod()));
            argBody.addChild(ElementFactory.h2()
                    .setText(translate(argRequest, actionState.getMessageKey())
                        + " (" + actionState.getNumericResult() + ")"));
            argBody.addChild(ElementFactory.div().setText(response.getMessage()));
            addActiveActions(argBody);
        }
    }

    private void addActiveActions(ComplexElement argBody) {
        // Used after both the form and the result; the Conditional builder leaves the list out
        // when the tracker reports no active actions.
        argBody.addChild(
                ElementFactory.div().setId("active-actions")
                .addChild(ElementFactory.h2().setText("Active Actions"))
                .addChild(new ActiveActionsBuilder(_actionFactory.getActionTracker().getActiveActions())));
    }

    /* Needed by <select> */
    private String[] getCommonActionList() {
        // Called twice per form render, once to decide whether to show the dropdown and once to
        // fill it.
        return _xenvProperties.array(XENV_ACTIONSERVICE_LIST);
    }

    // Invokes an action. Any failure is returned as an error result.
    private ActionResult invokeAction(String argMethod, Map<String, String> argParams) {
        try {
            // Asynchronous runs only route the action and return at once, so success here means
            // launched, not finished.
            if (_shouldRunAsynchronously) {
                Action action = _actionFactory.routeAction(argMethod, argParams);
                return ActionResult.success("Action " + action + " was successfully launched.");
            } else {
                // Synchronous runs wait for the action's own ActionResult; both optional arguments
                // are passed empty.
                return _actionFactory.executeAction(argMethod, argParams, Optional.empty(), Optional.empty());
            }
        } catch (Exception ex) {
            // The exception is logged and then returned as an error result instead of being
            // rethrown.
            LOG.catching(ex);
            return ActionResult.error(ex);
        }
    }

    // Generates a <form> with a dropdown list box that allows one of the common actions to be selected.
    private ComplexElement makeAlternateSelection() {
        // This is a secondary way to enter the action (input form)
        final ComplexElement div = ElementFactory.div();

        final ComplexElement form = ElementFactory.customElement("form").setId("f1");
        div.addChild(form);

        final ComplexElement fields = ElementFactory.customElement("fieldset");
        form.addChild(fields);

        fields.addChild(ElementFactory.customElement("legend")
                .setText("Select from common actions to invoke "
                        + (_shouldRunAsynchronously ? "a" : "") + "synchronously."));

        final String argName = "methodName";
        // The select is named methodName like the text field, so the chosen option is sent as the
        // action name.
        final ComplexElement select =
                ElementFactory.customElement("select").setId(argName)
                        .setStyle("margin-left:1em")
                        .setPlaceholder("Action").setAttribute(AttributeName.name, argName);
        // One option per configured name, with the name used as both value and label.
        for (String s : getCommonActionList()) {
            select.addChild(makeOption(s));
        }
        fields.addChild(select);
        fields.addChild(ElementFactory.span().setStyle("margin-left:1em"));
        fields.addChild(ElementFactory.button().setText("Invoke"));

        return div;
    }

    private ComplexElement makeOption(String argName) {
        return ElementFactory.option().setAttribute(AttributeName.value, argName).setText(argName);
    }

    // The dropdown of common actions is only shown for loopback requests and only when
    // a list of common actions is configured.
    private boolean shouldIncludeDropdown(IpcRequest argRequest) {
        // Requests that are not loopback never get the dropdown, even when actions are configured.
        if (!argRequest.getRequesterInfo().isLoopback()) {
            return false;
        }
        // An empty configured list hides the dropdown rather than rendering an empty select.
        return getCommonActionList().length != 0;
    }

    /**
     * Encapsulation for the active actions display.
     */
    private static class ActiveActionsBuilder extends Conditional {
        /**
         * The tracker's collection as handed in; buildElement iterates it directly.
         */
        private final Collection<IActionTracker.TrackedAction> _activeActions;

        private ActiveActionsBuilder(Collection<IActionTracker.TrackedAction> argActions) {
            // The condition checks the same collection, so the list is only built when it holds at
            // least one tracked action.
            super(() -> !argActions.isEmpty());
            _activeActions = argActions;
        }

        @Override
        public Element<?> buildElement() {
            final ComplexElement ul = ElementFactory.ul();

            for (IActionTracker.TrackedAction trackedAction : _activeActions) {
                // Each list item shows the tracked action's toString text.
                ul.addChild(ElementFactory.li().setText(trackedAction.getAction().toString()));
            }
            return ul;
        }
    }
}
