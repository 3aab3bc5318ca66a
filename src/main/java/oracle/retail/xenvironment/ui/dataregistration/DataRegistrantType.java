package oracle.retail.xenvironment.ui.dataregistration;

/**
 * Data registrant type
 */
public enum DataRegistrantType {
    /** Data for the main view init */
    INIT_DATA,
    /** Data to update alerts */
    ALERT_DATA,
    /** Data to delete alerts */
    ALERT_DATA_DELETE,
    /** Data for alert details */
    ALERT_DATA_DETAIL,
    /** Data for pos status */
    POS_STATUS_DATA,
    /** Data for prompts */
    PROMPT_DATA,
    /** Used to relay process data from listener to panels */
    PROCESS_STEPS,
    /** Used to update register status indicator */
    REGISTERS_STATUS,
    /** Used to update footer indicator */
    FOOTER_STATUS_INDICATOR,
    /** Used to load the disaster recovery mode */
    DISASTER_RECOVERY_MODE,
    /** Used to assist in the build/update of the update history list */
    UPDATE_HISTORY_LIST,
    /** Used to assist with the update of selected history */
    UPDATE_HISTORY_DETAIL
}
