/*
 * Callback that restarts the inactivity timeout whenever user input is seen.
 */
package oracle.retail.xenvironment.ui.task;

public interface ITimeoutEventHandler
{
    void resetTimeout();
}
