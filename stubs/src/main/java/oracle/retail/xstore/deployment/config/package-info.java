// Stand-in for the maker's package of this name, which cannot be had: JAXB classes of the deployment config XML.
/**
 * The deployment settings the central server sends (timeout and retry interval in seconds), e.g.
 * <pre>
 * &lt;DeploymentConfig xmlns="http://oracle/retail/xstore/deployment/config"&gt;
 *   &lt;configuration&gt;
 *     &lt;timeout&gt;60&lt;/timeout&gt;&lt;retries&gt;3&lt;/retries&gt;&lt;retryInterval&gt;5&lt;/retryInterval&gt;
 *     &lt;downloadUrl&gt;https://host:port/path&lt;/downloadUrl&gt;
 *     &lt;downloadUsername&gt;u&lt;/downloadUsername&gt;&lt;downloadPassword&gt;p&lt;/downloadPassword&gt;
 *   &lt;/configuration&gt;
 * &lt;/DeploymentConfig&gt;
 * </pre>
 */
@XmlSchema(namespace = "http://oracle/retail/xstore/deployment/config", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.retail.xstore.deployment.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
