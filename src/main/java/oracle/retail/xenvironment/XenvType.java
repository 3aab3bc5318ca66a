package oracle.retail.xenvironment;

/**
 * Possible mechanisms/protocols for Xenvironment to use when sending/receiving data...
 */
public enum XenvType
{
    /**
     * valueOf needs these lower-case names exactly, for example "thin".
     */
    xfr, thin
}
