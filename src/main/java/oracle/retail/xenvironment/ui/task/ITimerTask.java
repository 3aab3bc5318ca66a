/*
 * Receiver of periodic timer ticks, each tagged with a caller-chosen value of type T.
 */
package oracle.retail.xenvironment.ui.task;

public interface ITimerTask<T>
{
    void timerTaskUpdate(T argData);
}
