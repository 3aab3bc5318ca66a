// Stand-in for the maker's interface of this name, which cannot be had: marks a class that posts events.
package dtv.event;

/** Marks a class that posts events. */
public interface IEventSource {
}
