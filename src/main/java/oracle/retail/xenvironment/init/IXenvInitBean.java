package oracle.retail.xenvironment.init;

/**
 * One bootstrap step. A bean is required unless it overrides isOptional() to return true.
 */
public interface IXenvInitBean {

	/**
	 * The method called in order to perform work at bootstrap
	 */
	void invoke();

	/**
	 * If true, this startup bean is optional and may be skipped
	 * 
	 * @return true if this bean may be skipped
	 */
	default boolean isOptional() {
		return false;
	}
}
