// Stand-in for the maker's package of this name, which cannot be had: JAXB classes of the deployment manifest XML.
/**
 * The deployment manifest the central server sends, e.g.
 * <pre>
 * &lt;DeploymentManifest xmlns="http://oracle/retail/xstore/deployment/manifest"&gt;
 *   &lt;deploymentId&gt;12&lt;/deploymentId&gt;
 *   &lt;updates&gt;
 *     &lt;update&gt;
 *       &lt;type&gt;XSTORE&lt;/type&gt;&lt;relativeUrl&gt;a_12_!!_x.jar&lt;/relativeUrl&gt;
 *       &lt;downloadPriority&gt;IMMEDIATE&lt;/downloadPriority&gt;&lt;applyPriority&gt;STORE_CLOSE&lt;/applyPriority&gt;
 *       &lt;fileHash&gt;(md5 hex)&lt;/fileHash&gt;&lt;sha512&gt;(sha-512 hex)&lt;/sha512&gt;
 *     &lt;/update&gt;
 *   &lt;/updates&gt;
 * &lt;/DeploymentManifest&gt;
 * </pre>
 */
@XmlSchema(namespace = "http://oracle/retail/xstore/deployment/manifest", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.retail.xstore.deployment.manifest;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
