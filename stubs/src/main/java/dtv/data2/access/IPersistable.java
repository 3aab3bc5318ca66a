// Stand-in for the maker's interface of this name, which cannot be had: anything the data layer can save; serializable so it can travel between stores.
package dtv.data2.access;

import java.io.Serializable;

public interface IPersistable extends Serializable {
}
