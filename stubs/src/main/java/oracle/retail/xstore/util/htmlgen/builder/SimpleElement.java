// Stand-in for the maker's class of this name, which cannot be had: an HTML element without content (input, br,
// hr).
package oracle.retail.xstore.util.htmlgen.builder;

public class SimpleElement extends Element<SimpleElement> {
  public SimpleElement(String argTag) {
    super(argTag);
  }

  @Override
  protected boolean hasContent() {
    return false;
  }

  @Override
  protected void renderContent(StringBuilder argOut) {
    // no content
  }
}
