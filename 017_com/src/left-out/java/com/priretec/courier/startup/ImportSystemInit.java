/*
 * One-stage startup step that loads the import systems. execute reports its single progress stage,
 * fetches the document type list from the session's core manager, and hands that list with the
 * configuration properties to the ExchangeSystemFactory singleton. Any exception from these calls
 * is caught and passed to error() rather than thrown.
 */
package com.priretec.courier.startup;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.exchange.ExchangeSystemFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.util.List;

/**
 * Инициализация систем импорта.
 */
public class ImportSystemInit extends AbstractStint {
	
	// Общее число шагов процесса
	private static final int TOTAL_STAGES = 1;
	
	// Свойства конфигурации программы 
	private ConfigProp prop;
	
	/**
	 * Конструктор. 
	 * 
	 * @param _prop свойства конфигурации
	 */
	public ImportSystemInit(ConfigProp _prop) {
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
	 * @see com.priretec.util.startup.IStint#execute()
	 */
	@Override
	public void execute() throws Exception {
		
		nextStage("\u0418\u043d\u0438" +
			"\u0446\u0438\u0430\u043b" +
			"\u0438\u0437\u0430\u0446" +
			"\u0438\u044f \u0441\u0438" +
			"\u0441\u0442\u0435\u043c" +
			" \u0438\u043c\u043f\u043e" +
			"\u0440\u0442\u0430...", 0);
		
		try {
			// The session's core manager must be reachable at this point; if this lookup throws,
			// the catch below handles it like a loading failure.
			List<DocType> typeList = Session.getCoreManager().getDocTypeManager().getTypeList();
			
			ExchangeSystemFactory.getInstance().loadImportSystems(prop, typeList);
			
		} catch (Exception ex) {
			// Failures are reported through error() with the cause attached, and execute then
			// returns normally.
			error("\u041e\u0448\u0438\u0431\u043a" +
					"\u0430 \u043f\u0440\u0438 \u0447" +
					"\u0442\u0435\u043d\u0438\u0438 " +
					"\u043d\u0430\u0441\u0442\u0440" +
					"\u043e\u0435\u043a \u0441\u0438" +
					"\u0441\u0442\u0435\u043c \u0438" +
					"\u043c\u043f\u043e\u0440\u0442" +
					"\u0430:", ex);
		}
	}
}
