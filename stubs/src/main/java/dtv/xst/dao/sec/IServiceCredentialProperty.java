// Stand-in for the maker's interface of this name, which cannot be had: a property row of a service credential (sec_service_credential_p).
package dtv.xst.dao.sec;

import dtv.data2.access.IDataProperty;

public interface IServiceCredentialProperty extends IDataProperty {
}
