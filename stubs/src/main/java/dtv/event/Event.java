// Stand-in for the maker's class of this name, which cannot be had: one event (descriptor, name, payload).
package dtv.event;

/** An event posted on a descriptor. */
public class Event {
  private final EventDescriptor _descriptor;
  private final String _name;
  private final Object _payload;

  public Event(EventDescriptor argDescriptor, String argName, Object argPayload) {
    _descriptor = argDescriptor;
    _name = argName;
    _payload = argPayload;
  }

  public EventDescriptor getDescriptor() {
    return _descriptor;
  }

  public String getName() {
    return _name;
  }

  public Object getPayload() {
    return _payload;
  }

  @Override
  public String toString() {
    return _descriptor + ":" + _name;
  }
}
