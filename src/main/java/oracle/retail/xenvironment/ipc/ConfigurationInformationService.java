/*
 * Renders a read-only page of configuration details: appendInputFormHtml gathers the Spring files
 * chosen by XenvSpringHelper, the base version and the build date, formats them with
 * PropertyLoggingHelper and shows the text in a monospace div. The title is fixed and
 * processFormResponse does nothing, so the page only displays.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IpcRequest;
import dtv.util.DateUtils;
import dtv.util.config.PropertyLoggingHelper;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.ClientErrorException;

import oracle.retail.xenvironment.config.XenvSpringHelper;
import oracle.retail.xstore.BaseVersion;
import oracle.retail.xstore.util.htmlgen.builder.ComplexElement;
import oracle.retail.xstore.util.htmlgen.builder.Element;
import oracle.retail.xstore.util.htmlgen.builder.ElementFactory;

public class ConfigurationInformationService
    extends AbstractIpcHtmlFormService {

    private static Date getBuildDate() {
        // The build date string from BaseVersion is parsed as an ISO date before being passed to
        // the formatter.
        return DateUtils.parseIso(BaseVersion.getBuildDateString());
    }
    @Override
    protected void appendInputFormHtml(IpcRequest argRequest, ComplexElement argBody) {
        String[] springFilesLoaded = XenvSpringHelper.getSpringFilesToLoad(Optional.empty());
        String configInfo = PropertyLoggingHelper.getConfigurationInfo(
                springFilesLoaded, "", BaseVersion.getBaseVersion(), getBuildDate())
                .trim().replaceAll("\t", "  ") // tabs become two spaces
                .replaceAll("  ", " \u00A0"); // keep runs of spaces visible in HTML
        argBody.addChild(ElementFactory.div().setStyle("font-family:monospace").setText(configInfo));
    }

    @Override
    protected String getTitle(IpcRequest argRequest) {
        return "Configuration Information";
    }

    @Override
    protected void processFormResponse(IpcRequest argRequest, Map<String, String> argResults, ComplexElement argBody)
            throws ClientErrorException {
        // no action, this service is purely informational
    }
}
