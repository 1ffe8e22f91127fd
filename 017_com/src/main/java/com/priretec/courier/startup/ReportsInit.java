package com.priretec.courier.startup;

import com.priretec.courier.proc.report.IReportService;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.util.ServiceLoader;

import javax.swing.UIManager;

/**
 * Инициализация отчетной системы.
 */
public class ReportsInit extends AbstractStint {
	
	// Общее число шагов процесса
	private static final int TOTAL_STAGES = 1;
	
	// Свойства конфигурации программы
	private ConfigProp prop;
	
	/**
	 * Конструктор.
	 * 
	 * @param _prop свойства конфигурации
	 */
	public ReportsInit(ConfigProp _prop) {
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
		// The stage title comes from UIManager defaults, so that key must be registered before
		// this stint runs.
		nextStage(UIManager.getDefaults().getString("ReportsInit.Stage0.Title"), 00);
		try {
			// ServiceLoader finds the IReportService implementations listed in META-INF/services
			// on the classpath.
			ServiceLoader<IReportService> providers = ServiceLoader.load(IReportService.class);
			for (IReportService reportService : providers) {
				// Each provider is initialised in order. An exception from one provider skips all
				// providers after it.
				reportService.initReportSystem(prop);
			}
			
		} catch (Exception ex) {
			// Report failures are logged through error() and do not stop startup.
			error(UIManager.getDefaults().getString("ReportsInit.Stage0.ErrorTitle"), ex);
		}
	}
}
