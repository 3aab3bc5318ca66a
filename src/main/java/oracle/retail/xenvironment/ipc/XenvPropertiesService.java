/*
 * Renders every environment property as a monospace key/value HTML table, with its own stylesheet
 * and title. There is no input to process, so processFormResponse adds nothing. makeEntry runs
 * each value through property substitution and then masks it when its key or content marks it as
 * secret.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IpcRequest;
import dtv.util.StringUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.ClientErrorException;

import oracle.retail.xenvironment.config.XenvConfigKey;
import oracle.retail.xenvironment.config.XenvEncryptedConfigKey;
import oracle.retail.xenvironment.config.XenvProperties;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;

/**
 * Service to expose environment properties. Any key names that end with password will not be exposed in clear text.
 */
public class XenvPropertiesService extends AbstractIpcHtmlFormService {

  /**
   * CSS class for value cells. getStyle colours td elements with this class blue, so both must use
   * the same name.
   */
  private static final String CLASS_VALUE = "v";
  @Inject
  private XenvProperties _xenvProperties;

  @Override
  protected void appendInputFormHtml(IpcRequest argRequest, ComplexElement argBody) {

    // Add the table cell array for the data
    ComplexElement table = ElementFactory.customElement("table").setStyle("font-family:monospace");
    table.addChild(ElementFactory.tr().addChild(ElementFactory.th().setText("Key"), ElementFactory.th().setText("Value")));
    // Adds one row per property, in the order XenvProperties.forEach supplies them, below the
    // single header row.
    _xenvProperties.forEach((k, v) -> table.addChild(makeEntry(k, v)));
    argBody.addChild(table);
  }

  @Override
  protected String getStyle(IpcRequest argRequest) {

    return "" +
           "body{font-family:arial}" +
           "table{width:100%;border-collapse:collapse}" +
           "th{" +
           "text-align:left;" +
           "color:white;" +
           "background-color:black" +
           "}" +
           "td." + CLASS_VALUE + "{" +
           "color:blue" +
           "}" +
           "tr:nth-child(even){" +
           "background-color:#f2f2f2" +
           "}";
  }

  @Override
  protected String getTitle(IpcRequest argRequest) {

    return "Xenvironment Properties";
  }

  @Override
  protected void processFormResponse(IpcRequest argRequest, Map<String, String> argResults, ComplexElement argBody)
  throws ClientErrorException {

    // No supplied form
  }

  private ComplexElement makeEntry(XenvConfigKey<?> argKey, String argValue) {

    String key = argKey.getName();
    String value = _xenvProperties.performPropertySubstitution(argValue);
    // Values that StringUtils.isEmpty treats as empty skip masking, so a blank password key shows
    // blank rather than <hidden>.
    if (!StringUtils.isEmpty(value)) {
      // The encrypted test runs first. An encrypted key type, or a value starting with "Pj4+",
      // shows <encrypted> even when the key name ends in password.
      if (argKey instanceof XenvEncryptedConfigKey || value.startsWith("Pj4+")) {
        value = "<encrypted>";
      } else if (key.toLowerCase().endsWith("password") || key.endsWith(".pwd")) {
        value = "<hidden>";
      }
    }
    return ElementFactory.tr().addChild(ElementFactory.td().setText(key), ElementFactory.td().setClass(CLASS_VALUE).setText(value));
  }
}
