/*
 * Holds the XML namespace URIs used to parse deployment manifest and deployment config documents.
 */
package oracle.retail.xenvironment.deployment;

class DeploymentNamespace
{
    static final String DEPLOYMENT_MANIFEST_NAMESPACE = "http://oracle/retail/xstore/deployment/manifest";
    static final String DEPLOYMENT_CONFIG_NAMESPACE = "http://oracle/retail/xstore/deployment/config";
}
