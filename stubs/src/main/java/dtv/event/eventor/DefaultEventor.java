// Stand-in for the maker's class of this name, which cannot be had: posts events on one descriptor through the shared EventManager.
package dtv.event.eventor;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventManager;

/** Posts events on one descriptor. */
public class DefaultEventor {
  private final EventDescriptor _descriptor;

  public DefaultEventor(EventDescriptor argDescriptor) {
    _descriptor = argDescriptor;
  }

  public void post(String argName, Object argPayload) {
    EventManager.getInstance().post(new Event(_descriptor, argName, argPayload));
  }
}
