// Stand-in for the maker's interface of this name, which cannot be had: a typed name/value property row of a data object.
package dtv.data2.access;

public interface IDataProperty {

  /** The kinds of value a property row holds; the row's type column holds the name. */
  enum PropertyType {
    STRING, DATE, DECIMAL
  }

  String getPropertyCode();

  String getType();

  String getStringValue();
}
