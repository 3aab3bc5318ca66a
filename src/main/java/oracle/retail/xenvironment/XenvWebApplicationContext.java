/*
 * Supplies the Spring XML config locations for the web context. It first settles the active
 * profiles, taking the servlet init parameter or a fixed default. It then copies them to the
 * system property before asking XenvSpringHelper for the file list. Finally it prefixes each file
 * name with classpath*.
 */
package oracle.retail.xenvironment;

import java.util.Optional;

import javax.servlet.ServletContext;

import oracle.retail.xenvironment.config.XenvSpringHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class XenvWebApplicationContext extends XmlWebApplicationContext
{
    private static final String SPRING_DEFAULT_ACTIVE_PROFILES =
                    "xenv-common,xenvironment,xenv-tasks,dataloader";
    private static final Logger LOG = LogManager.getLogger();


    @Override
    public String[] getConfigLocations()
    {
        ServletContext ctx = getServletContext();
        String springProfiles = ctx.getInitParameter("spring.profiles.active");
        if (springProfiles == null)
        {
            springProfiles = SPRING_DEFAULT_ACTIVE_PROFILES;
            // Writing the default back keeps the init parameter and the system property set below
            // in agreement.
            ctx.setInitParameter("spring.profiles.active", springProfiles);
        }
        System.setProperty("spring.profiles.active", springProfiles);
        String[] files = XenvSpringHelper.getSpringFilesToLoad(Optional.of(LOG));

        // Prefix each file with the classpath* identifier
        for (int i = 0; i < files.length; i++)
        {
            // The classpath* prefix makes Spring load every matching resource on the classpath,
            // not only the first; for example, a.xml becomes classpath*:a.xml.
            files[i] = "classpath*:" + files[i];
        }
        return files;
    }

}
