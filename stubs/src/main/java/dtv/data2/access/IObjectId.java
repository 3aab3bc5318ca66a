// Stand-in for the maker's interface of this name, which cannot be had: the primary key of a data object.
package dtv.data2.access;

import java.io.Serializable;

public interface IObjectId extends Serializable {
}
