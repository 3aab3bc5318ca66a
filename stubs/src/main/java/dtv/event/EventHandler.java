// Stand-in for the maker's class of this name, which cannot be had: base class for event receivers.
package dtv.event;

/** Base class for event receivers: {@link #receiveEvent(Event)} hands each event to {@link #handle(Event)}. */
public abstract class EventHandler implements IEventAware {

  @Override
  public void receiveEvent(Event argEvent) {
    handle(argEvent);
  }

  protected abstract void handle(Event argEvent);
}
