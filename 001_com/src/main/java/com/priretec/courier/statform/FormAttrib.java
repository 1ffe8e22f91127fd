package com.priretec.courier.statform;

import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Параметры типовых отчётных форм:
 * наименование и тип отчёта формы, тип периода
 */
public class FormAttrib
{
	/**
	 * Keyed by the form code padded to seven digits; each value holds the name and the report
	 * type, in that order.
	 */
	private static HashMap<String, String[]> forms;
	private static HashMap<String, String> type_period;
	private static FormAttrib formAttrib;

	public static FormAttrib getInstance() throws Exception
	{
		// Built on first call; later calls return the same instance and do not reread the tables.
		if(formAttrib != null) return formAttrib;
		formAttrib = new FormAttrib();
		return formAttrib;
	}

	public FormAttrib() throws Exception
	{
		// These maps are static, so every construction replaces them and reloads both tables.
		forms = new HashMap<>();
		type_period = new HashMap<>();
		init();
		init_period();
	}

	/**
	 * Заполнение коллекции типов периодов по их кодам
	 * @throws Exception
	 */
	private void init_period() throws Exception {
		String select = "SELECT * FROM qref_Stat_Report_Period";

		final DBMS db = DBMS.getSystemDBMS();
		try {
			db.lockConnection();
			try {
				final PreparedStatement stmt1 = db.prepareStatement(select);
				try {
					final ResultSet rs = stmt1.executeQuery();
					try {
						while (rs.next()) {
							// Period codes are padded to three digits, for example "11" becomes
							// "011", to match the padding in getPeriodType. If a code repeats, the
							// last row wins.
							type_period.put(StringTools.padLeft(rs.getString("CODE"), 3, '0'), rs.getString("PERIOD"));
						}
					}
					finally {
						rs.close();
					}
				}
				finally {
					stmt1.close();
				}
			}
			finally {
				// The connection is released even if the query or reading fails.
				db.releaseConnection();
			}
		}
		catch (Exception e) {
			Msg.logStackTrace(e);
			// Any failure is logged and rethrown with one general message, so the constructor
			// fails as well.
			throw new Exception("Ошибка построения списка форм отчетов");
		}

	}
	/**
	 * Заполнение коллекции типовых форм основными параметрами
	 * @throws Exception
	 */
	private void init() throws Exception
	{
		String select = "SELECT * FROM qref_Stat_Report_Forms";

		final DBMS db = DBMS.getSystemDBMS();
		try {
			db.lockConnection();
			try {
				final PreparedStatement stmt1 = db.prepareStatement(select);
				try {
					final ResultSet rs = stmt1.executeQuery();
					try {
						while (rs.next()) {
							// Codes are padded to seven digits, for example "420818" becomes
							// "0420818". The lookups below do not pad, so callers must pass the
							// full seven-digit code.
							forms.put(
									StringTools.padLeft(rs.getString("CODE"), 7, '0'),
									new String[]{rs.getString("NAME"), rs.getString("TYPE")}
							);
						}
					}
					finally {
						rs.close();
					}
				}
				finally {
					stmt1.close();
				}
			}
			finally {
				db.releaseConnection();
			}
		}
		catch (Exception e) {
			Msg.logStackTrace(e);
			throw new Exception("Ошибка построения списка форм отчетов");
		}
	}

	/**
	 * Проверим зарегистрирована ли эта форма
	 * @param code - код формы
	 */
	public boolean isRegistredForms(String code)
	{
		return forms.containsKey(code);
	}

	/**
	 * возвращаем наименование формы по коду
	 * @param code - код формы (например 0420818)
	 */
	public String getFormName(String code)
	{
		// An unknown code yields "Форма-" followed by the code instead of null.
		return forms.containsKey(code) ? forms.get(code)[0] : "Форма-" + code;
	}

	/**
	 * возвращаем тип отчёта формы по коду
	 * @param code - код формы (например 0420818)
	 */
	public String getFormType(String code)
	{
		// A null or empty type in the table falls back to "статистический", just as an unknown
		// code does.
		return (forms.containsKey(code) && forms.get(code)[1] !=null && forms.get(code)[1].length() != 0) ? forms.get(code)[1] : "статистический";
	}

	/**
	 * возвращаем тип периода по его коду
	 * @param period - код периода (например 011)
	 */
	public String getPeriodType(String period) {
		// Unlike the form lookups, this one pads the code itself. An unknown period defaults to
		// "год".
		String idp = StringTools.padLeft(period, 3, '0');
		return type_period.containsKey(idp) ? type_period.get(idp) : "год";
	}
}
