package oracle.retail.xenvironment;

import javax.servlet.ServletContextEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class XenvContextListener extends ContextLoaderListener
{

    private static final Logger LOG = LogManager.getLogger();


    @Override
    public void contextInitialized(ServletContextEvent argEvent)
    {
        // On the engine's IPC port (webui.XenvWebAppContext) the running engine is the root context already.
        if (WebApplicationContextUtils.getWebApplicationContext(argEvent.getServletContext()) != null)
        {
            return;
        }
        // Properties are loaded before the Spring context starts, so beans created during startup
        // see the defaults.
        XenvSystemPropertiesLoader.load();
        LOG.info("initializing web application...");
        super.contextInitialized(argEvent);
        // As the program's main does: the IPC and file servers, the startup and resumable actions.
        WebApplicationContextUtils.getRequiredWebApplicationContext(argEvent.getServletContext())
                        .getBean(Xenvironment.class).invokeInitBeans();
    }

}
