// Stand-in for the maker's class of this name, which cannot be had: a thread-safe multimap keeping insertion order.
package dtv.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Maps a key to a list of values. */
public class DtvMultiStorage<K, V> {
  private final Map<K, List<V>> _map = new LinkedHashMap<>();

  public synchronized void put(K argKey, V argValue) {
    _map.computeIfAbsent(argKey, k -> new ArrayList<>()).add(argValue);
  }

  public synchronized boolean containsValue(K argKey, V argValue) {
    List<V> l = _map.get(argKey);
    return l != null && l.contains(argValue);
  }

  /** A copy of the values under the key; empty when there are none. */
  public synchronized List<V> getList(K argKey) {
    List<V> l = _map.get(argKey);
    return l == null ? new ArrayList<>() : new ArrayList<>(l);
  }

  /** Removes every value under the key and returns them (null when none). */
  public synchronized List<V> remove(K argKey) {
    return _map.remove(argKey);
  }

  /** Removes one value under the key. */
  public synchronized boolean remove(K argKey, V argValue) {
    List<V> l = _map.get(argKey);
    boolean removed = l != null && l.remove(argValue);
    if (l != null && l.isEmpty()) {
      _map.remove(argKey);
    }
    return removed;
  }
}
