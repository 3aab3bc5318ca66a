// Stand-in for the maker's interface of this name, which cannot be had: a row of the workstation state journal (loc_state_journal).
package dtv.xst.dao.loc;

import java.util.Date;

public interface IStateJournal {
  /** @return the date the entry holds, e.g. the business date for status BUSINESS_DATE */
  Date getDateValue();

  /** @return the text the entry holds, e.g. the workstation state for status WORKSTATION_STATE */
  String getStringValue();
}
