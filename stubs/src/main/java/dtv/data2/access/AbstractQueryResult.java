// Stand-in for the maker's class of this name, which cannot be had: base of the bean row types that DataFactory fills column by column.
package dtv.data2.access;

import java.io.Serializable;

public abstract class AbstractQueryResult implements Serializable {
  private static final long serialVersionUID = 1L;

  public IObjectId getObjectId() {
    return getObjectIdImpl();
  }

  protected abstract IObjectId getObjectIdImpl();
}
