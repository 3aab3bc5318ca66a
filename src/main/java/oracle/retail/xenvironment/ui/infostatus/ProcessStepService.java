/*
 * Serves an HTML form for entering one process step and forwards the submitted values to the data
 * registration manager. appendInputFormHtml builds the form: a numeric ID field, Step and Chain
 * fields, a Key radio group offering UPDATE or CLEAR, and a Status radio group offering RUN,
 * DISABLED or SUCCESS. isFormNeeded chooses between showing the form and handling a submission,
 * based on whether the request has an id parameter. On submission, processFormResponse wraps the
 * whole request in a ProcessStepData and pushes it, so the field values are read from the request
 * parameters inside ProcessStepData rather than here.
 */
package oracle.retail.xenvironment.ui.infostatus;

import dtv.ipc.ActionState;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.ClientErrorException;

import oracle.retail.xenvironment.ipc.AbstractIpcHtmlFormService;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.Element;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;
import oracle.retail.xstore.util.htmlgen.builder.SimpleElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements a form service that presents a web page from
 * which process step data may be entered and pushed to the data registration
 * manager.
 *
 */
public class ProcessStepService extends AbstractIpcHtmlFormService {

   private static final Logger LOG = LogManager.getLogger(ProcessStepService.class);

   /**
    * Filled by injection; it must be set before processFormResponse runs, since that method
    * dereferences it without a check.
    */
   @Inject
   private DataRegistrationManager _dataRegistrationManager;

   /**
    * New Service
    */
   public ProcessStepService() {
      super();
   }

   @Override
   protected void appendInputFormHtml(IpcRequest argRequest, ComplexElement argBody) {
      // Every input below goes into a single form element that wraps one outer fieldset, so one
      // submit sends all the fields together.
      ComplexElement form = ElementFactory.customElement("form");
      argBody.addChild(form);

      ComplexElement fields = ElementFactory.customElement("fieldset");
      form.addChild(fields);
      fields.addChild(ElementFactory.customElement("legend")
            .setText("Enter action to resolve"));

      // ID input
      fields.addChild(((SimpleElement) buildInputField("ID", "id", "number")
            .setMin("1"))
                                                              .setMax(String.valueOf(Integer.MAX_VALUE)));
      // The ID field above is a number input bounded from 1 to Integer.MAX_VALUE, so the browser
      // rejects zero, negative values and values that would overflow an int.
      fields.addChild(ElementFactory.br());
      // Step input
      fields.addChild(buildInputField("Step", "Step"));
      fields.addChild(ElementFactory.br());
      // Chain input
      fields.addChild(buildInputField("Chain", "Chain"));

      // Key radio group
      ComplexElement keyFields = ElementFactory.customElement("fieldset");
      keyFields.addChild(ElementFactory.customElement("legend").setText("Key"));
      // Each radio button submits its enum constant's name as its value, so the posted Key is
      // exactly UPDATE or CLEAR and matches the ProcessStepKey constants by name.
      keyFields.addChild(buildInputField("Key", "Key", "radio")
            .setAttribute("value", ProcessStepData.ProcessStepKey.UPDATE.name()));
      keyFields.addChild(ElementFactory.span().setText(ProcessStepData.ProcessStepKey.UPDATE.name()));
      keyFields.addChild(ElementFactory.br());
      keyFields.addChild(buildInputField("Key", "Key", "radio")
            .setAttribute("value", ProcessStepData.ProcessStepKey.CLEAR.name()));
      keyFields.addChild(ElementFactory.span().setText(ProcessStepData.ProcessStepKey.CLEAR.name()));
      fields.addChild(keyFields);

      // Status radio group
      ComplexElement statusFields = ElementFactory.customElement("fieldset");
      statusFields.addChild(ElementFactory.customElement("legend").setText("Status"));

      // Only three ActionState constants are offered; each radio button's value is the constant's
      // name, so the value maps back to ActionState by name.
      statusFields.addChild(buildInputField("Status", "Status", "radio")
            .setAttribute("value", ActionState.RUN.name()));
      statusFields.addChild(ElementFactory.span().setText(ActionState.RUN.name()));
      statusFields.addChild(ElementFactory.br());
      statusFields.addChild(buildInputField("Status", "Status", "radio")
            .setAttribute("value", ActionState.DISABLED.name()));
      statusFields.addChild(ElementFactory.span().setText(ActionState.DISABLED.name()));
      statusFields.addChild(ElementFactory.br());
      statusFields.addChild(buildInputField("Status", "Status", "radio")
            .setAttribute("value", ActionState.SUCCESS.name()));
      statusFields.addChild(ElementFactory.span().setText(ActionState.SUCCESS.name()));
      fields.addChild(statusFields);

      fields.addChild(ElementFactory.br());
      // The submit button is the last child, placed after the status group and a line break.
      fields.addChild(buildSubmitButton("Update"));
   }

   @Override
   protected String getTitle(IpcRequest argRequest) {
      return "Process Step Service";
   }

   @Override
   protected boolean isFormNeeded(IpcRequest argRequest) {
      // True only when the request has no id parameter, the same key given to the ID field. A
      // first visit with no parameters gets the form, and a request such as one with id=5 skips
      // it.
      return argRequest.getParams().get("id") == null;
   }

   @Override
   protected void processFormResponse(IpcRequest argRequest, Map<String, String> argResults, ComplexElement argBody) throws ClientErrorException {
      // The lambda form defers building the parameter string until debug logging is enabled.
      LOG.debug(() -> "Process Steps: " + argRequest.getParams());
      // A new ProcessStepData is built from the whole request on every submission and handed to
      // the manager. Nothing is written into argBody here.
      _dataRegistrationManager.pushData(new ProcessStepData(argRequest));
   }
}
