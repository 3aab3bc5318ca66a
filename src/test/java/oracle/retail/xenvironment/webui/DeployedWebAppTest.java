package oracle.retail.xenvironment.webui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;

import oracle.retail.xenvironment.TestEngine;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.webui.WebUiJobsTest.Web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** Job: deployed in a servlet container (Jetty, as by mvn jetty:run), the web application starts the engine. */
class DeployedWebAppTest {

  @Test
  void deployedWebApplicationRunsTheEngine() throws Exception {
    TestEngine.stop();
    System.setProperty("xstore.config.path.global.extensions", "test");
    Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
    WebAppContext app = new WebAppContext(Resource.newClassPathResource("webapp"), "/");
    // as the plugin in pom.xml: the web application uses the container's Jetty classes
    app.setSystemClasses(new String[] {"java.", "javax.", "org.xml.", "org.w3c.", "org.eclipse.jetty."});
    app.setServerClasses(new String[] {"org.objectweb.asm.", "org.eclipse.jdt."});
    jetty.setHandler(app);
    jetty.start();
    try {
      XenvConfig config = WebApplicationContextUtils.getRequiredWebApplicationContext(app.getServletContext())
          .getBean(XenvConfig.class);
      WebUiJobsTest.users(config);
      Web web = new Web("http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
      assertEquals(401, web.status("GET", "/rest/userData"));
      assertFalse(web.login("41", "pw41").contains("error"));
      assertEquals("41", web.json("/rest/userData").get("userId").asText());
      // the init beans ran: the engine's IPC port serves the same web application
      Web ipc = new Web("https://127.0.0.1:" + config.getEnvironmentIpcPort());
      assertEquals(config.getStoreNumber(), ipc.json("/orest/storeinfo").get("storeNumber").asText());
    } finally {
      jetty.stop();
    }
  }
}
