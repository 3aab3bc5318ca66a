/*
 * Edits the Xservices properties file located by XenvFileUtils, needing no file setting beyond the
 * base checks.
 */
package oracle.retail.xenvironment.atoms.configpath;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Rewrites the value of a config path.
 */
public class EditConfigPathForXservicesProperties extends AbstractEditConfigPath {
	
	@Override
	protected File getFile() throws IOException {
		return XenvFileUtils.getXservicesPropertiesFile();
	}

}
