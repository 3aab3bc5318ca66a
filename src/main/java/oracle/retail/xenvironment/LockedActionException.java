/*
 * Checked exception carrying only a message; LockedActions.addAction throws it when another thread
 * holds the action.
 */
package oracle.retail.xenvironment;

public class LockedActionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LockedActionException(String argMessage)
    {
        super(argMessage);
    }

}
