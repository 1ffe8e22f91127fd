/*
 * Stand-in for the FLite form checker (miniform), an outside program that is
 * not available here: it keeps its settings and reports on every check that
 * the checker is not available.
 */
package miniform.formalist.api.ver11;

import java.io.File;

public class FliteFacade {

	private File xmlDescDir;
	private boolean useFormLifespan;
	private boolean useLOVs;
	private boolean useOrder;

	public void setXMLDescDir(File dir) {
		xmlDescDir = dir;
	}

	public void setUseFormLifespan(boolean value) {
		useFormLifespan = value;
	}

	public void setUseLOVs(boolean value) {
		useLOVs = value;
	}

	public void setUseOrder(boolean value) {
		useOrder = value;
	}

	public void validate(File file, File errorLog) throws Exception {
		throw new Exception("Программа проверки FLite недоступна на этом компьютере");
	}
}
