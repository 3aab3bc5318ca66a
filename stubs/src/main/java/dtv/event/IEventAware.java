// Stand-in for the maker's interface of this name, which cannot be had: a receiver of in-process events.
package dtv.event;

/** Receives events posted on the descriptors it is registered for. */
public interface IEventAware {
  void receiveEvent(Event argEvent);
}
