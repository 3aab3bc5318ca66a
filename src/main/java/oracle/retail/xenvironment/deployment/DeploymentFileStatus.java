package oracle.retail.xenvironment.deployment;

/**
 * Indicates status of deployment file processing.
 *
 */
public enum DeploymentFileStatus
{
    /**
     * Indicates the task could not be completed.
     */
    ERROR,

    /**
     * Indicates the task was completed successfully.
     */
    SUCCESS,

    /**
     * The file that would have been processed has been cancelled.
     */
    CANCELLED;
}
