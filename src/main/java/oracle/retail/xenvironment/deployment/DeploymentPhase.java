package oracle.retail.xenvironment.deployment;

/**
 * Reflects the stage of an {@code Update} object.
 */
public enum DeploymentPhase
{
    /**
     * Indicates the {@code DeploymentManifest} was successfully downloaded and persisted.
     */
    MANIFEST_DOWNLOADED,
    /**
     * Indicates all of the files in the {@code DeploymentManifest} for the given {@code Update} object have been
     * successfully downloaded and persisted.
     */
    FILE_DOWNLOADED,
    /**
     * Indicates the deployment file has been successfully applied to Xenvironment.
     */
    FILE_APPLIED;
}
