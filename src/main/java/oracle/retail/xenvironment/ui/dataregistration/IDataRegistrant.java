package oracle.retail.xenvironment.ui.dataregistration;

/**
 * Interface for registrants implementations.
 */
public interface IDataRegistrant {

    /**
     * Pass data to all registered UI services.
     * 
     * @param argData data to push [IRegistrantData]
     */
    void updateData(IRegistrantData argData);

}
