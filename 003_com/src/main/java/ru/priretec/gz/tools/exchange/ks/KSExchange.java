package ru.priretec.gz.tools.exchange.ks;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.process.exchange.finance.FilterProcess;
import com.priretec.util.Executor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Table;
import ru.priretec.gz.tools.exchange.ks.xml.TablesHandler;

/**
 * Сервис обмена с казначейством.
 */
public class KSExchange {

	private static final Log LOG = Log.getLogger(KSExchange.class.getName());

	/** исполнитель команд */
	private static Executor executor;

	/** имя синхронизации для импорта */
	private String importSync;

	/** имя синхронизации для экспорта */
	private String exportSync;

	/** таблицы для импорта */
	private List<Table> importTables;

	/** таблицы для экспорта */
	private List<Table> exportTables;

	/**
	 * Возвращает исполнителя команд.
	 * 
	 * @return the executor
	 */
	public static Executor getExecutor() {
		// Created on the first call, writing to standard output and standard error.
		if (executor == null) {
			executor = new Executor(System.out, System.err);
		}

		return executor;
	}

	/**
	 * Конструктор.
	 * 
	 * @param config
	 *            конфигурация
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	public KSExchange(Properties config) throws Exception {
		// Stored first, because KSImport, KSExport and the remarks step read it later.
		KSConfig.setConfig(config);

		String transferTables = config.getProperty("transfer.tables");
		LOG.config("transfer.tables: \'" + transferTables + '\'');

		// The enabled flags are only logged here; doExchange reads them again on every call.
		String importEnabled = config.getProperty("import.enabled");
		LOG.config("import.enabled: \'" + importEnabled + '\'');

		String exportEnabled = config.getProperty("export.enabled");
		LOG.config("export.enabled: \'" + exportEnabled + '\'');

		configureTransferTables(transferTables);
	}

	/**
	 * Выполняет обмен с казначейством банка.
	 * 
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	public void doExchange() throws Exception {
		// Steps run in order: import, export, remarks. An exception stops the steps after it.
		String property = KSConfig.getConfig().getProperty("import.enabled");
		// Only "true", in any case, enables a step. A missing or other value disables it.
		boolean isImportEnabled = Boolean.valueOf(property);
		
		if (isImportEnabled) {
			doImport();
		}
		
		property = KSConfig.getConfig().getProperty("export.enabled");
		boolean isExportEnabled = Boolean.valueOf(property);
		
		if (isExportEnabled) {
			// Documents are filtered only when export is enabled, just before it runs.
			beforeExport();
			doExport();
		}
		
		property = KSConfig.getConfig().getProperty("remarks.enabled");
		boolean isRemarksEnabled = Boolean.valueOf(property);
		
		if (isRemarksEnabled) {
			doRemarks();
		}
	}

	/**
	 * Выполняет импорт данных.
	 * 
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	public void doImport() throws Exception {
		KSImport importService = new KSImport(importSync, importTables);

		importService.doImport();
	}

	/**
	 * Выполняет экспорт данных.
	 * @throws Exception
	 * 				при возникновении ошибки
	 */
	public void doExport() throws Exception {
		KSExport exportService = new KSExport(exportSync, exportTables);

		exportService.doExport();
	}
	
	/**
	 * Выполняет выгрузку примечаний.
	 * @throws Exception
	 * 				при возникновении ошибки
	 */
	private void doRemarks() throws Exception {
		KSRemarks remarksService = new KSRemarks();

		remarksService.doRemarks();
	}
	
	/**
	 * Выполняет фильтрацию документов перед экспортом.
	 * @throws Exception
	 * 				при возникновении ошибки
	 */
	private void beforeExport() throws Exception {
		FilterProcess filterProcess = new FilterProcess();
		filterProcess.setDb(Session.getCoreManager().getDBMS());
		filterProcess.filterAutomate();
	}

	/**
	 * Конфигурация таблиц обмена.
	 * 
	 * @param transferTablesFilePath
	 *            путь до файла со списком таблиц для импорта и экспорта
	 * @throws Exception
	 *             при возникновении ошибки
	 */
	private void configureTransferTables(String transferTablesFilePath)
			throws Exception {
		// A missing transfer.tables property makes new File throw NullPointerException.
		File transferTablesFile = new File(transferTablesFilePath);

		if (!transferTablesFile.exists() || !transferTablesFile.isFile()) {
			throw new FileNotFoundException(transferTablesFilePath);
		}

		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxFactory.newSAXParser();
		TablesHandler tablesHandler = new TablesHandler();

		saxParser.parse(transferTablesFile, tablesHandler);

		// The sync names and table lists from the file are used for every later import and export.
		importSync = tablesHandler.getImportSync();
		exportSync = tablesHandler.getExportSync();
		importTables = tablesHandler.getImportTables();
		exportTables = tablesHandler.getExportTables();
	}
}
