package oracle.retail.xenvironment;

/**
 * Possible roles that a given Xenvironment can perform...
 */
public enum XenvRole
{
    /** The lead Xenvironment instance */
    lead,

    /** A non-lead Xenvironment instance */
    nonlead
}
