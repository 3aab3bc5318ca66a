// Stand-in for the maker's class of this name, which cannot be had: renders a folder listing as an HTML page with
// a link, size and time per entry and a delete button where deleting is allowed.
package dtv.util.net.htmlfile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import oracle.retail.xstore.util.htmlgen.builder.AttributeName;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;

public class HtmlFileListBuilder {
  private final String _base;
  private final String _title;
  private final ComplexElement _table = ElementFactory.customElement("table");

  /**
   * @param argBase URL of the folder, ending in "/"; entry links are this plus the entry name
   * @param argTitle page title
   */
  public HtmlFileListBuilder(String argBase, String argTitle) {
    _base = (argBase == null) ? "" : argBase;
    _title = argTitle;
    _table.addChild(ElementFactory.tr().addChild(ElementFactory.th().setText("Name"),
        ElementFactory.th().setText("Size"), ElementFactory.th().setText("Modified"), ElementFactory.th()));
  }

  /** Adds a row for the entry (directories are those without a size). */
  public HtmlFileListBuilder append(IFileInfo argFile) {
    boolean dir = argFile.getSize() == null;
    String name = argFile.getFilename();
    String url = _base + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + (dir ? "/" : "");
    ComplexElement link = ElementFactory.customElement("a").setAttribute("href", url).setText(dir ? name + "/" : name);
    ComplexElement delete = ElementFactory.td();
    if (argFile.isDeleteAllowed()) {
      String jsUrl = url.replace("\\", "%5C").replace("'", "%27");
      delete.addChild(ElementFactory.button().setType("button").setAttribute(AttributeName.onclick,
          "if(confirm('Delete?')){fetch('" + jsUrl + "',{method:'DELETE'}).then(function(){location.reload();});}")
          .setText("Delete"));
    }
    _table.addChild(ElementFactory.tr().addChild(ElementFactory.td().addChild(link),
        ElementFactory.td().setStyle("text-align:right").setText(dir ? "" : String.valueOf(argFile.getSize())),
        ElementFactory.td().setText(argFile.getModified() == null ? "" : argFile.getModifiedTime()), delete));
    return this;
  }

  /** @return the whole HTML page */
  @Override
  public String toString() {
    ComplexElement head = ElementFactory.head().addChild(
        ElementFactory.customElement("meta").setAttribute("charset", "utf-8"),
        ElementFactory.title().setText(_title),
        ElementFactory.style().setTrustedText("body{font-family:arial;}td,th{padding:0 1em;text-align:left;}"));
    ComplexElement body = ElementFactory.body().addChild(ElementFactory.h1().setText(_title), _table);
    return ElementFactory.html().addChild(head, body).getFormattedValue();
  }
}
