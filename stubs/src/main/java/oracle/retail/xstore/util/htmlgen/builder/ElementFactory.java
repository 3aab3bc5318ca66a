// Stand-in for the maker's class of this name, which cannot be had: makes the HTML elements of the builder.
package oracle.retail.xstore.util.htmlgen.builder;

public final class ElementFactory {
  private ElementFactory() {
  }

  /** @return an element with content for any tag name */
  public static ComplexElement customElement(String argTag) {
    return new ComplexElement(argTag);
  }

  public static ComplexElement html() {
    return customElement("html");
  }

  public static ComplexElement head() {
    return customElement("head");
  }

  public static ComplexElement body() {
    return customElement("body");
  }

  public static ComplexElement title() {
    return customElement("title");
  }

  public static ComplexElement style() {
    return customElement("style");
  }

  public static ComplexElement h1() {
    return customElement("h1");
  }

  public static ComplexElement h2() {
    return customElement("h2");
  }

  public static ComplexElement div() {
    return customElement("div");
  }

  public static ComplexElement span() {
    return customElement("span");
  }

  public static ComplexElement ul() {
    return customElement("ul");
  }

  public static ComplexElement li() {
    return customElement("li");
  }

  public static ComplexElement tr() {
    return customElement("tr");
  }

  public static ComplexElement th() {
    return customElement("th");
  }

  public static ComplexElement td() {
    return customElement("td");
  }

  public static ComplexElement label() {
    return customElement("label");
  }

  public static ComplexElement button() {
    return customElement("button");
  }

  public static ComplexElement option() {
    return customElement("option");
  }

  public static SimpleElement input() {
    return new SimpleElement("input");
  }

  public static SimpleElement br() {
    return new SimpleElement("br");
  }

  public static SimpleElement hr() {
    return new SimpleElement("hr");
  }
}
