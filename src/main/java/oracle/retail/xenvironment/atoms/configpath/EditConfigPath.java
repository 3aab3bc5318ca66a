/*
 * Edits a properties file whose path is taken from the "file" configuration entry and resolved to
 * a canonical file.
 */
package oracle.retail.xenvironment.atoms.configpath;

import java.io.File;

import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Rewrites the value of a config path.
 */
public class EditConfigPath extends AbstractEditConfigPath {

	public static final String FILE = "file";

	@Override
	protected File getFile() {
		return XenvFileUtils.toCanonicalFile(config().get(FILE));
	}

	@Override
	protected void validateConfigs() {
		// The base checks run first, then the file path is also required.
		super.validateConfigs();
		assertSet(FILE);
	}

}
