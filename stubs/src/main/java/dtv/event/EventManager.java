// Stand-in for the maker's class of this name, which cannot be had: in-process publish/subscribe of events by descriptor.
package dtv.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers events to the handlers registered for their descriptor, synchronously in the posting
 * thread, in registration order. The registrations are process-wide: every instance (for example a
 * Spring bean) shares them with {@link #getInstance()}, which posters use.
 */
public class EventManager {
  private static final Logger LOG = LogManager.getLogger(EventManager.class);
  private static final EventManager INSTANCE = new EventManager();
  private static final Map<EventDescriptor, CopyOnWriteArrayList<IEventAware>> HANDLERS = new ConcurrentHashMap<>();

  public static EventManager getInstance() {
    return INSTANCE;
  }

  public void registerEventHandler(IEventAware argHandler, EventDescriptor argDescriptor) {
    HANDLERS.computeIfAbsent(argDescriptor, d -> new CopyOnWriteArrayList<>()).addIfAbsent(argHandler);
  }

  public void deregisterEventHandler(IEventAware argHandler, EventDescriptor argDescriptor) {
    List<IEventAware> handlers = HANDLERS.get(argDescriptor);
    if (handlers != null) {
      handlers.remove(argHandler);
    }
  }

  /** Hands the event to each handler of its descriptor; a handler's failure is logged. */
  public void post(Event argEvent) {
    for (IEventAware handler : HANDLERS.getOrDefault(argEvent.getDescriptor(), new CopyOnWriteArrayList<>())) {
      try {
        handler.receiveEvent(argEvent);
      }
      catch (RuntimeException ex) {
        LOG.error("Event handler failed on " + argEvent, ex);
      }
    }
  }
}
