// Stand-in for the maker's interface of this name, which cannot be had: default values the data layer stamps on new rows.
package dtv.data2;

import dtv.util.CompositeObject;

import java.util.List;

public interface IPersistenceDefaults {
  String getCurrencyId();

  Long getOrganizationId();

  List<CompositeObject.TwoPiece<String, String>> getOrgHierarchyAncestry();

  Integer getRetailLocationId();

  String getUserId();

  Long getWorkstationId();

  boolean isTraining();
}
