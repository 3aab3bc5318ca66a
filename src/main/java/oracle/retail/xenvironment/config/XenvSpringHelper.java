package oracle.retail.xenvironment.config;

import dtv.util.ClassPathUtils;
import dtv.util.DateUtils;
import dtv.util.config.PropertyLoggingHelper;

import java.util.Date;
import java.util.Optional;

import oracle.retail.xstore.BaseVersion;

import org.apache.logging.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Helper for initialization from spring configuration.
 */
public final class XenvSpringHelper {

    /**
     * Gets the list of spring file resource paths to load for the spring application context.
     *
     * @param argLogger
     *            Optional logger to write info-level configuration messages to.
     * @return The list of spring file resource paths
     */
    public static String[] getSpringFilesToLoad(Optional<Logger> argLogger) {
        // Only the ".xml" check ignores case. The three exclusions are case-sensitive, so
        // "I18N.xml" would still be loaded.
        String[] files = ClassPathUtils.getDirectoryBasedConfigFileListRelativePaths("spring",
                name -> name.toLowerCase()
                        .endsWith(".xml") && !name.endsWith("i18n.xml") &&
                        !name.endsWith("hardware-beans.xml") &&
                        !name.endsWith("report-beans.xml"));
        // The supplier defers building the configuration summary until the logger emits at info
        // level.
        argLogger.ifPresent(l -> l.info(
                () -> PropertyLoggingHelper.getConfigurationInfo(files, "APPLICATION CONTEXT STARTING ON "
                        + XenvProperties.getHostName() + "...",
                        BaseVersion.getBaseVersion(), getBuildDate())));
        return files;
    }

    /**
     * Loads the spring context from {@code spring.profiles.active} system property or uses provided default.
     *
     * @param argLogger
     *            logger to use for logging property info
     * @param argDefaultActiveProfiles
     *            use this profile if none is provided in {@code spring.profiles.active} system property.
     * @return the properly loaded context.
     */
    public static ClassPathXmlApplicationContext loadContext(Logger argLogger, String argDefaultActiveProfiles) {
        String springProfiles = System.getProperty("spring.profiles.active");

        // Only a missing property is replaced. An empty value counts as set. The default is set
        // JVM-wide, so later contexts in this process see it too.
        if (springProfiles == null) {
            System.setProperty("spring.profiles.active", argDefaultActiveProfiles);
        }

        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                getSpringFilesToLoad(Optional.of(argLogger)));

        // The context is closed when the JVM shuts down.
        context.registerShutdownHook();
        return context;
    }

    private static Date getBuildDate() {
        return DateUtils.parseIso(BaseVersion.getBuildDateString());
    }

    private XenvSpringHelper() {
        // Util class should not be instantiated.
    }
}
