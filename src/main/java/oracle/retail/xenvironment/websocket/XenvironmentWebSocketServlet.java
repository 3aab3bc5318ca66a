/*
 * A Jetty WebSocket servlet that gives each WebSocket upgrade to a listener bean from the Spring
 * root web application context. init stores that context, and configure installs a creator that
 * looks up the listener for each connection and turns off the idle timeout.
 */
package oracle.retail.xenvironment.websocket;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * A WebSocket servlet that will per-instance of a websocket created "on demand"
 */
public class XenvironmentWebSocketServlet extends WebSocketServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger();

	/**
	 * This holds the root Spring context, which init assigns. The creator lambda reads it only
	 * when a connection arrives, not when configure runs.
	 */
	private ConfigurableApplicationContext _appContext;

	@Override
	public void configure(WebSocketServletFactory argFactory) {
		// The bean is looked up by name on every upgrade request. If no bean with that name
		// exists, the exception is logged and the creator returns null.
		argFactory.setCreator((req, resp) -> {
			try {
				return _appContext.getBean("xenvWebSocketListenerServer", XenvWebSocketListenerServer.class);
			} catch (NoSuchBeanDefinitionException e) {
				LOG.catching(e);
			}
			return null;
		});
		WebSocketPolicy wsPolicy = argFactory.getPolicy();
		// an idle timeout of zero keeps connections open indefinitely
		wsPolicy.setIdleTimeout(0L);
	}

	@Override
	public void init(ServletConfig argConfig) throws ServletException {
		super.init(argConfig);
		_appContext = (ConfigurableApplicationContext) argConfig.getServletContext()
				.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
	}
}
