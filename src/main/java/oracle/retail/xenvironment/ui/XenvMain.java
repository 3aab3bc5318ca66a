/*
 * Starts the program: it loads system properties, then runs startup on a separate thread in a
 * logging thread group. Startup shows the splash screen, loads the Spring context with fixed
 * profiles, and starts the IPC server. It then optionally moves the mouse away and builds the main
 * frame on the event thread unless the program runs headless. Finally it marks data registration
 * ready and sends the Initialize IPC message. INSTANCE holds the exit listeners that shutDown runs
 * before System.exit; the frame's close action 3 calls shutDown(0).
 */
package oracle.retail.xenvironment.ui;

import com.sun.jna.Platform;

import dtv.ipc.IPCException;
import dtv.ipc.server.Server;
import dtv.util.LoggingThreadGroup;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

import oracle.retail.xenvironment.XenvSystemPropertiesLoader;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.config.XenvSpringHelper;
import oracle.retail.xenvironment.ui.component.XenvSplashScreen;
import oracle.retail.xenvironment.ui.component.XenvSplashScreen.StartStep;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper;
import oracle.retail.xenvironment.ui.ipc.IPCClientMessageHelper.IpcMessageType;
import oracle.retail.xenvironment.ui.ipc.IpcServerAppService;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.support.AbstractApplicationContext;

public final class XenvMain {

    public static final String APP_TITLE = "Oracle Retail Xenvironment";
    private static final String SPRING_DEFAULT_ACTIVE_PROFILES = "xenv-common,xenvironment-ui,dataloader";

    /**
     * Set by the startup thread before the IPC service registers. addExitListener drops listeners
     * while it is null, and shutDown throws NullPointerException.
     */
    private static XenvMain INSTANCE;
    private static AbstractApplicationContext CONTEXT;

    public static void addExitListener(IXenvExitListener service) {

        if (INSTANCE != null) {
            INSTANCE._exitListeners.add(service);
        }
    }

    public static void main(String[] args) throws IOException {

        XenvSystemPropertiesLoader.load();
        new Thread(new LoggingThreadGroup("xenv-main", LogManager.getLogger("dtv.xstore.uncaught")),
                new StartupWorker(), "startup").start();
    }

    public static void shutDown(int errorLevel) {

        shutDownImpl(errorLevel, INSTANCE._exitListeners);
    }

    /**
     * Listeners run in registration order. A Throwable from one is logged so the rest still run,
     * and a null collection skips them all. Exit codes used here are 0 on window close, 1 on
     * startup failure and 3 on IPC or UI failure.
     */
    private static void shutDownImpl(int errorLevel, Collection<IXenvExitListener> argExitListeners) {
        Logger log = LogManager.getLogger();
        log.info("Stopping Environment Shell Application...");
        if (argExitListeners != null) {
            for (IXenvExitListener srv : argExitListeners) {
                try {
                    srv.shutDown();
                } catch (Throwable ex) {
                    log.catching(ex);
                }
            }
        }
        System.exit(errorLevel);
    }

    private final Collection<IXenvExitListener> _exitListeners = new ArrayList<>();

    private static class StartupWorker implements Runnable {

        @Override
        public void run() {

            // Any failure during startup is printed, logged as fatal and ends the program with
            // code 1 without running exit listeners.
            try {
                runImpl();
            } catch (Throwable ex) {
                ex.printStackTrace();
                LogManager.getRootLogger().fatal("UNABLE TO INTIALIZE", ex);
                shutDownImpl(1, null);
            }
        }

        private void runImpl() {
            XenvSplashScreen splash = new XenvSplashScreen();
            splash.showSplash();

            splash.setDisplayStep(XenvSplashScreen.StartStep.INIT);
            XenvMain instance = new XenvMain();
            // Assigned before the IPC service is added, since addExitListener ignores listeners
            // while INSTANCE is null.
            INSTANCE = instance;
            Logger log = LogManager.getLogger();

            CONTEXT = XenvSpringHelper.loadContext(log, SPRING_DEFAULT_ACTIVE_PROFILES);

            log.info("Starting System Services...");

            splash.setDisplayStep(StartStep.IPC);

            try {
                Server server = CONTEXT.getBean(Server.class);
                // The server is registered as an exit listener before it starts, so a failed start
                // still runs its shutdown through shutDown(3), which then exits.
                addExitListener(new IpcServerAppService(server, CONTEXT.getBean(XenvConfig.class)));
                server.startServer();
            } catch (Exception e) {
                log.error("Error starting IPC Server Service, terminating application", e);
                shutDown(3);
            }

            XenvConfig cfgMgr = CONTEXT.getBean(XenvConfig.class);

            // Hide mouse
            if (cfgMgr.isHideMouse()) {
                splash.setDisplayStep(StartStep.HIDE_MOUSE);
                try {
                    Robot robot = new Robot();
                    // Moves the pointer to coordinates far beyond typical screen sizes to keep it
                    // out of view.
                    robot.mouseMove(9999, 9999);
                } catch (AWTException e) {
                    log.error("Error moving mouse out of view", e);
                }
            }

            // Show UI
            splash.setDisplayStep(StartStep.UI);

            // Headless mode builds no UI (and hides the splash) but still signals readiness and sends
            // the initialize message.
            if (!cfgMgr.isHeadlessApp()) {
                try {
                    // invokeAndWait blocks the startup thread until the frame is built and shown
                    // on the event thread. Failures inside end the program with code 3. An
                    // interruption is only logged, and startup goes on.
                    SwingUtilities.invokeAndWait(() -> {
                        try {
                            splash.setDisplayStep(StartStep.ICON_FRAME);

                            splash.setDisplayStep(StartStep.APP_FRAME);
                            XenvFrame.Builder frameBuilder = CONTEXT.getBean(XenvFrame.Builder.class);
                            XenvFrame frame = frameBuilder.setSplashScreen(splash).build();
                            frame.validate();
                            frame.setVisible(true);
                            if (Platform.isLinux()) {
                                // on Linux the hidden parent frame is shown as well
                                frame.getParent().setVisible(true);
                            }
                            splash.setDisplayStep(StartStep.SHOW_UI);
                            splash.hideSplash();
                        } catch (Throwable ex) {
                            LogManager.getLogger().catching(Level.FATAL, ex);
                            shutDown(3);
                        }
                    });
                } catch (InterruptedException | InvocationTargetException e) {
                    log.catching(e);
                }
            } else {
                splash.hideSplash();
            }

            // Runs in both headless and windowed mode. In windowed mode the frame constructor has
            // already called setEnvFrameReady.
            CONTEXT.getBean(DataRegistrationManager.class).setEnvMainReady();

            log.info("Send xenvinit Message");

            splash.setDisplayStep(StartStep.IPC_INIT_MSG);
            // A failed Initialize message is logged and the program keeps running.
            try {
                CONTEXT.getBean(IPCClientMessageHelper.class).sendMessage(IpcMessageType.Initialize);
            } catch (IPCException ipcex) {
                log.catching(ipcex);
            }
        }
    }
}
