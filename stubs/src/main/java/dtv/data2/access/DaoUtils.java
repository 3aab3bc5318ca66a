// Stand-in for the maker's class of this name, which cannot be had: lists the data objects saved together with an object.
package dtv.data2.access;

import dtv.data2.access.impl.AbstractDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DaoUtils {
  private DaoUtils() {
  }

  /**
   * @param argObject a data object, a persistable or a collection of them
   * @return the object and its dependent objects (e.g. a credential and its properties), in saving order
   */
  public static List<IPersistable> getPersistables(Object argObject) {
    List<IPersistable> ret = new ArrayList<>();
    if (argObject instanceof Collection) {
      for (Object o : (Collection<?>) argObject) {
        ret.addAll(getPersistables(o));
      }
    }
    else if (argObject instanceof AbstractDao) {
      ret.addAll(((AbstractDao) argObject).getPersistables());
    }
    else if (argObject instanceof IPersistable) {
      ret.add((IPersistable) argObject);
    }
    else if (argObject != null) {
      throw new IllegalArgumentException("Not persistable: " + argObject.getClass().getName());
    }
    return ret;
  }
}
