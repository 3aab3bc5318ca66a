package oracle.retail.xenvironment.action;

/**
 * Defines the different {@link Action} types which are recognized.
 */
public enum ActionType {
	/** A simple atom (or single action). */
	ATOM,

	/** An alias (wraps another action). */
	ALIAS,

	/** A chain (contains and runs other actions) */
	CHAIN;
}
