package oracle.retail.xenvironment.ui.dialogs;

import oracle.retail.xenvironment.security.AuditLogDetails;
import oracle.retail.xenvironment.security.XstoreUserValidator;

/**
 * Login dialog interface
 */
public interface IXenvLoginDialog extends IXenvDialog<DialogResponse> {

    /**
     * @return The implementation of the XstoreUserValidator for this dialog
     */
    XstoreUserValidator getXstoreUserValidator();

    /**
     * @param argAuditLogDetails The audit log details
     */
    void setAuditLogDetails(AuditLogDetails argAuditLogDetails);
}
