package com.priretec.ui;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.awt.KeyboardFocusManager;
import java.io.IOException;

import javax.swing.ToolTipManager;

/**
 * SwingInit - этап запуска программы, выполняющий настройку Swing.
 * 
 * @see AbstractStint
 */
public class SwingInit extends AbstractStint {
	/**
	 * One stage, matching the single nextStage call in execute.
	 */
	private static final int TOTAL_STAGES = 1;
	
	private ConfigProp prop;

	/**
	 * Конструктор.
	 * 
	 * @param _prop свойства программы.
	 */
	public SwingInit(ConfigProp _prop) {
		prop = _prop;
	}

	/**
	 * Получить необходимое количество этапов для инициализации класса.
	 * 
	 * @return число этапов.
	 * @see AbstractStint#totalStages
	 */
	public int totalStages() {
		return TOTAL_STAGES;
	}

	/**
	 * Основной рабочий метод для инициализации класса. ЭТАПЫ: 0 - настройка
	 * Swing (менеджер фокуса, пользовательские свойства, тексты и задержка
	 * подсказок). Для каждого этапа используется родительский метод
	 * {@link #nextStage}.
	 * 
	 * @throws Exception возникшие исключения.
	 */
	public void execute() throws Exception {
		nextStage("Настройка Swing...", 0);

		// Installed first, so all later focus handling goes through it.
		KeyboardFocusManager.setCurrentKeyboardFocusManager(new ArrowNavigationFocusManager());

		try {
			String uiCfg = prop.getProperty("UserUIConfiguration");

			// Skipped when the property is missing or empty. An IOException while reading leaves
			// the current UI properties.
			if (uiCfg != null && uiCfg.length() != 0) {
				UITools.setUIProperties(new ConfigProp(uiCfg));
			}
		} catch (IOException ignore) {
		}

		try {
			// A failure to load the texts is ignored and the current texts remain.
			UITools.setUITexts(ConfigProp.loadLocaleConfig("uitexts"));
		} catch (IOException ignore) {
		}

		String initialDelay = prop.getProperty("ToolTipDelay");

		if (initialDelay != null && initialDelay.length() != 0) {
			// Milliseconds, as ToolTipManager expects. A non-numeric value throws
			// NumberFormatException out of execute.
			ToolTipManager.sharedInstance().setInitialDelay(Integer.parseInt(initialDelay));
		}
	}
}
