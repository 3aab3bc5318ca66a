/*
 * Waits until the injected SystemState reports the UI as running, using the AbstractWait polling
 * loop and timeout.
 */
package oracle.retail.xenvironment.atoms.wait;

import javax.inject.Inject;

import oracle.retail.xenvironment.state.SystemState;

public class WaitForUIInit extends AbstractWait
{

    @Inject
    private SystemState _systemState;

    @Override
    protected boolean isDone()
    {
        return (_systemState.isUIRunning());
    }

}
