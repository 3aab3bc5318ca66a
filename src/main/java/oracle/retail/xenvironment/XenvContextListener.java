package oracle.retail.xenvironment;

import javax.servlet.ServletContextEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.ContextLoaderListener;

public class XenvContextListener extends ContextLoaderListener
{

    private static final Logger LOG = LogManager.getLogger();


    @Override
    public void contextInitialized(ServletContextEvent argEvent)
    {
        // Properties are loaded before the Spring context starts, so beans created during startup
        // see the defaults.
        XenvSystemPropertiesLoader.load();
        LOG.info("initializing web application...");
        super.contextInitialized(argEvent);
    }

}
