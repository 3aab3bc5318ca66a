/*
 * Serves an HTML page that either asks for an action name or shows how that action resolves. While
 * the "chain" parameter is empty, isFormNeeded reports true and getTitle returns the generic
 * title. Once "chain" is set, processFormResponse asks the injected ActionFactory for an
 * ActionDescriptor tree and renders it under an "Execution Plan" heading as nested lists. The
 * "paths" parameter decides whether each node also shows its path.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IpcRequest;
import dtv.util.StringUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionDescriptor;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionType;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service that will resolve an input action and find all orchestrated actions along the way (actions under the hood).
 */
public class ResolveChainService extends AbstractIpcHtmlFormService {

  private static final String FIELD_CHAIN = "chain";
  private static final String FIELD_PATHS = "paths";
  private static final Logger LOG = LogManager.getLogger();

  @Inject
  private ActionFactory _actionFactory;

  /**
   * Maps an action type to the suffix shown after its name: " (alias)" or " (chain)" for those two
   * types, and an empty string for every other type.
   */
  private static String getActionTypeHtml(ActionType argType) {

    switch (argType) {
      case ALIAS:
        return " (alias)";
      case CHAIN:
        return " (chain)";
      default:
        return "";
    }
  }

  @Override
  protected void appendInputFormHtml(IpcRequest argRequest, oracle.retail.xstore.util.htmlgen.builder.ComplexElement argBody) {

    ComplexElement form = ElementFactory.customElement("form");
    argBody.addChild(form);
    ComplexElement fields = ElementFactory.customElement("fieldset");
    form.addChild(fields);
    fields.addChild(ElementFactory.customElement("legend").setText("Enter action to resolve"));
    fields.addChild(buildInputField("Action", FIELD_CHAIN));
    fields.addChild(ElementFactory.br());
    fields.addChild(ElementFactory.br());
    // The checkbox posts "true" under "paths", and an unchecked box sends nothing, which is how
    // processFormResponse tells the two apart.
    fields.addChild(buildCheckboxField("Include fully-qualified paths", FIELD_PATHS, String.valueOf(true)));
    fields.addChild(ElementFactory.br());
    fields.addChild(ElementFactory.br());
    fields.addChild(buildSubmitButton("Resolve"));
  }

  @Override
  protected String getTitle(IpcRequest argRequest) {

    String chain = argRequest.getParams().get(FIELD_CHAIN);
    if (StringUtils.isEmpty(chain)) {
      return "Resolve Chain Service";
    } else {
      return "Execution Plan: " + chain;
    }
  }

  @Override
  protected boolean isFormNeeded(IpcRequest argRequest) {

    return StringUtils.isEmpty(argRequest.getParams().get(FIELD_CHAIN));
  }

  @Override
  protected void processFormResponse(IpcRequest argRequest, Map<String, String> argResults, ComplexElement argBody) throws NotFoundException {

    // Only the presence of "paths" counts, not its value, so even paths=false turns path display
    // on.
    boolean includePaths = argRequest.getParams().get(FIELD_PATHS) != null;
    String chain = argRequest.getParams().get(FIELD_CHAIN);
    ActionDescriptor root = _actionFactory.buildActionDescriptor(chain);

    LOG.debug(root);

    // Build the tree structure
    argBody.addChild(ElementFactory.h1().setText("Execution Plan: " + chain));
    argBody.addChild(buildActionList(includePaths, root));
  }

  /**
   * Builds one ul holding a single li for the node, with its bold name, type suffix and optional
   * path. It then recurses into each child and appends the child's own ul inside that li. For a
   * root A with children B and C the result is ul>li(A, ul>li(B), ul>li(C)), so nesting depth
   * follows tree depth.
   */
  private ComplexElement buildActionList(boolean includePaths, ActionDescriptor argRoot) {

    ComplexElement line = ElementFactory.li();

    // Add a line for the current node
    line.addChild(ElementFactory.customElement("b").setText(argRoot.getName()));
    line.addChild(ElementFactory.span().setText(getActionTypeHtml(argRoot.getType())));
    if (includePaths) {
      line.addChild(ElementFactory.span().setTrustedText(" &nbsp; "));
      line.addChild(ElementFactory.span().setText(argRoot.getPath()));
    }

    // Build the next nodes
    List<ActionDescriptor> children = argRoot.getChildren();
    // A null child list is treated like an empty one, which makes the node a leaf.
    if (children != null) {
      for (ActionDescriptor childActionDescriptor : children) {
        line.addChild(buildActionList(includePaths, childActionDescriptor));
      }
    }

    // Decorates with a ul
    return ElementFactory.ul().addChild(line);
  }
}
