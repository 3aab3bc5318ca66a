/*
 * Serves an HTML form that collects the Xcenter host, port, tenancy id, user name and password,
 * and uses those values to enroll this store. On submission the parameters are checked first; if
 * any check fails, the page shows an error list with the instructions and form again, and focus
 * goes to the first bad field. Valid input builds an EnrollmentHelper for the configured
 * organization and enrolls the configured retail location. If enrollment throws, the form is shown
 * again with focus chosen from the exception type. On success the credentials and connection
 * settings are stored and the CLOUD_ENROLL action is routed. validateAccess refuses the request
 * unless XenvConfig reports this node as lead.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IpcRequest;
import dtv.util.CompositeObject;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.ForbiddenException;

import oracle.retail.deployment.enrollstore.EnrollStoreInfo;
import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.xcenter.cloud.EnrollStoreServiceHelper;
import oracle.retail.xstore.auth.idcs.enroll.EnrollmentHelper;
import oracle.retail.xstore.util.htmlgen.builder.AttributeName;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.Element;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;
import oracle.retail.xstore.util.htmlgen.builder.SimpleElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.client.HttpStatusCodeException;

public class EnrollmentService extends AbstractIpcHtmlFormService {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * Each name is used three ways: as the key read from the request parameters, as the input name
     * passed to buildInputField, and as the label's for attribute. Renaming one changes all three.
     */
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_USER_NAME = "username";
    private static final String FIELD_XC_HOST_NAME = "host";
    private static final String FIELD_XC_PORT = "port";
    private static final String FIELD_XC_TENANCY_ID = "tenancyid";


    @Inject
    private ActionFactory _actionFactory;

    @Inject
    private XenvConfig _xenvConfig;

    @Inject
    private EnrollStoreServiceHelper _enrollHelper;

    /**
     * Passed to the EnrollmentHelper builder on every enrollment. It defaults to true and can be
     * changed only through setAcceptGzip.
     */
    private boolean _acceptGzip = true;

    public void setAcceptGzip(boolean argAcceptGzip) {
        _acceptGzip = argAcceptGzip;
    }

    @Override
    protected void appendInputFormHtml(IpcRequest argRequest, ComplexElement body) {
        // No field is named for focus here (null), so the first page shows the form with no input
        // autofocused.
        body.addChild(buildInstructions(argRequest));
        body.addChild(buildForm(argRequest, null));
    }

    @Override
    protected String getTitle(IpcRequest argRequest) {
        return translate(argRequest, "_cloudEnrollTitle");
    }

    @Override
    protected void processFormResponse(IpcRequest argRequest, Map<String, String> argResults, ComplexElement body)
            throws ClientErrorException {

        // isInvalidRequest has already written the error heading, the list and a refilled form
        // into body, so returning here leaves that as the response.
        if (isInvalidRequest(argRequest, body)) {
            return;
        }

        // Build enrollment helper for xcenter enrollment
        EnrollmentHelper.Builder builder = new EnrollmentHelper.Builder().setOrganizationId(_xenvConfig.getOrgId());
        // These values were checked by isValidRequestData, except the tenancy id, which is passed
        // on as submitted and may be empty or absent.
        String xcenterHost = argRequest.getParams().get(FIELD_XC_HOST_NAME);
        String xcenterPort = argRequest.getParams().get(FIELD_XC_PORT);
        String xcenterTenancyid = argRequest.getParams().get(FIELD_XC_TENANCY_ID);

        builder.setServer(xcenterHost);
        // The port has already passed StringUtils.isPositiveDigit in isValidRequestData before it
        // is parsed here.
        builder.setPort(Integer.parseInt(xcenterPort));
        builder.setTenancyId(xcenterTenancyid);
        // User name and password are wrapped as EncString before the builder receives them.
        builder.setUser(EncString.valueOf(argRequest.getParams().get(FIELD_USER_NAME)));
        builder.setPassword(EncString.valueOf(argRequest.getParams().get(FIELD_PASSWORD)));
        builder.setAcceptGzip(_acceptGzip);
        EnrollmentHelper enrollmentHelper = builder.build();

        // Enroll the store
        EnrollStoreInfo enrollment;
        try {
            // The location enrolled comes from XenvConfig, not from the form, and matches the id
            // shown by buildInstructions.
            enrollment = enrollmentHelper.enrollStore(_xenvConfig.getRetailLocationId());
            body.addChild(ElementFactory.h1().setText(translate(argRequest, "_cloudEnrollSuccess")));
        } catch (Exception ex) {
            LOG.catching(ex);
            body.addChild(ElementFactory.h1().setText(translate(argRequest, "_cloudEnrollError")));
            body.addChild(ElementFactory.div().setText(ex.toString()));
            body.addChild(ElementFactory.br());
            body.addChild(buildInstructions(argRequest));
            body.addChild(buildForm(argRequest, getAutoFocusField(ex)));
            return;
        }

        // Boolean.TRUE.equals treats a null flag the same as false, so the repeat notice appears
        // only when the flag is explicitly true.
        if (Boolean.TRUE.equals(enrollment.getClientAlreadyExists())) {
            body.addChild(ElementFactory.div().setText(translate(argRequest, "_cloudEnrollRepeatDetected")));
        }

        LOG.debug("Creating Service Credentials for the store.");
        // Store the enrollment credentials together with the xcenter and IDP connection settings.
        Map<String, String> settings = new TreeMap<>();
        // The protocol is always https. The port is stored as the submitted string rather than the
        // parsed int.
        settings.put("xcenter.protocol", "https");
        settings.put("xcenter.host", xcenterHost);
        settings.put("xcenter.port", xcenterPort);
        settings.put("xcenter.tenancyid", xcenterTenancyid);
        settings.put("idp.connectionURL", enrollment.getIdpConnectionUrl().toString());
        // Credentials are stored before the action is routed. If storeCredentials throws,
        // CLOUD_ENROLL is not routed and no success details are added.
        _enrollHelper.storeCredentials(enrollment, settings);

        LOG.debug("Invoke Action to update the system properties for IDP connection and cloud enablement ");
        _actionFactory.routeAction("CLOUD_ENROLL");

        body.addChild(ElementFactory.span().setText(translate(argRequest, "_cloudEnrollSuccessDetails")));
    }

    @Override
    protected void validateAccess(IpcRequest argRequest)
            throws ForbiddenException {
        // Stores that are not lead get a ForbiddenException carrying a translated message, so
        // enrollment can only run from the lead.
        if (!_xenvConfig.isLead()) {
            throw new ForbiddenException(translate(argRequest, "_cloudEnrollOnlyFromLead"));
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // private methods
    // ///////////////////////////////////////////////////////////////////////

    private ComplexElement buildForm(IpcRequest argRequest, String argAutoFocusField) {
        // The form posts back to the same service, and autocomplete is set to "false" on the form
        // element.
        ComplexElement form = ElementFactory.customElement("form");
        form.setAttribute("method", "post");
        form.setAttribute(AttributeName.autocomplete, "false");

        ComplexElement fields = ElementFactory.customElement("fieldset");
        fields.addChild(ElementFactory.customElement("legend").setText(translate(argRequest, "_cloudEnrollFieldHeader")));
        // Each row pairs a label header with an input cell. The port is a number input defaulting
        // to 443 and limited to 1–65535. The tenancy id defaults to "" and uses the "_blank"
        // message key. Host, user name and password have no default. The password uses a password
        // input. The last row holds only the submit button.
        fields.addChild(ElementFactory.customElement("table")
                .addChild(ElementFactory.tr().addChild(getCellHeader(argRequest, FIELD_XC_HOST_NAME, "_cloudEnrollHost"))
                        .addChild(getCellData(argRequest, FIELD_XC_HOST_NAME, null, "_cloudEnrollHost", null, argAutoFocusField,
                                "_cloudEnrollInvalidHost")))
                .addChild(ElementFactory.tr().addChild(getCellHeader(argRequest, FIELD_XC_PORT, "_cloudEnrollPort"))
                        .addChild(buildPortRangeField(getCellData(argRequest, FIELD_XC_PORT, "number", "_cloudEnrollPort", "443",
                                argAutoFocusField, "_cloudEnrollInvalidPort"))))
                .addChild(ElementFactory.tr()
                        .addChild(getCellHeader(argRequest, FIELD_XC_TENANCY_ID, "_cloudEnrollTenancyId"))
                        .addChild(getCellData(argRequest, FIELD_XC_TENANCY_ID, null, "_cloudEnrollTenancyId", "",
                                argAutoFocusField, "_blank")))
                .addChild(ElementFactory.tr()
                        .addChild(getCellHeader(argRequest, FIELD_USER_NAME, "_cloudEnrollUserName"))
                        .addChild(getCellData(argRequest, FIELD_USER_NAME, null, "_cloudEnrollUserName", null, argAutoFocusField,
                                "_cloudEnrollInvalidUserName")))
                .addChild(ElementFactory.tr()
                        .addChild(getCellHeader(argRequest, FIELD_PASSWORD, "_cloudEnrollPassword"))
                        .addChild(getCellData(argRequest, FIELD_PASSWORD, "password", "_cloudEnrollPassword", null, argAutoFocusField,
                                "_cloudEnrollInvalidPassword")))
                .addChild(ElementFactory.tr().addChild(ElementFactory.th().setAttribute("align", "right"))
                        .addChild(ElementFactory.td()
                                .setAttribute("align", "left")
                                .addChild(ElementFactory.br())
                                .addChild(buildSubmitButton(translate(argRequest, "_cloudEnrollSubmitText"))))));
        
        form.addChild(fields);

        return form;
    }

    /**
     * Shows the organization id and retail location id read from XenvConfig; these are the values
     * the enrollment uses.
     */
    private ComplexElement buildInstructions(IpcRequest argRequest) {
        ComplexElement header = ElementFactory.div();

        header.addChild(ElementFactory.div().setText(translate(argRequest, "_cloudEnrollInstructions")));

        header.addChild(ElementFactory.customElement("table")
                .addChild(ElementFactory.tr()
                        .addChild(ElementFactory.th().setAttribute("align", "right")
                                .setText(translate(argRequest, "_cloudEnrollLabelOrganizationId")))
                        .addChild(ElementFactory.td().setAttribute("align", "right")
                                .setText(String.valueOf(_xenvConfig.getOrgId()))))
                .addChild(ElementFactory.tr()
                        .addChild(ElementFactory.th().setAttribute("align", "right")
                                .setText(translate(argRequest, "_cloudEnrollLabelRetailLocationId")))
                        .addChild(ElementFactory.td().setAttribute("align", "right")
                                .setText(String.valueOf(_xenvConfig.getRetailLocationId())))));

        return header;
    }

    private ComplexElement buildPortRangeField(ComplexElement argCellData) {
        // These attributes only limit input in the browser. On the server side the port is checked
        // only by isPositiveDigit.
        return argCellData.setMin("1").setMax("65535").setAttribute("step", "1");
    }

    /**
     * Maps a failure to the field to focus. UnknownHostException gives host, an HTTP 401 gives
     * username, and ConnectException gives port. Anything else, including an HTTP 403, gives null.
     * Only the exception itself is checked, not its cause.
     */
    private String getAutoFocusField(Exception ex) {
        String autoFocusField = null;
        if (ex instanceof UnknownHostException) {
            autoFocusField = FIELD_XC_HOST_NAME;
        } else if (ex instanceof HttpStatusCodeException) {
            int httpStatusCode = ((HttpStatusCodeException) ex).getRawStatusCode();
            if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatusCode) {
                autoFocusField = FIELD_USER_NAME;
            }
        } else if (ex instanceof ConnectException) {
            autoFocusField = FIELD_XC_PORT;
        }
        return autoFocusField;
    }

    /**
     * The input type falls back to "text" when none is given. Autofocus is set only on the field
     * whose name equals argAutoFocusField. The value is the submitted parameter when it is
     * non-empty, otherwise argDefaultValue, so a form shown again keeps what the user typed.
     */
    private ComplexElement getCellData(IpcRequest argRequest, String argInputField, String argInputFieldType, String argLabel,
            String argDefaultValue, String argAutoFocusField, String argInvalidInputMsg) {
        return ElementFactory.td()
                .setAttribute("align", "left")
                .addChild(buildInputField(translate(argRequest, argLabel), argInputField,
                        StringUtils.isEmpty(argInputFieldType) ? "text" : argInputFieldType, argDefaultValue, true,
                        argInputField.equals(argAutoFocusField)).setAttribute(AttributeName.value,
                        StringUtils.isEmpty(argRequest.getParams().get(argInputField)) ? 
                                argDefaultValue : argRequest.getParams().get(argInputField))
                                .setAttribute("oninvalid", getOnInvalidAttributeMessage(argRequest, argInvalidInputMsg))
                                .setAttribute("oninput", getOnInputAttributeMessage()));
    }

    /**
     * The label's for attribute is set to the field name, the same name getCellData passes to
     * buildInputField.
     */
    private ComplexElement getCellHeader(IpcRequest argRequest, String argInputField, String argLabel) {
        return ElementFactory.th()
                .setAttribute("align", "right")
                .addChild(ElementFactory.label().setAttribute("for", argInputField).setText(translate(argRequest, argLabel)));
    }

    /**
     * Clearing the custom validity on each edit matters: a non-empty message set by oninvalid
     * keeps the field invalid, which would block the form from submitting again.
     */
    private String getOnInputAttributeMessage() {
        return "setCustomValidity('')";
    }

    private String getOnInvalidAttributeMessage(IpcRequest argRequest, String argMessage) {
        // Builds the oninvalid script that replaces the browser's default validation text with the
        // translated message for this field.
        return "this.setCustomValidity('" + translate(argRequest, argMessage) + "')";
    }

    /**
     * Returns true only after writing the complete error response into body; the caller must then
     * add nothing more.
     */
    private boolean isInvalidRequest(IpcRequest argRequest, ComplexElement body) {
        CompositeObject.TwoPiece<String, ComplexElement> validationErrors = isValidRequestData(argRequest);
        if (null != validationErrors) {            
            body.addChild(ElementFactory.h1().setText(translate(argRequest, "_cloudEnrollError")));
            body.addChild(ElementFactory.div()
                    .setText(translate(argRequest, "_cloudEnrollFormValidationFailed"))
                    .addChild(ElementFactory.br())
                    .addChild(validationErrors.b()));            
            body.addChild(ElementFactory.br());
            body.addChild(buildInstructions(argRequest));
            body.addChild(buildForm(argRequest, validationErrors.a()));
            return true;
        }
        return false;
    }

    /**
     * Checks host, port, user name and password in that order. Every failure adds a list item, and
     * only the first failure sets the focus field. For example, an empty host plus port "abc"
     * gives two items with focus on host. The tenancy id is not checked. Returns null when all
     * checks pass.
     */
    private CompositeObject.TwoPiece<String, ComplexElement> isValidRequestData(IpcRequest argRequest) {
        Map<String, String> params = argRequest.getParams();

        String autoFocusField = null;
        ComplexElement list = ElementFactory.ul();

        if (StringUtils.isEmpty(params.get(FIELD_XC_HOST_NAME))) {
            if (autoFocusField == null) {
                autoFocusField = FIELD_XC_HOST_NAME;
            }
            list.addChild(ElementFactory.li().setText(translate(argRequest, "_cloudEnrollInvalidHost")));
        }

        if (!StringUtils.isPositiveDigit(params.get(FIELD_XC_PORT))) {
            if (autoFocusField == null) {
                autoFocusField = FIELD_XC_PORT;
            }
            list.addChild(ElementFactory.li().setText(translate(argRequest, "_cloudEnrollInvalidPort")));
        }

        if (StringUtils.isEmpty(params.get(FIELD_USER_NAME))) {
            if (autoFocusField == null) {
                autoFocusField = FIELD_USER_NAME;
            }
            list.addChild(ElementFactory.li().setText(translate(argRequest, "_cloudEnrollInvalidUserName")));
        }

        if (StringUtils.isEmpty(params.get(FIELD_PASSWORD))) {
            if (autoFocusField == null) {
                autoFocusField = FIELD_PASSWORD;
            }
            list.addChild(ElementFactory.li().setText(translate(argRequest, "_cloudEnrollInvalidPassword")));
        }

        // autoFocusField is set only when some check failed, so it also serves as the failure
        // flag.
        if (null != autoFocusField) {
            return CompositeObject.make(autoFocusField, list);
        }

        return null;
    }

}
