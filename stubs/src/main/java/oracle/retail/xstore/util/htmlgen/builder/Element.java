// Stand-in for the maker's class of this name, which cannot be had: an HTML element with attributes that renders
// itself as HTML text; the setters return the element itself for chaining.
package oracle.retail.xstore.util.htmlgen.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** @param <T> the concrete element type, returned by the setters */
public abstract class Element<T extends Element<T>> {
  private static final Set<String> VOID_TAGS = Set.of("area", "base", "br", "col", "embed", "hr", "img", "input",
      "link", "meta", "source", "track", "wbr");
  private static final Set<String> BLOCK_TAGS = Set.of("html", "head", "body", "title", "style", "script", "meta",
      "div", "table", "tr", "ul", "ol", "li", "form", "fieldset", "legend", "h1", "h2", "h3", "p", "br", "hr",
      "select", "option");

  private final String _tag;
  private final Map<String, String> _attributes = new LinkedHashMap<>();

  protected Element(String argTag) {
    _tag = argTag;
  }

  @SuppressWarnings("unchecked")
  protected T self() {
    return (T) this;
  }

  public String getTag() {
    return _tag;
  }

  /** @param argValue the value; null for an attribute written without one (e.g. "required") */
  public T setAttribute(String argName, String argValue) {
    _attributes.put(argName, argValue);
    return self();
  }

  public T setAttribute(AttributeName argName, String argValue) {
    return setAttribute(argName.name(), argValue);
  }

  public T setId(String argId) {
    return setAttribute("id", argId);
  }

  public T setStyle(String argStyle) {
    return setAttribute("style", argStyle);
  }

  public T setClass(String argClass) {
    return setAttribute("class", argClass);
  }

  public T setType(String argType) {
    return setAttribute("type", argType);
  }

  public T setPlaceholder(String argPlaceholder) {
    return setAttribute("placeholder", argPlaceholder);
  }

  public T setMin(String argMin) {
    return setAttribute("min", argMin);
  }

  public T setMax(String argMax) {
    return setAttribute("max", argMax);
  }

  /** @return the HTML text of this element and its content (an "html" element gets a doctype) */
  public String getFormattedValue() {
    StringBuilder sb = new StringBuilder();
    if ("html".equals(_tag)) {
      sb.append("<!DOCTYPE html>\n");
    }
    render(sb);
    return sb.toString();
  }

  /** Appends the HTML text of this element. */
  protected void render(StringBuilder argOut) {
    argOut.append('<').append(_tag);
    for (Map.Entry<String, String> attr : _attributes.entrySet()) {
      argOut.append(' ').append(attr.getKey());
      if (attr.getValue() != null) {
        argOut.append("=\"").append(escape(attr.getValue())).append('"');
      }
    }
    argOut.append('>');
    if (!(VOID_TAGS.contains(_tag) && !hasContent())) {
      renderContent(argOut);
      argOut.append("</").append(_tag).append('>');
    }
    if (BLOCK_TAGS.contains(_tag)) {
      argOut.append('\n');
    }
  }

  protected abstract boolean hasContent();

  protected abstract void renderContent(StringBuilder argOut);

  /** @return the text with &amp;, &lt;, &gt; and quotes replaced by entities */
  public static String escape(String argText) {
    if (argText == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(argText.length() + 16);
    for (int i = 0; i < argText.length(); i++) {
      char c = argText.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return getFormattedValue();
  }
}
