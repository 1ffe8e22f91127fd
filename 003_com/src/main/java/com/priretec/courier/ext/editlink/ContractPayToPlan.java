/*
 * Spreads actual contract payments over the procedure plan of the open document. The payment
 * stages are loaded first, then CONTRACTSUM in PP_PAYMENT is zeroed. Each record is then either
 * added to a matching PP_PAYMENT row or appended under the PP_PROC row with its procedure number.
 * Last, every procedure's subtotal is written back to PP_PROC. The steps share only the Document
 * built from the DocContent, and the order matters: sums start from zero, and totals see the final
 * payment rows.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Роспись фактических платежей контрактов в плане процедур.
 *  
 *
 */
public class ContractPayToPlan extends AbstractEditProc {
	
	/**
	 * Selects payment stages with T_PS_Budget = 0 that belong to a document in a folder of system
	 * type Archive or Sended. Each must also have a PROCNUMBERSYSTEM that occurs in a PP_PROC row
	 * of the document bound to the single parameter. The ResultSet reader takes the columns by
	 * position, so their order matters.
	 */
	private static final String query = "" +
		"select \n" +
		"   T.PROCNUMBERSYSTEM, \n" +
		"   T.T_PS_YEAR,\n" +
		"   T.T_PS_LS,\n" +
		"   T.T_PS_BillCharge,\n" +
		"   T.T_PS_RazdelCode,\n" +
		"   T.T_PS_TargetCode,\n" +
		"   T.T_PS_EconomicCode,\n" +
		"   T.T_PS_KodRas,\n" +
		"   T.T_PS_Fond,\n" +
		"   T.T_PS_RawCodeZak, \n" +
		"   T.T_PS_SumPay\n" +
		"from Table_PaymentStage T\n" +
		"where \n" +
		"   T.CoName='PaymentStage' and\n" +
		"   T.T_PS_Budget = 0\n" +
		"   and exists (select 1 from Doc, Folder, FolderType where\n" +
		"      T.Doc = Doc.ID and\n" +
		"      Doc.Folder = Folder.ID and\n" +
		"      Folder.Type = FolderType.ID and\n" +
		"      FolderType.SystemName in ('Archive','Sended')) \n" +
		"   and exists (select 1 from TABLE_PP_PROC P where\n" +
		"      P.CoName = 'PP_PROC' and \n" +
		"      P.Doc = ? and\n" +
		"      P.PROCNUMBERSYSTEM = T.PROCNUMBERSYSTEM)";
	
	
	private static final String TABLE_PAY = "PP_PAYMENT";
	private static final String TABLE_PROC = "PP_PROC";
	private static final String FIELD_SUM = "CONTRACTSUM";
	private static final String FIELD_PROC = "PROCNUMBERSYSTEM";
	
	
	
	public ContractPayToPlan() {
		super("Расписать фактические платежи контрактов в плане процедур");
		
	}

	
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		
		int docId = dc.getOwnedDoc().getDBID();
		// A DB id of 0 leaves nothing to bind into the query, so the action does nothing.
		if (docId == 0) {
			return;
		}
		try {
			List<Map<String, String>> listData = loadContractData(docId);
			Document document = createDocument(dc);
			Table table = document.getTable(TABLE_PAY);
			// Zeroing sums before filling keeps a repeated run from adding the same payments on
			// top of the previous result.
			clear(table);
			fill(document, table, listData);
			// Runs after fill so each procedure total includes the rows just added or increased.
			calcTableProc(document);
		} catch(Exception e) {
			Msg.logStackTrace(e);
			MsgBox.showErrorMessage("Ошибка росписи фактических платежей контрактов в плане процедур",e);
			
		}
	}


	/**
	 * Расчитать итого по закупкам контрактам платежам.
	 * @param document
	 */
	private void calcTableProc(Document document) {
		Table proc = document.getTable(TABLE_PROC);
		Table pay = document.getTable(TABLE_PAY);
		for(int i=0; i<proc.getCountRows(); i++) {
			// Sums CONTRACTSUM over the PP_PAYMENT rows nested under procedure row i and stores
			// the result in that row.
			Table subPay = pay.getSubTable(proc, i);
			TableColumn column = subPay.getColumn(FIELD_SUM);
			int size = subPay.getCountRows();
			// A procedure with no payment rows keeps whatever total it already had; it is not
			// reset to zero.
			if (size > 0) {
				BigDecimal sum = subPay.getTools().sum(column, 0, size-1);
				// A failure writing one total is ignored, so the remaining procedures are still
				// processed.
				try {
					proc.getCell(FIELD_SUM, i).setNumValue(sum);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	
	/**
	 * Загрузить данные реестра контрактов.
	 * @param docId
	 * @return
	 * @throws SQLException
	 */
	private List<Map<String, String>> loadContractData(int docId) throws SQLException {
		List<Map<String, String>> result = new ArrayList<>();
		DBMS db = Session.getCoreManager().getDBMS();
		// The lock is released in the outer finally and the result set and statement are closed in
		// the inner ones, even when the query throws.
		db.lockConnection();
		try {
			PreparedStatement stmt =
					DBMS.getSystemDBMS().prepareStatement(query);
			try {
				stmt.setInt(1, docId);
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						Map<String, String> data = loadContractData(rs);
						// Rows with a null payment sum are dropped, so every returned map carries
						// a CONTRACTSUM value.
						if (data.get(FIELD_SUM)!=null) {
							result.add(data);
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return result;
	}
	
	
	/**
	 * Утилита для загрузки данных реестра контрактов из строки выборки.
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private Map<String,String> loadContractData(ResultSet rs) throws SQLException {
		Map<String,String> map = new HashMap<>();
		// Columns are read by position through the pre-incremented i, so the put order must follow
		// the select list: PROCNUMBERSYSTEM gets column 1 and CONTRACTSUM column 11. The keys are
		// PP_PAYMENT column names.
		int i=0;
		map.put("PROCNUMBERSYSTEM", rs.getString(++i));
		map.put("BUDGETYEAR", rs.getString(++i));
		map.put("LS", rs.getString(++i));
		map.put("BILLCHARGE", rs.getString(++i));
		map.put("RAZDELCODE", rs.getString(++i));
		map.put("TARGETCODE", rs.getString(++i));
		map.put("ECONOMCODE", rs.getString(++i));
		map.put("KODRAS", rs.getString(++i));
		map.put("FOND", rs.getString(++i));
		map.put("RAWCODEZAK", rs.getString(++i));
		map.put("CONTRACTSUM", rs.getString(++i));
		return map;
	}
	
	
	/**
	 * Создать документ.
	 * @param dc
	 * @return
	 */
	private Document createDocument(DocContent dc) {
		return new ManagerFactory().makeDocument(dc);
	}
	
	
	/**
	 * Сделать фильтр НЕ учитывая сумму контракта
	 * @param data
	 * @return
	 */
	private Map<String, String> makeFilter(Map<String, String> data) {
		// Copies the map so the caller's record keeps its sum; the other keys become an equality
		// filter.
		Map<String, String> filter = new HashMap<>(data);
		filter.remove(FIELD_SUM);
		return filter;
	}
	
	
	/**
	 * Поиск строк в таблице, где все поля, кроме суммы, совпадают с map.
	 * @param table
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	private int[] searchLine(Table table, Map<String, String> data) throws Exception {
		Map<String, String> filter = makeFilter(data);
		// Searches the whole PP_PAYMENT table rather than one procedure's subtable; the procedure
		// number is part of the filter.
		return table.getTools().filterRows(filter);
	}
	
	
	/**
	 * Обнулить сумму контрактов в таблице.
	 * @param table
	 * @throws Exception 
	 */
	private void clear(Table table) throws Exception {
		table.getColumn(FIELD_SUM).getRange().setIntValue(0);
	}
	
	
	/**
	 * Заполнить таблицу table данными из listData
	 * @param document
	 * @param table
	 * @param listData
	 * @throws Exception 
	 */
	private void fill(Document document, Table table, List<Map<String, String>> listData) throws Exception {
		// Example: two records with equal keys and sums 100 and 50, and no matching row. The first
		// appends a row holding 100; the second finds it and raises it to 150.
		for(Map<String, String> data : listData) {
			int[] rows = searchLine(table, data);
			if (rows.length == 0) {
				addRow(document, data);
			} else {
				// When several rows match, only the first receives the sum.
				addSum(table.getRow(rows[0]), data);
			}
		}
	}
	
	  
	/**
	 * Добавить строку в таблицу.
	 * @param document
	 * @param data
	 * @throws Exception 
	 */
	private void addRow(Document document, Map<String, String> data) throws Exception {
		int row = findRowIndexByProc(document, data);
		// A record whose procedure number has no PP_PROC row is dropped without notice.
		if (row<0) {
			return;
		}
		Table tableProc = document.getTable(TABLE_PROC);
		Table tablePay = document.getTable(TABLE_PAY);
		Table subPay = tablePay.getSubTable(tableProc, row);
		// Appends at the end of the procedure's payment subtable and copies the record's fields,
		// sum included, into the new row.
		int index = subPay.getCountRows();
		subPay.addRow(index);
		ToolsOAPI.copyFields(subPay.getRow(index), data);
	}
	
	
	/**
	 * Добавить контракт сумма в строку таблицы планов.
	 * @param row
	 * @param data
	 * @throws Exception 
	 */
	private void addSum(TableRow row, Map<String, String> data) throws Exception {
		String val = data.get(FIELD_SUM);
		BigDecimal addSum = toNumber(val);
		// A missing, blank or non-numeric sum leaves the cell unchanged.
		if (addSum != null) {
			BigDecimal oldSum =
					row.getCell(FIELD_SUM).getNumValue(0.0);
			row.getCell(FIELD_SUM).setNumValue(oldSum.add(addSum));
		}
	}
	
	
	/**
	 * Строковое значение декодировать как BigDecimal.
	 * @param text
	 * @return
	 */
	private BigDecimal toNumber(String text) {
		// Returns null instead of throwing for null, blank or malformed text; surrounding spaces
		// are ignored, so " 12.50 " gives 12.50.
		if (text == null) {
			return null;
		}
		if (text.trim().length() == 0) {
			return null;
		}
		try {
			return new BigDecimal(text.trim());
		} catch(Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Найти строку процедуры по номеру процедуры.
	 * @param document
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	private int findRowIndexByProc(Document document, Map<String, String> data) throws Exception {
		Table tableProc = document.getTable(TABLE_PROC);
		Map<String, String> filter = new HashMap<>(1,1f);
		filter.put(FIELD_PROC, data.get(FIELD_PROC));
		int[] rows = tableProc.getTools().filterRows(filter);
		// Index of the first PP_PROC row whose PROCNUMBERSYSTEM equals the record's, or -1 when
		// none does.
		return rows.length>0? rows[0] : -1;
	}
	

}
