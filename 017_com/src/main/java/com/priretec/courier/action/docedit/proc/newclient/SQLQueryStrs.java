/*
 * Holds SQL text templates, grouped by table family into nested classes, plus helpers that read
 * the largest ID or NUM from a Swing table or from the database. Callers fill in each template's
 * %NAME% tokens with StringTools.replace before running it. The KeysUtils methods fill a template,
 * set it through the static KSelectDataPointImp.setStSelectQuery, and only then build a
 * KSelectDataPointImp over the system DBMS. Because the query reaches the data point only through
 * that static setter, the set-then-construct order must be kept. Each method reads cell [0][0] of
 * getMatrixOfRowsResault and falls back to 0.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.CourierKDataDrvPointImp;
import com.priretec.courier.util.newclient.KSelectDataPointImp;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

import ru.priretec.clf.Log;

/**
 * ??????? ????? <tt>SQLQueryStrs</tt> ?????????
 * 
 * 
 * ????? "?????????? Name" <br>
 * ?????????? ???????: <ul> <li> </li> </ul>
 * <p>
 * <b> ???????: <ul> <li> </li> </ul> <p>
 * 
 * ???????????
 * 
 */
public class SQLQueryStrs {

	// Log
	private final static Log logger = Log.getLogger(SQLQueryStrs.class
			.getName());

	public final static String STR_CLASS_ID = "@author <dev@mail.example>\n $Revision: 1.2 $ Date: 19.12.2004:22:25:51";

	/**
	 * 
	 * ???????? "?????????? Name" <br>
	 * ?????????? ???????: <ul> <li> </li> </ul>
	 * <p>
	 * 
	 */
	public static class Feature {

		/**
		 * Reads the typePhone column for one organisation; %SYSTEMNAME_VAL% must be replaced
		 * first.
		 */
		public static final String stCheckFeature = "SELECT [typePhone] FROM [qref_org_attrib] Where [SYSTEMNAME]='%SYSTEMNAME_VAL%';"; ////// ?????????? CHECK

	}

	/**
	 * Templates for a PIN table whose name is the %Qref_Org_Pin% token. Some templates also take
	 * the column names as tokens (%SYSTEMNAME%, %PIN%), while stCheckVal and stDelVal use fixed
	 * column names.
	 */
	public static class Pin {

		public static final String stCheckVal = "SELECT [ID] FROM [%Qref_Org_Pin%] " + "WHERE [PIN] = '%PIN_VAL%' ;"; ////// ?????????? CHECK

		/**
		 * Removes every PIN row of one SYSTEMNAME, not a single PIN.
		 */
		public static final String stDelVal = " DELETE FROM [%Qref_Org_Pin%] " + "WHERE ( [SYSTEMNAME] =  '%SYSTEMNAME_VAL%' );"; ////// ?????????? DEL

		/** SQL ??? ?????????? ???? DELETE FROM  */
		public static final String updateCounter = " UPDATE Counters " + "SET [LastID] = (SELECT MAX(ID) FROM [%Qref_Org_Pin%]) " + "WHERE Name = '%Qref_Org_Pin%'; "; 
		/**
		 * Unlike updateCounter above, which copies MAX(ID) of the PIN table into the Counters row
		 * named after that table, this resets LastID to 0. The insert template below then takes
		 * LastID+1 from that same Counters row as the new ID.
		 */
		public static final String updateCounter2 = " UPDATE Counters    " + "SET [LastID] = '0'   " + "WHERE Name = '%Qref_Org_Pin%'; "; ////// SQL
																																											   // ??????????????
																																											   // ????????????
																																											   // ???????????(???????
																																											   // ???????????????????????)

		public static final String insertStr = "INSERT INTO %Qref_Org_Pin% " + "([ID],[%SYSTEMNAME%],[%PIN%]) " + "SELECT  " + "[LastID]+1, '%SYSTEMNAME_VAL%','%PIN_VAL%' " + "FROM Counters " + "Where [Name]='%Qref_Org_Pin%';"; ////// SQL
																																																																																// ??????????????
														
		
		/** ???????????? NUM(PIN) ?? ???????? ????? ???? SYSTEMNAME  */ 
		public static final String selectStrSystemName = "SELECT [ID] " + "FROM [%Qref_Org_Pin%] " + "WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' ;"; 
		
		/** ???????? ???????????? NUM(PIN) ?? Counter ?? Qref ?????? del   */ 
		public static final String selectStrSystemName_COUNTER = "SELECT [LastID] " + "FROM [Counters] " + "WHERE [Name] = '%Qref_Org_Pin%' ;"; 
		
		

		/**
		 * Both the SYSTEMNAME and the PIN must match. In the WHERE clause the %PIN% column token
		 * is not bracketed, unlike in the column list.
		 */
		public static final String selectStr = "SELECT [ID],[%SYSTEMNAME%],[%PIN%] " + "FROM [%Qref_Org_Pin%] " + " WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' AND %PIN% = '%PIN_VAL%' ;";

		/**
		 * Overwrites the PIN on every row of the given SYSTEMNAME.
		 */
		public static final String updateStr = "UPDATE [%Qref_Org_Pin%] " + " SET " + " [%PIN%] = '%PIN_VAL%' " + "WHERE " + " ([%SYSTEMNAME%] = '%SYSTEMNAME_VAL%');";

		/**
		 * Returns only the PIN column for one SYSTEMNAME.
		 */
		public static final String selectPINStr = "SELECT [%PIN%] " + "FROM [%Qref_Org_Pin%] " + " WHERE [%SYSTEMNAME%] = '%SYSTEMNAME_VAL%' ;"; ////// ?????????? PIN

	}

	/**
	 * Templates for a session-key table named by %Qref_Org_Session_Key%, its ID counter in
	 * Counters, and a companion table named by %Qref_Org_Session_Key_NEXTVAL% that keeps one
	 * MAXNUM per SYSTEMNAME.
	 */
	public static class Keys {

		/** SQL ??? ?????????? ??????????? ?????? ? ????? ?????????? ??????  */

		public static final String strMaxID = "SELECT MAX([ID]) FROM [%Qref_Org_Session_Key%];";

		/**
		 * Its token is %SYSTEMNAME%, not %SYSTEMNAME_VAL%; getCurrentSQLNUM replaces that exact
		 * token.
		 */
		public static final String strMaxNum = "SELECT MAX([NUM]) FROM [%Qref_Org_Session_Key%] WHERE [SYSTEMNAME]='%SYSTEMNAME%';";

		/**
		 * Leaves DATE_USE_KEY out of the column list, so that column gets whatever the table
		 * supplies. The next template sets it explicitly.
		 */
		public static final String stInsertNullData = "INSERT INTO %Qref_Org_Session_Key% " + "(ID, SYSTEMNAME, NUM, [KEY]) VALUES  " + "('%ID_VAL%','%SYSTEMNAME_VAL%','%NUM_VAL%','%KEY_VAL%')";

		public static final String stInsertNotNullData = "INSERT INTO %Qref_Org_Session_Key% " + "(ID, SYSTEMNAME, NUM, [KEY],[DATE_USE_KEY]) VALUES  " + "('%ID_VAL%','%SYSTEMNAME_VAL%','%NUM_VAL%','%KEY_VAL%','%DATE_USE_KEY%')";

		/**
		 * Deletes only the keys of this SYSTEMNAME whose DATE_USE_KEY is greater than 0; stDelAll
		 * below deletes all of them.
		 */
		public static final String stDel = "DELETE FROM [%Qref_Org_Session_Key%] " + " WHERE ( [SYSTEMNAME] = '%SYSTEMNAME_VAL%' AND [DATE_USE_KEY] > 0);";

		public static final String stDelAll = "DELETE FROM [%Qref_Org_Session_Key%] " + " WHERE ( [SYSTEMNAME] = '%SYSTEMNAME_VAL%');";

		/**
		 * Uses the %SYSTEMNAME% and %KEY% tokens rather than the *_VAL forms.
		 */
		public static final String stCheckVal = "SELECT [ID] " + "FROM [%Qref_Org_Session_Key%] " + "WHERE [SYSTEMNAME] = '%SYSTEMNAME%' AND [KEY] = '%KEY%';";

		/**
		 * Reads every column of all keys for one SYSTEMNAME.
		 */
		public static final String _selectStr = "SELECT [ID], [SYSTEMNAME], [NUM], [KEY], [DATE_USE_KEY] " + "FROM " + " [%Qref_Org_Session_Key%] " + "WHERE [SYSTEMNAME]='%SYSTEMNAME_VAL%';";

		/** SQL ??? ???????? ? SYSTEMNAME */
		public static final String _CheckSelect_NEXTVAL = "SELECT [ID] " + "FROM [%Qref_Org_Session_Key_NEXTVAL%] " + "WHERE [SYSTEMNAME] = '%SYSTEMNAME_VAL%';";

		/**
		 * SQL ??? ???????? ????????????? MAX MUM (???? ???????? SYSTEMNAME)
		 */
		public static final String _GetSelect_NEXTVAL_NUM = "SELECT [MAXNUM] " + "FROM [%Qref_Org_Session_Key_NEXTVAL%] " + "WHERE [SYSTEMNAME] = '%SYSTEMNAME_VAL%';";
		/** SQL ??? ???????? ???????????????? LAST (???? ???????? SYSTEMNAME) */
		public static final String _GetSelect_NEXTVAL_ID = "SELECT LastID " + "FROM Counters " + "WHERE (Name = '%Qref_Org_Session_Key%');";

		/**
		 * Writes %MAXID_VAL% into the Counters row that _GetSelect_NEXTVAL_ID reads, which
		 * getSQLNextVal4IDCounter returns.
		 */
		public static final String _UpdateSelect_NEXTVAL_ID = "UPDATE Counters " + "SET " + " [LastID] = '%MAXID_VAL%' " + "WHERE (Name = '%Qref_Org_Session_Key%');";

		/**
		 * Stores a new MAXNUM for an existing SYSTEMNAME row in the NEXTVAL table.
		 */
		public static final String _UpdateSelect_NEXTVAL_NUM = " UPDATE [%Qref_Org_Session_Key_NEXTVAL%] " + " SET " + " [MAXNUM] = '%MAXNUM_VAL%' " + "WHERE " + " ([SYSTEMNAME] = '%SYSTEMNAME_VAL%');";

		/** SQL ??? ??????? */
		public static final String _InsertSelect_NEXTVAL_NUM = " INSERT INTO [%Qref_Org_Session_Key_NEXTVAL%] " + " ([ID], [SYSTEMNAME], [MAXNUM]) " + "SELECT  " + "MAX([ID])+1, '%SYSTEMNAME_VAL%', '%MAXNUM_VAL%' " + "FROM %Qref_Org_Session_Key_NEXTVAL%;";
		/**
		 * The template above computes the new ID as MAX(ID)+1 over the rows already there. This
		 * one writes ID '1' directly and lists no columns, so it relies on the table's column
		 * order being ID, SYSTEMNAME, MAXNUM.
		 */
		public static final String _InsertSelect_NEXTVAL_NUM2 = " INSERT INTO [%Qref_Org_Session_Key_NEXTVAL%] VALUES " + "('1', '%SYSTEMNAME_VAL%', '%MAXNUM_VAL%'); ";

	}

	/**
	 * ????? "?????????? Name" <br>
	 * ?????????? ???????: <ul> <li> </li> </ul>
	 * <p>
	 * 
	 */
	public static class TableUtils {

		/**
		 * Parses column 0 of every row as an int and returns the largest value, or 0 when the
		 * table has no rows. For example, IDs "3", "7", "5" give 7.
		 */
		public static int iGetMAXCurrentTableID(JTable jTable) {
			logger.fine(">>> [start] KeyGenerationFieldValue.iGetCurrentVal: ");

			/**
			 * ????????????? ????????? ?????????
			 */
			int iReturnVal = 0;
			int iTablemMaxVAL = 0;

			/**
			 * ????????????? ??????? ??????????
			 */
			DocTableModel docTableModel = (DocTableModel) jTable.getModel();
			int rowsSize = jTable.getRowCount();
			logger.fine(new StringBuilder().append("rowsSize = '").append(rowsSize).append('\'').toString());

			/**
			 * ?????????? ???????? ???? ???????? ? ?????? ????? INTEGER
			 */
			List arrTableVal = new ArrayList();
			for (int i = 0; i < rowsSize; i++) {
				Object[] row = com.priretec.courier.util.TableUtils.getRow(docTableModel, i);
				// The cell is turned into text before parsing, so a null or non-numeric cell
				// throws NumberFormatException, which this method does not catch.
				arrTableVal.add(new Integer(new StringBuilder().append(row[0]).toString())); // ?????????????
																								// ??????
																								// ????????
																								// ????
			}
			Iterator iterator = arrTableVal.iterator();
			while (iterator.hasNext()) {
				Integer integer = (Integer) iterator.next();
			}

			/* ??????????? ??????? ?????? ??????? ?? ???????? (?????????? ???????? ? ??????)*/
			if (rowsSize != 0) {
				// The rowsSize guard is needed because Collections.max throws
				// NoSuchElementException on an empty list. If every value is negative, the
				// negative maximum is returned rather than 0.
				iTablemMaxVAL = ((Integer) Collections.max(arrTableVal)).intValue();
			}

			arrTableVal.clear();
			arrTableVal = null;

			iReturnVal = iTablemMaxVAL;

			logger.fine(">>>  KeyGenerationFieldValue.iGetCurrentVal [end]");
			return iReturnVal;
		}

		/** ???????? ???????????? NUM=MAX(NUM) For SYSTEMNAME From mImapDocEditForm.jTableDocViewPanel  */
		public static int iGetMAXCurrentTableNum(JTable jTable) {
			// Same scan as iGetMAXCurrentTableID but over column 2. For example, NUM cells "1",
			// "4" give 4; an empty table gives 0.
			logger.fine(">>> [start] KeyGenerationFieldValue.iGetCurrentVal: ");

			/**
			 * ????????????? ????????? ?????????
			 */
			int iReturnVal = 0;
			int iTablemMaxVAL = 0;

			/**
			 * ????????????? ??????? ??????????
			 */
			DocTableModel docTableModel = (DocTableModel) jTable.getModel();
			int rowsSize = jTable.getRowCount();

			/**
			 * ?????????? ???????? ???? ???????? ? ?????? ????? INTEGER
			 */
			List arrTableVal = new ArrayList();
			for (int i = 0; i < rowsSize; i++) {
				Object[] row = com.priretec.courier.util.TableUtils.getRow(docTableModel, i);
				// Column index 2 is assumed to hold NUM; a non-integer cell throws
				// NumberFormatException.
				arrTableVal.add(new Integer(new StringBuilder().append(row[2]).toString()));
			}

			/* ??????????? ??????? ?????? ??????? ?? ???????? (?????????? ???????? ? ??????)*/
			if (rowsSize != 0) {
				// Guards Collections.max against an empty list, as above.
				iTablemMaxVAL = ((Integer) Collections.max(arrTableVal)).intValue();
			}

			arrTableVal.clear();
			arrTableVal = null;

			iReturnVal = iTablemMaxVAL;

			logger.fine(">>> KeyGenerationFieldValue.iGetCurrentVal [end] ");
			return iReturnVal;
		}

	}

	/**
	 * ????? "?????????? Name" <br>
	 * ?????????? ???????: <ul> <li> </li> </ul>
	 * <p>
	 * 
	 */
	public static class KeysUtils {

		/**
		 * Doubles each single quote so the value can sit inside a '...' SQL literal; for example
		 * O'Neil becomes O''Neil. A null input is returned as null.
		 */
		private static String toSqlLiteral(String value) {
			return (value == null) ? null : StringTools.replace(value, "'", "''");
		}

		/**
		 * ????????? ??????? ???????? MAX(ID)
		 */
		public static int getCurrentSQLID(String qref) {
			// Runs SELECT MAX(ID) on the given table and returns the value, or 0 when the result
			// has no row or no column, or when the cell is blank.
			int iCurrentSQLID = 0;
			boolean isNVL = false;

			logger.fine(">>> [start] KeyGenerationFieldValue.getCurrentSQLID: ");

			String bufID = StringTools.replace(Keys.strMaxID, "%Qref_Org_Session_Key%", qref);

			logger.fine(new StringBuilder().append("bufID = '").append(bufID).append('\'').toString());

			KSelectDataPointImp data = null;
			// The query is set before the constructor because this static setter is the only way
			// the query text reaches the data point.
			KSelectDataPointImp.setStSelectQuery(bufID);
			data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

			if ((data.getMatrixOfRowsResault() == null) || (data.getMatrixOfRowsResault().length == 0) || (data.getMatrixOfRowsResault()[0].length == 0)) {
				if (!isNVL) {
					isNVL = true;
					// An empty result counts as 0, so callers see an empty table as maximum ID 0.
					iCurrentSQLID = 0; /* ??? ?????? ??? ??? ?????????? ?????? ??????????? ?????*/
					logger.fine(new StringBuilder().append("iCurrentSQLID = '").append(iCurrentSQLID).append('\'').toString());
				}
			} else { /* ???? ???????*/
				// The cell is cast to String and trimmed, and blank text becomes "0". For example,
				// " 12 " gives 12 and "" gives 0.
				String tmp = ((String) data.getMatrixOfRowsResault()[0][0]).trim();
				iCurrentSQLID = Integer.parseInt(("".equals(tmp)) ? "0" : tmp);
				logger.fine(new StringBuilder().append("iCurrentSQLID = '").append(iCurrentSQLID).append('\'').toString());
			}
			return iCurrentSQLID;
		}

		/**
		 * ????????? ??????? ???????? MAX(NUM)
		 */
		public static int getCurrentSQLNUM(String s_SysName, String qref) {
			int iCurrentSQLNUM = 0;
			boolean isNVL = false;

			logger.fine(">>> [start] KeyGenerationFieldValue.getCurrentSQLNUM: ");

			KSelectDataPointImp data = null;
			// The SYSTEMNAME value is quote-escaped before it is placed between quotes; the table
			// name on the next line is inserted as given.
			String bufNum = StringTools.replace(Keys.strMaxNum, "%SYSTEMNAME%", toSqlLiteral(s_SysName));
			bufNum = StringTools.replace(bufNum, "%Qref_Org_Session_Key%", qref);

			logger.fine(new StringBuilder().append("strMaxNum = '").append(bufNum).append('\'').toString());

			KSelectDataPointImp.setStSelectQuery(bufNum);
			data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

			if ((data.getMatrixOfRowsResault() == null) || (data.getMatrixOfRowsResault().length == 0) || (data.getMatrixOfRowsResault()[0].length == 0)) { /*
																																																								 *
																																																								 * ???
																																																								 * ??????
																																																								 * ???
																																																								 * ???
																																																								 * ??????????
																																																								 * ??????
																																																								 * ???????????
																																																								 * ??????
																																																								 */
				if (!isNVL) {
					isNVL = true;
					iCurrentSQLNUM = 0;
					logger.fine(new StringBuilder().append("iCurrentSQLNUM = '").append(iCurrentSQLNUM).append('\'').toString());
				}
			} else {
				// Same parsing as getCurrentSQLID: trim, then blank becomes 0.
				String tmp = ((String) data.getMatrixOfRowsResault()[0][0]).trim();
				iCurrentSQLNUM = Integer.parseInt(("".equals(tmp)) ? "0" : tmp);
				logger.fine(new StringBuilder().append("iCurrentSQLNum = '").append(iCurrentSQLNUM).append('\'').toString());
			}
			return iCurrentSQLNUM;
		}

		/** ??????????????? ??? ???? ID ??? SKey*** */
		public static int getSQLNextVal4IDCounter(String stQrefName) {
			// Returns the LastID stored in Counters for the named table as it is, without adding
			// 1, or 0 when that counter row is missing.
			String _GetSelect_LAST_ID = null; /* SQL ?????*/
			int iRet = 0;
			int _intMaxID = 0;
			KSelectDataPointImp data;

			/* ??????????? ????*/
			_GetSelect_LAST_ID = StringTools.replace(Keys._GetSelect_NEXTVAL_ID, "%Qref_Org_Session_Key%", stQrefName);

			logger.fine(new StringBuilder().append("_GetSelect_NEXTVAL = '").append(_GetSelect_LAST_ID).append('\'').toString());

			data = null;
			KSelectDataPointImp.setStSelectQuery(_GetSelect_LAST_ID);
			data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

			Object[][] arrObjRez = data.getMatrixOfRowsResault();

			if ((arrObjRez != null) && (arrObjRez.length != 0) && (arrObjRez[0].length != 0)) {
				String _tmp = (String) arrObjRez[0][0];
				// An empty string is read as 0. This path does not trim, unlike getCurrentSQLID.
				_intMaxID = Integer.parseInt(("".equals(_tmp)) ? "0" : _tmp);
				iRet = (_intMaxID);

				logger.fine(new StringBuilder().append("_intMaxID = '").append(_intMaxID).append('\'').toString());
			}// end if

			return iRet;
		}

		/** ??????????????? ??? ???? NUN ??? MAX_NUM*** */
		public static int getSQLNextVal4NUM(String stSystemNameVal, String stQrefName) {
			// Returns the MAXNUM recorded in the NEXTVAL table for one SYSTEMNAME, or 0 when there
			// is none. stQrefName must name the NEXTVAL table itself, since it replaces that
			// token.
			String _GetSelect_LAST_NUM = null; /* SQL ?????*/
			int iRet = 0;
			int _intMaxNum = 0;// ??????? ???????
								// ????????????
								// NUM
			KSelectDataPointImp data;// ?????????? ??????????? ??????????? ??????????? SQL ???????
										// ??? ???????? ????????????? ????????????? KEY

			/* ??????????? ????*/
			_GetSelect_LAST_NUM = StringTools.replace(Keys._GetSelect_NEXTVAL_NUM, "%Qref_Org_Session_Key_NEXTVAL%", stQrefName);
			// Escapes quotes in the SYSTEMNAME because it lands inside a quoted literal.
			_GetSelect_LAST_NUM = StringTools.replace(_GetSelect_LAST_NUM, "%SYSTEMNAME_VAL%", toSqlLiteral(stSystemNameVal));

			logger.fine(new StringBuilder().append("_GetSelect_NEXTVAL = '").append(_GetSelect_LAST_NUM).append('\'').toString());

			data = null;
			KSelectDataPointImp.setStSelectQuery(_GetSelect_LAST_NUM);
			data = new KSelectDataPointImp(new CourierKDataDrvPointImp(DBMS.getSystemDBMS()));

			Object[][] arrObjRez = data.getMatrixOfRowsResault();

			// A SYSTEMNAME with no row in the NEXTVAL table yields 0, the same as a stored 0.
			if ((arrObjRez != null) && (arrObjRez.length != 0) && (arrObjRez[0].length != 0)) {
				String _tmp = (String) arrObjRez[0][0];
				_intMaxNum = Integer.parseInt(("".equals(_tmp)) ? "0" : _tmp);
				iRet = (_intMaxNum);

				logger.fine(new StringBuilder().append("_intMaxNum = '").append(_intMaxNum).append('\'').toString());
			}// end if
			return iRet;
		}

	} /** ?????????? CLASS KeysUtils */

} /** ?????????? ???????? CLASS SQLQueryStrs */
