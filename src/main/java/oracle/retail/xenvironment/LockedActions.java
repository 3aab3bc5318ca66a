package oracle.retail.xenvironment;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-name locks owned by a thread. The owner may re-add its own action without error.
 */
public class LockedActions
{
    private final Map<String, LockedActionThreadInfo> _lockedActions = new ConcurrentHashMap<>();


    /**
     * For every <code>addAction(actionName)</code> that is successful, the application must
     * subsequently call <code>removeAction(actionName)</code> to release the lock on the action in
     * question.
     *
     * @param argActionName the action name to lock
     * @throws LockedActionException the action is already locked in another thread
     */
    public void addAction(String argActionName) throws LockedActionException
    {
        // Ownership is decided by thread id; the name appears only in messages and toString.
        LockedActionThreadInfo info = _lockedActions.putIfAbsent(argActionName,
                        new LockedActionThreadInfo(Thread.currentThread().getName(),
                                        Thread.currentThread().getId()));
        // A re-add by the owning thread keeps the entry instead of counting. One removeAction
        // then releases it, however many adds came before.
        if (info != null && !info.isCurrentThread())
        {
            throw new LockedActionException("Action " + argActionName
                            + " is already being executed in thread [" + info.name + "], "
                            + "so it cannot be executed again.");
        }
    }


    /**
     * Tells you if an action name is locked.
     *
     * @param argActionName the action name to check for
     * @see #removeAction(String)
     */
    public boolean peekAction(String argActionName)
    {
        return _lockedActions.containsKey(argActionName);
    }


    /**
     * Tells you if an action name is locked where the action name is locked outside of this
     * thread.
     *
     * @param argActionName the action name to check for
     * @return true if the action is locked in another thread.
     */
    public boolean peekActionOutsideCurrentThread(String argActionName)
    {
        LockedActionThreadInfo lockedActionThreadInfo = _lockedActions.get(argActionName);
        return (lockedActionThreadInfo != null) && !lockedActionThreadInfo.isCurrentThread();
    }


    /**
     * @param argActionName The action name to remove from the set of locked actions
     * @see #addAction(String)
     */
    public void removeAction(String argActionName)
    {
        // Only the owning thread releases the action.
        _lockedActions.computeIfPresent(argActionName, (k, v) -> v.isCurrentThread() ? null : v);
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        Iterator<Map.Entry<String, LockedActionThreadInfo>> iterator = _lockedActions.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, LockedActionThreadInfo> entry = iterator.next();
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue().name);
            if (iterator.hasNext())
            {
                sb.append(", ");
            }
        }

        return sb.toString();
    }


    private static class LockedActionThreadInfo
    {

        private final String name;
        private final long _id;


        LockedActionThreadInfo(String argThreadName, long argThreadId)
        {
            this.name = argThreadName;
            this._id = argThreadId;
        }


        boolean isCurrentThread()
        {
            // Ids are compared because thread names need not be unique.
            return Thread.currentThread().getId() == this._id;
        }
    }
}
