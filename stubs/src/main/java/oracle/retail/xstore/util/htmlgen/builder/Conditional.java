// Stand-in for the maker's class of this name, which cannot be had: a place holder in an element tree whose
// element is built and rendered only when its condition holds at rendering time.
package oracle.retail.xstore.util.htmlgen.builder;

import java.util.function.BooleanSupplier;

public abstract class Conditional extends Element<Conditional> {
  private final BooleanSupplier _condition;

  protected Conditional(BooleanSupplier argCondition) {
    super(null);
    _condition = argCondition;
  }

  /** @return the element to render when the condition holds (null for nothing) */
  public abstract Element<?> buildElement();

  @Override
  protected void render(StringBuilder argOut) {
    if (_condition.getAsBoolean()) {
      Element<?> element = buildElement();
      if (element != null) {
        element.render(argOut);
      }
    }
  }

  @Override
  protected boolean hasContent() {
    return false;
  }

  @Override
  protected void renderContent(StringBuilder argOut) {
    // rendered through buildElement()
  }
}
