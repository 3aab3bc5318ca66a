// Stand-in for the maker's interface of this name, which cannot be had: an approved temporary (extension) store event (loc_temp_store_request).
package dtv.xst.dao.loc;

public interface ITemporaryStoreRequest {
  long getRequestId();

  /** @return the host of the store server taking the registers during the event */
  String getAssignedServerHost();
}
