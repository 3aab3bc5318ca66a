/*
 * Hides the startup splash screen, passing 2_000 to SplashHider.
 */
package oracle.retail.xenvironment.init;

import oracle.retail.xenvironment.ui.SplashHider;

public class SplashHiderInitBean implements IXenvInitBean {
	@Override
	public void invoke() {
		SplashHider.hideSplashScreen(2_000);
	}
}
