// Stand-in for the maker's class of this name, which cannot be had: an HTML element with text and child
// elements; setText escapes the text, setTrustedText writes it as it is.
package oracle.retail.xstore.util.htmlgen.builder;

import java.util.ArrayList;
import java.util.List;

public class ComplexElement extends Element<ComplexElement> {
  private final List<Element<?>> _children = new ArrayList<>();
  private String _html = "";

  public ComplexElement(String argTag) {
    super(argTag);
  }

  /** Adds children after the existing ones; null ones are skipped. */
  public ComplexElement addChild(Element<?>... argChildren) {
    for (Element<?> child : argChildren) {
      if (child != null) {
        _children.add(child);
      }
    }
    return this;
  }

  /** Sets the text shown before the children, escaped for HTML. */
  public ComplexElement setText(String argText) {
    _html = escape(argText);
    return this;
  }

  /** Sets HTML (or script or CSS) written before the children without escaping. */
  public ComplexElement setTrustedText(String argHtml) {
    _html = (argHtml == null) ? "" : argHtml;
    return this;
  }

  public List<Element<?>> getChildren() {
    return _children;
  }

  @Override
  protected boolean hasContent() {
    return !_html.isEmpty() || !_children.isEmpty();
  }

  @Override
  protected void renderContent(StringBuilder argOut) {
    argOut.append(_html);
    for (Element<?> child : _children) {
      child.render(argOut);
    }
  }
}
