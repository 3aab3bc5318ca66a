package oracle.retail.xenvironment.ui.dataregistration;

/**
 * Data passed to registrants.
 */
public interface IRegistrantData {

    /**
     * for registantType.
     * 
     * @return DataRegistrantType
     */
    DataRegistrantType getDataRegistrantType();
}
