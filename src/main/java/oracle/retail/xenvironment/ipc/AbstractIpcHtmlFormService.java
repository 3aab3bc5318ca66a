package oracle.retail.xenvironment.ipc;

import dtv.i18n.DtvResourceBundle;
import dtv.i18n.TranslationPaths;
import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;
import dtv.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.inject.Inject;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.ForbiddenException;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xstore.util.htmlgen.builder.AttributeName;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.Element;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;
import oracle.retail.xstore.util.htmlgen.builder.SimpleElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base class for an IIpcService developer wishing to build their client-independent (from the IIpcClient-implementer
 * perspective), hassle-free HTML-UI for their service.
 */
public abstract class AbstractIpcHtmlFormService implements IIpcService {
	private static final Logger LOG = LogManager.getLogger();
	/**
	 * Loaded once per service instance. Lookups also depend on the injected translation paths.
	 */
	private final DtvResourceBundle _langResources = DtvResourceBundle.getInstance("translations");

	@Inject
	private XenvConfig _xenvConfig;
	@Inject
	private TranslationPaths _translationPaths;

	@Override
	public final Map<String, String> invoke(IpcRequest argRequest) throws ClientErrorException {
		// invoke is final, so this check always runs before either branch. A thrown exception
		// stops the request before any HTML or result value is built.
		validateAccess(argRequest);

		ComplexElement body = ElementFactory.body();
		Map<String, String> resultParams = new HashMap<>();

		// The input form is shown only for HTML requests that did not post form-encoded data.
		// Every other format always goes to processFormResponse, even when no form values were
		// sent.
		if (argRequest.getRequestFormat() == IpcRequest.RequestFormat.HTML && isFormNeeded(argRequest)) {
			body.addChild(ElementFactory.h1().setText(getTitle(argRequest)));

			appendInputFormHtml(argRequest, body);
		} else {
			processFormResponse(argRequest, resultParams, body);
		}

		// Wrap the body in a full HTML document for HTML requests
		if (argRequest.getRequestFormat() == IpcRequest.RequestFormat.HTML) {
			ComplexElement html = ElementFactory.html();
			// Uses the same locale resolution as translate(), so the lang attribute matches the
			// translated text.
			html.setAttribute("lang", getLocale(argRequest).getLanguage());

			ComplexElement head = ElementFactory.head();

			head.addChild(ElementFactory.customElement("meta").setAttribute("charset", "utf-8"));
			head.addChild(ElementFactory.title().setText(getTitle(argRequest)));
			head.addChild(ElementFactory.style().setType("text/css").setTrustedText(getStyle(argRequest)));

			html.addChild(head);
			html.addChild(body);

			// Only HTML requests get "htmlResult". For other formats the body filled by
			// processFormResponse is dropped and only resultParams are returned.
			resultParams.put("htmlResult", html.getFormattedValue());
		}

		return resultParams;
	}

	/**
	 * A request was made to this service that needs an input form, so the service should append the appropriate HTML
	 * data to argBody which will render a form for user input
	 *
	 * @param argRequest - the IPC request
	 * @param argBody - the HTML body to add to
	 */
	protected abstract void appendInputFormHtml(IpcRequest argRequest, ComplexElement argBody);

	/**
	 * Builds a checkbox and label for argLabel with a name of argName and value of argValue
	 *
	 * @param argLabel - the label to show
	 * @param argName - the name used internally and in form submissions
	 * @param argValue - the value to use
	 * @return the array of [&lt;Element&gt;checkbox, &lt;Element&gt;label] for the checkbox
	 */
	protected Element<?>[] buildCheckboxField(String argLabel, String argName, String argValue) {
		// The id and name are both argName, so the label's "for" attribute points at this checkbox
		// and the submitted field uses the same name.
		SimpleElement checkbox = ElementFactory.input().setId(argName).setType("checkbox").setAttribute(AttributeName.value, argValue).setAttribute(AttributeName.name, argName);

		ComplexElement label = ElementFactory.label().setAttribute("for", argName).setText(argLabel);

		return new Element<?>[] {
				checkbox,
				label
		};
	}

	/**
	 * Builds external GUI parameter entry field, represented by an "input" HTML element until Xenvironment receives the
	 * request. Note that the resulting input element is not required to be entered nor is it set to auto-focus
	 *
	 * @param argLabel - the label shown on the element
	 * @param argName - the technical name for the field (internal and in results)
	 *
	 * @return the resulting SimpleElement with the given parameters
	 */
	protected SimpleElement buildInputField(String argLabel, String argName) {
		// Each shorter overload ends in the six-argument form. Omitted arguments become a "text"
		// type, no default, not required and no autofocus.
		return buildInputField(argLabel, argName, "text", null);
	}

	/**
	 * Builds external GUI parameter entry field, represented by an "input" HTML element until Xenvironment receives the
	 * request.
	 *
	 * @param argLabel - the label shown on the element
	 * @param argName - the technical name for the field (internal and in results)
	 * @param argRequired - strict requirement of entering data in the field even with the HTML client
	 * @param argAutoFocus - whether to have the field auto-focused upon loading of the interface
	 *
	 * @return the resulting SimpleElement with the given parameters
	 */
	protected SimpleElement buildInputField(String argLabel, String argName, boolean argRequired, boolean argAutoFocus) {
		return buildInputField(argLabel, argName, "text", null, argRequired, argAutoFocus);
	}

	/**
	 * Builds external GUI parameter entry field, represented by an "input" HTML element until Xenvironment receives the
	 * request.
	 *
	 * @param argLabel - the label shown on the element
	 * @param argName - the technical name for the field (internal and in results)
	 * @param argType - the type as used through in HTML parlance
	 *
	 * @return the resulting SimpleElement with the given parameters
	 */
	protected SimpleElement buildInputField(String argLabel, String argName, String argType) {
		return buildInputField(argLabel, argName, argType, null);
	}

	/**
	 * Builds external GUI parameter entry field, represented by an "input" HTML element until Xenvironment receives the
	 * request.
	 *
	 * @param argLabel - the label shown on the element
	 * @param argName - the technical name for the field (internal and in results)
	 * @param argType - the type as used through in HTML parlance
	 * @param argRequired - strict requirement of entering data in the field even with the HTML client
	 * @param argAutoFocus - whether to have the field auto-focused upon loading of the interface
	 *
	 * @return the resulting SimpleElement with the given parameters
	 */
	protected SimpleElement buildInputField(String argLabel, String argName, String argType, boolean argRequired, boolean argAutoFocus) {
		return buildInputField(argLabel, argName, argType, null, argRequired, argAutoFocus);
	}

	/**
	 * Builds external GUI parameter entry field, represented by an "input" HTML element until Xenvironment receives the
	 * request.
	 *
	 * @param argLabel - the label shown on the element
	 * @param argName - the technical name for the field (internal and in results)
	 * @param argType - the type as used through in HTML parlance
	 * @param argDefault - the default value to show in the field (or null for no default)
	 *
	 * @return the resulting SimpleElement with the given parameters
	 */
	protected SimpleElement buildInputField(String argLabel, String argName, String argType, String argDefault) {
		return buildInputField(argLabel, argName, argType, argDefault, false, false);
	}

	/**
	 * Builds external GUI parameter entry field, represented by an "input" HTML element until Xenvironment receives the
	 * request.
	 *
	 * @param argLabel - the label shown on the element
	 * @param argName - the technical name for the field (internal and in results)
	 * @param argType - the type as used through in HTML parlance
	 * @param argDefault - the default value to show in the field (or null for no default)
	 * @param argRequired - strict requirement of entering data in the field even with the HTML client
	 * @param argAutoFocus - whether to have the field auto-focused upon loading of the interface
	 *
	 * @return the resulting SimpleElement with the given parameters
	 */
	protected SimpleElement buildInputField(
			String argLabel,
			String argName,
			String argType,
			String argDefault,
			boolean argRequired,
			boolean argAutoFocus) {
		// argLabel is shown only as placeholder text, not as a label element. The id and name are
		// both argName.
		SimpleElement input = ElementFactory.input().setId(argName).setType(argType).setStyle("margin-left:1em").setPlaceholder(argLabel)
				.setAttribute(AttributeName.name, argName);

		if (argDefault != null) {
			// Stored under "value", so the field shows it prefilled.
			input.setAttribute(AttributeName.value, argDefault);
		}

		if (argRequired) {
			// HTML boolean attribute: its presence alone marks the field, so no value is given.
			input.setAttribute("required", null);
		}

		if (argAutoFocus) {
			input.setAttribute("autofocus", null);
		}

		return input;
	}

	/**
	 * Builds an element representing a submit button with the specified argLabel
	 *
	 * @param argLabel - the label to display
	 * @return the SimpleElement representing the button
	 */
	protected SimpleElement buildSubmitButton(String argLabel) {
		// The button has no name attribute, so HTML submits no value for it with the form.
		return ElementFactory.input().setType("submit").setAttribute(AttributeName.value, argLabel);
	}

	/**
	 * Returns the default HTML CSS stylesheet text for the sub-service. By default, this method just sets the body text
	 * to use the Arial font
	 *
	 * @param argRequest - the IpcRequest for the sub-service request
	 *
	 * @return the CSS stylesheet contents to use
	 */
	protected String getStyle(IpcRequest argRequest) {
		return "body{font-family:arial;}";
	}

	/**
	 * Returns the title of the service (used in both the H1 and title HTML elements)
	 *
	 * @param argRequest - the IPC request to the service
	 *
	 * @return the title of the service for the given argRequest
	 */
	protected abstract String getTitle(IpcRequest argRequest);

	/**
	 * Returns true when the request was not submitted as URL-encoded form data, meaning that an input form should be
	 * shown instead of processing the request's values.
	 *
	 * @param argRequest - the IPC request to the service
	 * @return true if the input form is needed
	 */
	protected boolean isFormNeeded(IpcRequest argRequest) {
		// The match is exact apart from case. A header with parameters, such as
		// "application/x-www-form-urlencoded; charset=UTF-8", still shows the form. A missing
		// header (null) also shows the form.
		return !"application/x-www-form-urlencoded".equalsIgnoreCase(argRequest.getHeader("Content-Type"));
	}

	/**
	 * Formats data in argRequest's parameters and modifies the result object and/or argBody in order to produce a response
	 * to send back to the IIpcClient
	 *
	 * @param argRequest - the IPC request to the service
	 * @param argResultParams - the result values to fill in
	 * @param argBody - the HTML body to add to
	 * @throws ClientErrorException if the received form data was invalid or the input provided was bogus
	 */
	protected abstract void processFormResponse(IpcRequest argRequest, Map<String, String> argResultParams, ComplexElement argBody)
			throws ClientErrorException;

	/**
	 * Looks up argOriginalText in the i18n bundle, returning the original text value if missing
	 *
	 * @param argRequest - the IpcRequest to translate
	 * @param argOriginalText - the original text to look up
	 * @return the translated value
	 */
	protected final String translate(IpcRequest argRequest, String argOriginalText) {
		try {
			// Falls back to the untranslated text when the key is missing, logging a warning on
			// every such lookup.
			return _langResources.getString(_translationPaths.getPaths(), argOriginalText, getLocale(argRequest));
		} catch (MissingResourceException ex) {
			LOG.warn("Missing Translation Resource: " + argOriginalText);
			return argOriginalText;
		}
	}

	/**
	 * Based on the Accept-Language header inside argRequest, determines which language to use in the UI. If no header is
	 * found (or it only holds a wildcard), then the configured Xenvironment locale is used
	 *
	 * @param argRequest - the IPC request to the service
	 */
	private Locale getLocale(IpcRequest argRequest) {
		// Only the first Accept-Language entry is used and q-weights are ignored. Example:
		// "fr-CA;q=0.9, en;q=0.8" gives Locale("fr", "CA"), and "de" gives Locale("de").
		String acceptLanguage = argRequest.getHeader("Accept-Language");

		if (!StringUtils.isEmpty(acceptLanguage)) {
			String[] langs = StringUtils.split(acceptLanguage, ',');
			String[] firstEntryParts = StringUtils.split(langs[0].trim(), ';');
			String[] languageParts = StringUtils.split(firstEntryParts[0].trim(), '-');

			// A leading "*" falls through to the configured locale.
			if (!"*".equals(languageParts[0])) {
				if (languageParts.length == 1) {
					return new Locale(languageParts[0]);
				} else {
					// Strictly, we should probably check languageParts.length > 2...
					return new Locale(languageParts[0], languageParts[1]);
				}
			}
		}

		// Reached when the header is missing or empty, or its first entry is a wildcard.
		return _xenvConfig.getLocale();
	}

	/**
	 * Validates whether the given/current user is able to access this service. This method default implementation runs no
	 * checks, thereby allowing any access. To terminate the request, throw one of the WebApplicationException. Note that
	 * this callback is invoked before invoke's body.
	 * 
	 * @param argRequest the request being checked
	 */
	protected void validateAccess(IpcRequest argRequest) throws ForbiddenException {
		// Do nothing.
	}
}
