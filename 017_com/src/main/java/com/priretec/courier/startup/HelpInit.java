package com.priretec.courier.startup;

import com.priretec.ui.help.HelpManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

/**
 * Инициализация справочной системы.
 */
public class HelpInit extends AbstractStint {
	
	// Общее число шагов процесса
	private static final int TOTAL_STAGES = 1;
	
	// Свойства конфигурации программы
	private ConfigProp prop;
	
	/**
	 * Конструктор.
	 * 
	 * @param _prop свойства конфигурации
	 */
	public HelpInit(ConfigProp _prop) {
		// Keeps the configuration so that execute() can read the help set location from it later.
		prop = _prop;
	}
	
	/**
	 * Число шагов при выполнении.
	 * 
	 * @return число шагов в процессе иннициализации
	 *
	 * @see com.priretec.util.startup.IStint#totalStages()
	 */
	@Override
	public int totalStages() {
		return TOTAL_STAGES;
	}
	
	/**
	 * Выполняет инициализацию.
	 * 
	 * @throws Exception
	 * 		исключение, возникающее при инициализации
	 *
	 * @see com.priretec.util.startup.IStint#execute()
	 */
	@Override
	public void execute() throws Exception {
		// The second argument 00 is an octal int literal, which equals 0. It is the same value the
		// other stints pass.
		nextStage("\u0418\u043d\u0438\u0446\u0438\u0430\u043b\u0438" +
			"\u0437\u0430\u0446\u0438\u044f \u0441\u043f\u0440\u0430" +
			"\u0432\u043e\u0447\u043d\u043e\u0439 \u0441\u0438\u0441" +
			"\u0442\u0435\u043c\u044b...", 00);
		// A failure to set up help never stops startup. The exception is dropped and execution
		// simply returns.
		try {
			HelpManager.setHelpBroker(
				"HelpSet", prop.getProperty("HelpSet"), "Main window");
		} catch (Exception ignore) {
		}
	}
}
