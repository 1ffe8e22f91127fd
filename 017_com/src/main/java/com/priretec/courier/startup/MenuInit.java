package com.priretec.courier.startup;

import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Инициализация меню.
 */
public class MenuInit extends AbstractStint {
	
	// Общее число шагов процесса
	private static final int TOTAL_STAGES = 1;
	
	// Свойства конфигурации программы
	private ConfigProp prop;
	
	/**
	 * Конструктор.
	 * 
	 * @param _prop свойства конфигурации
	 */
	public MenuInit(ConfigProp _prop) {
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
	 * Инициализирует меню.
	 * 
	 * @throws Exception
	 * 		исключение, возникающее при инициализации
	 *
	 * @see com.priretec.util.startup.IStint#execute()
	 */
	@Override
	public void execute() throws Exception {
		// The title is looked up by the same key that MessagesKeys declares.
		nextStage(Messages.getString("MenuInit.Title"), 00); //$NON-NLS-1$
		try {
			// When MenuDesc is not set, the path falls back to config/menu.xml, which is relative
			// to the working directory.
			File file = new File(prop.getProperty("MenuDesc", "config" + File.separator + "menu.xml")); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Checked here so that a missing file gives a FileNotFoundException that names the
			// path. That exception is then caught below and reported.
			if (!file.exists()) {
				throw new FileNotFoundException("\u0424\u0430\u0439\u043b: " + file + " \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d.");
			}
			
			// Only the first argument is the menu file. The second is a path prefix passed as a
			// fixed string.
			MenuCreator.getInstance(file, "com/priretec/courier/image/"); //$NON-NLS-1$
			
		} catch (Exception ex) {
			error(Messages.getString("MenuInit.Error"), ex); //$NON-NLS-1$
		}
	}
}
