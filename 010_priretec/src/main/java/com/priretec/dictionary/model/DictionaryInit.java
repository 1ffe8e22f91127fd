/*
 * Startup step that loads the quick-reference list and then the dictionary registry from the
 * configuration, reporting a single stage. A quick-reference failure is only reported, and
 * initialization continues. A registry failure is reported and ends the process unless the
 * empty-registry fallback is enabled.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;
import com.priretec.qref.QuickReferens;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

/**
 * Класс, проводящий инициализацию словарей
 */
public class DictionaryInit extends AbstractStint {
	/**
	 * One stage, matching the single nextStage call in execute.
	 */
	private static final int TOTAL_STAGES = 1;
	protected ConfigProp prop;

	/**
	 * Создание экземпляра
	 */
	public DictionaryInit(ConfigProp prop) {
		this.prop = prop;
	}

	public int totalStages() {
		return TOTAL_STAGES;
	}

	public void execute() throws Exception {
		nextStage(
				Messages.getString("DictionaryInit.dictionariesInitialization_"), 0); //$NON-NLS-1$

		try {
			QuickReferens.loadQRefList(prop);
		} catch (Exception e) {
			super.error(
					Messages.getString("DictionaryInit.warningDictionariesDescriptionFileHasImproperFormat") + QuickReferens.getConfigFile(prop) + Messages.getString("DictionaryInit.notFoundOrHasImproperFormat"), //$NON-NLS-1$ //$NON-NLS-2$
					e);
		}

		try {
			DictRegistry.load(prop);
		} catch (Exception ex) {
			super
					.error(
							Messages.getString("DictionaryInit.warningDictionariesDescriptionFileHasImproperFormatError") + Messages.getString("DictionaryInit.notFoundOrHasImproperFormat"), //$NON-NLS-1$ //$NON-NLS-2$
							ex);
			// DictRegistry.load throws even after installing an empty registry, so the error is
			// always reported; exit code 100 is used only when the fallback flag is false, and
			// true is passed as its default.
			boolean createEmptyRegistry = prop
					.getProperty(
							"DictRegistry.createEmptyRegistryOnError", true);
			if (!createEmptyRegistry)
				System.exit(100);
		}

	}

}
