/*
 * Starts the application. main loads the system properties, then on a thread named startup in a
 * logging thread group builds the Spring context with the default profiles and runs the
 * Xenvironment bean. Running invokes each configured init bean in collection order, then sleeps in
 * a loop so the context stays open; try-with-resources closes it only once that loop ends with an
 * exception. The web listener calls the public invokeInitBeans instead of going through main.
 */
package oracle.retail.xenvironment;

import dtv.util.LoggingThreadGroup;

import java.util.Arrays;
import java.util.Collection;

import oracle.retail.xenvironment.config.XenvSpringHelper;
import oracle.retail.xenvironment.init.IXenvInitBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.support.AbstractApplicationContext;

public class Xenvironment
{
    /**
     * The Spring profiles activated by default.
     */
    private static final String SPRING_DEFAULT_ACTIVE_PROFILES =
                    "xenv-common,xenvironment,xenv-tasks,dataloader";

    private boolean _needToRestartApp;

    private Collection<IXenvInitBean> _initBeans;


    /**
     * Entry point; loads the Spring context and runs Xenvironment on a startup thread.
     */
    public static void main(String[] args)
    {
        XenvSystemPropertiesLoader.load();
        new Thread(new LoggingThreadGroup("xenv-main", LogManager.getLogger("dtv.xstore.uncaught")),
                        () ->
                        {
                            try (AbstractApplicationContext context = XenvSpringHelper.loadContext(
                                            LogManager.getLogger(), SPRING_DEFAULT_ACTIVE_PROFILES))
                            {
                                context.getBean(Xenvironment.class).runXenvironment();
                                LogManager.getLogger().info("Application Terminating");
                            }
                            catch (Throwable ex)
                            {
                                LogManager.getLogger().fatal("Application Terminating", ex);
                            }
                        }, "startup").start();
    }

    private final Logger _logger = LogManager.getLogger(Xenvironment.class);


    /**
     * Invokes the configured initialization beans.
     */
    public void invokeInitBeans()
    {
        invokeInitBeans(false);
    }


    public boolean isNeedToRestart()
    {
        return _needToRestartApp;
    }


    public void runXenvironment() throws InterruptedException
    {
        invokeInitBeans(false);
        // The endless sleep keeps this thread, and with it the open context, alive; it leaves only
        // if the sleep is interrupted.
        while (true)
        {
            Thread.sleep(1000);
        }
    }


    /**
     * Must be set before invokeInitBeans, whose loop walks this collection in the order given.
     */
    public void setInitBeans(Collection<IXenvInitBean> argInitBeans)
    {
        _initBeans = argInitBeans;
    }


    protected void invokeInitBeans(boolean argFromTests)
    {
        _logger.fatal("*** Main Xenvironment Class Starting ***" + Arrays.toString(Thread.currentThread()
                        .getStackTrace()));
        _logger.info("Invoking initialization beans.");
        for (IXenvInitBean init : _initBeans)
        {
            String stepName = init.getClass().getSimpleName();
            _logger.info("Invoking init step [{}]", stepName);
            try
            {
                init.invoke();
            }
            catch (RuntimeException ex)
            {
                // For example, an optional bean that throws IllegalArgumentException only gets a
                // warning and the next bean runs, while a required one aborts all the beans after
                // it.
                if (init.isOptional() || argFromTests)
                {
                    _logger.warn("Caught exception with [" + stepName + "]", ex);
                }
                else
                {
                    throw _logger.throwing(new IllegalStateException("Initialization error with ["
                                    + stepName + "]", ex));
                }
            }
        }
    }


    private void shutdown()
    {
        _logger.info("Xenvironment is shutting down.");
    }

}
