package com.priretec.courier.ext.process.exchange.finance;

import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.BSSExchange;
import ru.priretec.gz.tools.exchange.ks.KSExchange;

/**
 * Фильтрация строк для экспорта в бюджетную систему.<br>
 */
public class FilterProcess {
	private Log logger = Log.getLogger(getClass().getName());
	private DBMS db;
	
	public void setDb(DBMS db) {
		this.db = db;
	}
	
	/**
	 * Фильтрация строк за период и экспорт в бюджетную систему.
	 * @param datetimeStart начало периода
	 * @param datetimeStop конец периода
	 * @throws Exception
	 */
	public void filterByPeriod(Date datetimeStart, Date datetimeStop) throws Exception {
		logger.finest("filterByPeriod from " + datetimeStart + " to " + datetimeStop);
		PreparedStatement stmt = db.getStatement("exchangeFinance.filterByPeriod");
		try {
			// Timestamp keeps the time of day. Whether the bounds are inclusive is up to the
			// query.
			stmt.setTimestamp(1, new Timestamp(datetimeStart.getTime()));
			stmt.setTimestamp(2, new Timestamp(datetimeStop.getTime()));
			// The filter commits in its own transaction before the export starts. A failing export
			// does not undo the filtered rows.
			executeUpdate(stmt);
			exportToFinance();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Фильтрация строк по номеру РНК и бюджетному году и экспорт в бюджетную систему.
	 * @param numberRNK номер РНК
	 * @param budgetYear бюджетный год
	 * @throws Exception
	 */
	public void filterByRNK(String numberRNK, int budgetYear) throws Exception {
		logger.finest("filterByRNK " + numberRNK + " year " + budgetYear);
		PreparedStatement stmt = db.getStatement("exchangeFinance.filterByRNK");
		try {
			stmt.setString(1, numberRNK);
			stmt.setInt(2, budgetYear);
			executeUpdate(stmt);
			exportToFinance();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Фильтрация строк в автоматическом режиме, без экспорта.
	 * @throws Exception
	 */
	public void filterAutomate() throws Exception {
		logger.finest("filterAutomate");
		PreparedStatement stmt = db.getStatement("exchangeFinance.filterAutomate");
		try {
			executeUpdate(stmt);
		} finally {
			stmt.close();
		}
	}

	private void executeUpdate(PreparedStatement stmt) throws Exception {
		// Each filter runs and commits as its own transaction. The statement is closed by the
		// caller.
		db.openTransaction();
		try {
			int count = stmt.executeUpdate();
			logger.finest("insert " + count + " rows");
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	/**
	 * Запуск экспорта в КС или БСС в зависимости от настройки TYPE_BUDGET.
	 * @throws Exception
	 */
	private void exportToFinance() throws Exception {
		String budgetType = ModelSetting.getValue("TYPE_BUDGET");
		logger.finest("TYPE_BUDGET='" + budgetType + "'");
		// The match is case-sensitive. Any other value, including an unset one, runs no export and
		// only logs the value.
		if ("KS".equals(budgetType)) {
			logger.finest("launching KS export");
			KSExchange exchange = new KSExchange(new ConfigProp("budget/ks/ksexchange.properties"));
			exchange.doExport();
		} else if ("BSS".equals(budgetType)) {
			logger.finest("launching BSS export");
			BSSExchange exchange = new BSSExchange(new ConfigProp("budget/bss/bssexchange.properties"));
			exchange.doExportOnly();
		}
	}
}
