// Stand-in for the maker's class of this name, which cannot be had: names an event channel; equal by name.
package dtv.event;

import java.util.Objects;

/** Names an event channel; two descriptors with the same name are equal. */
public final class EventDescriptor {
  private final String _name;

  public EventDescriptor(String argName) {
    _name = Objects.requireNonNull(argName);
  }

  public String getName() {
    return _name;
  }

  @Override
  public boolean equals(Object argOther) {
    return argOther instanceof EventDescriptor && _name.equals(((EventDescriptor) argOther)._name);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public String toString() {
    return _name;
  }
}
