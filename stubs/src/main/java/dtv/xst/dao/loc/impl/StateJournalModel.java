// Stand-in for the maker's data object, which cannot be had: a loc_state_journal row.
package dtv.xst.dao.loc.impl;

import dtv.data2.access.impl.AbstractDao;
import dtv.xst.dao.loc.IStateJournal;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class StateJournalModel extends AbstractDao implements IStateJournal {
  private static final long serialVersionUID = 1L;

  @Override
  public String getTableName() {
    return "loc_state_journal";
  }

  @Override
  public List<String> getKeyColumns() {
    return Arrays.asList("organization_id", "rtl_loc_id", "wkstn_id", "status_typcode", "time_stamp");
  }

  @Override
  public Date getDateValue() {
    return getDate("date_value");
  }

  @Override
  public String getStringValue() {
    return getString("string_value");
  }
}
