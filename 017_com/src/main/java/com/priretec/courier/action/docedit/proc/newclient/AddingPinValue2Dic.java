/*
 * Keeps one row per document system name in a reference table in step with the document's PIN
 * field. init reads table, column and document field names from the configuration element, and
 * invoke reads the document's feature, PIN and system-name fields. A feature value of "0" deletes
 * the row for that system name. Otherwise a non-empty PIN is stored: by UPDATE if a SELECT finds a
 * row, and otherwise by INSERT followed by a Counters update. Every statement is built by putting
 * names and quote-doubled values into text templates, then run through DicTools or a
 * KSelectDataPointImp over the system DBMS.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.DicTools;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**
 * Add to Qref_Org_Pin PIN value.
 */

public final class AddingPinValue2Dic extends AbstractEditProc {

	/**
	 * Each instance holds its own settings, which its call to init sets.
	 */
	public static final String STR_CLASS_ID = "@author <developer@mail.example> \n"
			+ "$Revision: 1.1 $ Date: 14.12.2004 : 13:05:53";

	private final static Log logger = Log.getLogger(AddingPinValue2Dic.class
			.getName());

	/**
	 * Passed to the superclass constructor and shown again by toString.
	 */
	private static final String STR_NUL_MSG = "Добавление значения в справочник";

	/**
	 * Document field whose value invoke stores as the PIN; the default is CCJE_PIN.
	 */
	public String doc_field_name = "";

	/**
	 * Document field whose value picks the table row; an empty value makes invoke do nothing.
	 */
	public String doc_field_systemname = "";

	/**
	 * Table name put into every statement; it is also the Name of the Counters row used for new
	 * ids.
	 */
	public String qrefName = "";

	/**
	 * Table column that receives the PIN in both the UPDATE and the INSERT.
	 */
	public String qref_field_name = "";

	/**
	 * Table column matched against the document's system name in the SELECT, UPDATE, DELETE and
	 * INSERT.
	 */
	public String qref_field_systemname = "";

	/**
	 * Document field whose trimmed value "0" turns invoke into a delete.
	 */
	public String doc_feature = "";

	/**
	 * cconstructor
	 */

	public AddingPinValue2Dic() {

		super(STR_NUL_MSG);
	}

	/*
	 * @see com.priretec.courier.action.docedit.AbstractEditProc#init(Element)
	 */
	public final void init(final Element elem) {

		// The superclass reads the element first; each setting below then comes from
		// Utils.setDefaultValue with an attribute name and a fallback.
		super.init(elem);

		// name field in the dialog
		doc_field_name = Utils.setDefaultValue(elem, "doc_field_name",
				"CCJE_PIN");

		// systemname of field in the dialog
		doc_field_systemname = Utils.setDefaultValue(elem,
				"doc_field_systemname", "SYSTEMNAME");

		// the quick reference name
		qrefName = Utils.setDefaultValue(elem, "qrefName", "Qref_Org_Pin");

		// field name from qref
		qref_field_name = Utils.setDefaultValue(elem, "qref_field_name", "PIN");

		// field systemname from qref
		qref_field_systemname = Utils.setDefaultValue(elem,
				"qref_field_systemname", "SYSTEMNAME");

		// feature field in the dialog
		doc_feature = Utils.setDefaultValue(elem, "doc_feature", "phoneClient");
	}

	/*
	 * @see com.priretec.courier.action.docedit.IEditProc#invoke(com.priretec.courier.action.docedit.IEditActionAccess,
	 *      com.priretec.courier.doc.DocContent, java.lang.String)
	 */
	public void invoke(final IEditActionAccess iEAA, final DocContent docCon,
			final String value) {

		logger.fine(">>> [begin] AddingPinValue2Dic.invoke =" + this);

		// value of the feature field
		final DocField dfFeature = docCon.getField(doc_feature);
		// Trimmed, so a feature value of " 0 " still selects the delete branch.
		String s_tmp = dfFeature.getValue().trim();

		// value of field PIN
		final DocField df = docCon.getField(doc_field_name);
		String stFieldVal = df.getValue();

		// get SYSTEMNAME field string
		final DocField dfSys = docCon.getField(doc_field_systemname);
		final String stSysFieldVal = dfSys.getValue();
		
		logger.fine("stSysFieldVal = '"+stSysFieldVal+"' stFieldVal = '"+stFieldVal+"'");

		// This check comes before the delete branch, so an empty system name causes neither a
		// delete nor a write.
		if ("".equals(stSysFieldVal)) {

			logger.fine(">>> AddingPinValue2Dic.invoke: Cистемное поле пусто!");
			return;
		}

		// no phone feature - remove the stored PIN
		if ("0".equals(s_tmp)) {

			logger.fine(">>> old newClient AddingPinValue2Dic.invoke [begin]");
			logger.fine("Поле " + doc_feature + " = " + s_tmp);
			// The PIN value plays no part here; the row goes away and invoke returns without
			// writing anything.
			deleteOldPin(stSysFieldVal);
			logger.fine(">>> old newClient AddingPinValue2Dic.invoke [end]");
			return;
		}

		// The exception is thrown and caught right here, so an empty PIN only logs and returns.
		// The PIN is not trimmed, so a PIN made only of blanks passes this check.
		try {

			// if field PIN is empty
			if ("".equals(stFieldVal)) {

				logger.fine(">>> AddingPinValue2Dic.invoke: ПИН пуст!");
				throw new ECheckFailed(
						" Пустое значение у поля ПИН ");
			}
		} catch (ECheckFailed ex) {

			logger.fine(">>> [return] AddingPinValue2Dic.invoke: "
					+ ex.getMessage());
			return;
		}

		logger.fine(">>> AddingPinValue2Dic.invoke: [add]");

		KSelectDataPointImp data = null;
		Object arrSqlAllRows[][] = null;
		int iArrayLen = -1;

		try {

			// Looks for an existing row; only its presence is used, not the ID it returns.
			String strResult = "SELECT [ID] FROM [%Qref_Org_Pin%] WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' ;";

			strResult = StringTools.replace(strResult, "%Qref_Org_Pin%", qrefName);
			strResult = StringTools.replace(strResult, "%SYSTEMNAME%", qref_field_systemname);
			strResult = StringTools.replace(strResult, "%SYSTEMNAME_VAL%", escapeSql(stSysFieldVal));

			logger.fine("strResult = '" + strResult + '\'');
			// The query is handed over through a class-level call, so it has to come before the
			// data point below is created and queried.
			KSelectDataPointImp.setStSelectQuery(strResult);

			// create data
			data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

			// get matrix
			arrSqlAllRows = data.getMatrixOfRowsResault();
			iArrayLen = arrSqlAllRows.length;

			// No rows, or a first row with no columns, means the system name is new, so a row is
			// inserted.
			if (null == arrSqlAllRows || 0 == iArrayLen
					|| arrSqlAllRows[0].length == 0) {

				// если таких полей нет, нужно добавить их
				int iRez = insertSQL(stFieldVal, stSysFieldVal);

				if (0 >= iRez) {

					logger
							.fine(">>> AddingPinValue2Dic.invoke error insertSQL(stFieldVal, stSysFieldVal)="
									+ iRez);
				}

				// This order is needed because the insert takes its id from Counters before this
				// call moves LastID to the table's MAX(ID). Example: with LastID 41 the new row
				// gets ID 42, then LastID becomes 42. The counter update runs even if the insert
				// reported 0 or less; both results are only logged.
				iRez = updateCounter();
				if (0 >= iRez) {

					logger
							.fine(">>> AddingPinValue2Dic.invoke error updateCounter()="
									+ iRez);
				}
			} else {

				// если есть — обновляем PIN
				// обновление справочника
				String strUpdateResult = "UPDATE [%Qref_Org_Pin%]  SET  [%PIN%] = '%PIN_VAL%' WHERE  ([%SYSTEMNAME%] = '%SYSTEMNAME_VAL%');";

				// The table, PIN column, escaped PIN, system-name column and escaped system name
				// are filled in, in that order.
				strUpdateResult = StringTools.replace(strUpdateResult,
						"%Qref_Org_Pin%", qrefName);
				strUpdateResult = StringTools.replace(strUpdateResult, "%PIN%",
						qref_field_name);
				strUpdateResult = StringTools.replace(strUpdateResult,
						"%PIN_VAL%", escapeSql(stFieldVal));

				strUpdateResult = StringTools.replace(strUpdateResult,
						"%SYSTEMNAME%", qref_field_systemname);
				strUpdateResult = StringTools.replace(strUpdateResult,
						"%SYSTEMNAME_VAL%", escapeSql(stSysFieldVal));

				logger.fine("strUpdateResult = '" + strUpdateResult
						+ '\'');

				// A result of 0 or less means no row was changed; invoke then returns early
				// without its end log.
				int iExec = DicTools.execSQL(strUpdateResult);

				if (0 >= iExec) {

					// неудачное обновление

					logger
							.fine(">>> AddingPinValue2Dic.invoke: UPDATE FAILD! \nDicTools.execSQL(strUpdateResult) = "
									+ iExec);
					return;
				}
			}
		} catch (Exception e) {

			// Any exception from building, querying or running a statement is printed to both
			// stderr and stdout and then swallowed. invoke still reaches its end log.
			e.printStackTrace();
			e.printStackTrace(System.out);
		}

		logger.fine(">>> [end] AddingPinValue2Dic.invoke ");
	}

	/**
	 * обновление истории счетчиков
	 */

	private int updateCounter() {

		logger.fine(">>> AddingPinValue2Dic.updateCounter ");
		// Sets the counter for this table to the table's highest ID, so the next insert continues
		// after it.
		String strResult = " UPDATE Counters SET [LastID] = (SELECT MAX(ID) FROM [%Qref_Org_Pin%]) WHERE Name = '%Qref_Org_Pin%'; ";

		strResult = StringTools.replace(strResult, "%Qref_Org_Pin%", qrefName);
		logger.fine("strResult = '" + strResult + '\'');

		int retval = 0;

		// If the first statement reports 0 or less, LastID is set to 0. The method returns the
		// result of whichever statement ran last.
		if (!(0 < (retval = DicTools.execSQL(strResult)))) {

			// иначе сбрасываем счётчик в 0
			retval = DicTools
					.execSQL(StringTools.replace(
									" UPDATE Counters    SET [LastID] = '0'   WHERE Name = '%Qref_Org_Pin%'; ",
									"%Qref_Org_Pin%", qrefName));
		}

		return retval;
	}

	/**
	 * удаляет значения по SYSTEMNAME
	 */

	private int deleteOldPin(final String stSysFieldVal) {

		// This column is qref_field_systemname.
		String strDelClear = " DELETE FROM [%Qref_Org_Pin%] WHERE ( [%SYSTEMNAME%] =  '%SYSTEMNAME_VAL%' );";

		// Every row whose system-name column equals the escaped value is removed, so duplicate
		// rows go as well.
		strDelClear = StringTools
				.replace(strDelClear, "%Qref_Org_Pin%", qrefName);
		strDelClear = StringTools.replace(strDelClear, "%SYSTEMNAME%",
				qref_field_systemname);
		strDelClear = StringTools.replace(strDelClear, "%SYSTEMNAME_VAL%",
				escapeSql(stSysFieldVal));

		logger.fine("Чистим базу от ПИНА:\n  '" + strDelClear + '\'');

		// A result of 0 or less is only logged; invoke ignores this return value.
		final int iExec = DicTools.execSQL(strDelClear);

		if (0 >= iExec) {

			logger
					.fine(">>> AddingPinValue2Dic.invoke: UPDATE FAILD! \nDicTools.execSQL(strDelClear) = "
							+ iExec);
		}

		return iExec;
	}

	/**
	 * Inserts a new PIN row using the next id from Counters.
	 */
	private int insertSQL(final String stFieldVal, final String stSysFieldVal) {

		logger.fine(">>> AddingPinValue2Dic.insertSQL ");

		// The id comes from LastID+1 of the Counters row whose Name equals qrefName. With no such
		// row, the SELECT yields nothing and nothing is inserted.
		final String insertStr = "INSERT INTO %Qref_Org_Pin% ([ID],[%SYSTEMNAME%],[%PIN%]) SELECT  [LastID]+1, '%SYSTEMNAME_VAL%','%PIN_VAL%' FROM Counters Where [Name]='%Qref_Org_Pin%';";

		// The template is logged before any placeholder is replaced; the filled-in statement is
		// logged further down.
		logger
				.fine("insertStr = '"
						+ "INSERT INTO %Qref_Org_Pin% ([ID],[%SYSTEMNAME%],[%PIN%]) SELECT  [LastID]+1, '%SYSTEMNAME_VAL%','%PIN_VAL%' FROM Counters Where [Name]='%Qref_Org_Pin%';'");
		String strResult = StringTools.replace(insertStr, "%Qref_Org_Pin%",
				qrefName);

		strResult = StringTools.replace(strResult, "%SYSTEMNAME%",
				qref_field_systemname);
		strResult = StringTools.replace(strResult, "%PIN%", qref_field_name);

		strResult = StringTools.replace(strResult, "%SYSTEMNAME_VAL%",
				escapeSql(stSysFieldVal));
		// Column names are replaced first, then the escaped system name, then the escaped PIN.
		strResult = StringTools.replace(strResult, "%PIN_VAL%", escapeSql(stFieldVal));

		logger.fine("strResult = '" + strResult + "'");

		return DicTools.execSQL(strResult);
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal.
	 */
	private static String escapeSql(final String value) {

		// Example: O'Neil becomes O''Neil; null is returned as null.
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Lists the configured settings; invoke's begin log prints this text.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append("{");
		sb.append("STR_NUL_MSG='").append(STR_NUL_MSG).append("'");
		sb.append(", doc_field_name='").append(doc_field_name).append("'");
		sb.append(", doc_field_systemname='").append(doc_field_systemname)
				.append("'");
		sb.append(", qrefName='").append(qrefName).append("'");
		sb.append(", qref_field_name='").append(qref_field_name).append("'");
		sb.append(", qref_field_systemname='").append(qref_field_systemname)
				.append("'");
		sb.append(", doc_feature='").append(doc_feature).append("'");
		sb.append('}');
		return sb.toString();
	}
}
