// Stand-in for the maker's interface of this name, which cannot be had: a persistable row with a save state (see DaoState).
package dtv.data2.access;

public interface IDataAccessObject extends IPersistable {
  int getObjectState();

  void setObjectState(int argState);
}
