package oracle.retail.xenvironment.webui;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The web application (src/main/webapp, on the classpath as webapp/) on the engine's IPC port, a handler of the
 * IPC server: its root web application context is a child of the engine's context, so the web layer works on the
 * engine's own beans and XenvContextListener starts nothing. Without a default servlet, paths web.xml does not map
 * fall through to the IPC services.
 */
public class XenvWebAppContext extends WebAppContext implements ApplicationContextAware {

    public XenvWebAppContext() {
        super(Resource.newClassPathResource("webapp"), "/");
        setDefaultsDescriptor(null);
        getServletHandler().setEnsureDefaultServlet(false);
        setThrowUnavailableOnStartupException(true);
    }

    @Override
    public void setApplicationContext(ApplicationContext argContext) {
        GenericWebApplicationContext root = new GenericWebApplicationContext(getServletContext());
        root.setParent(argContext);
        root.refresh();
        setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
    }
}
