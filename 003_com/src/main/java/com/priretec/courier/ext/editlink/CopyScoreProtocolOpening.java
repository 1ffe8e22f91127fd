/*
 * Copies scoring criteria from the PURCHASECARD document linked to a protocol into the protocol's
 * score subtables, lot by lot. invoke checks that the target score table exists, builds a Document
 * and asks ToolsScript for a map of table rows. fillTable then finds the linked document. For each
 * listed protocol lot row, it copies the SCORE subtable of every source lot with the same lot
 * number. The three protected getters name the target tables and link type, which a subclass
 * overrides to reuse the whole flow on other tables.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Перенос балньной оценки для каждого заявленного лота участником конкурса из первичного документа.
 * 
 *
 */
public class CopyScoreProtocolOpening extends AbstractEditProc {

	/**
	 * Cached list of criteria column names, built on first use by getScopeColumns.
	 */
	private Collection<String> scopeColumns;
	
	public CopyScoreProtocolOpening() {
		super("Перенос бальной оценки для каждого заявленного лота участником конкурса из первичного документа");
	}

    @Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		// Checked on the raw content before any Document is built, so a protocol without the score
		// table is left alone.
		if (!isHaveTableByName(dc, getTargetNameTableScore())) {
			return;
		}
		ManagerFactory factory = new ManagerFactory();
		Document protocol = factory.makeDocument(dc);
		factory.setActionAccess(acc);
		
		// Built before fillTable runs; only the protocol lot rows listed under the lot table's
		// name are processed.
		Map<String, int[]> mapTableRows = createMapTableRows(factory, acc);
		try {
			fillTable(protocol, mapTableRows);
		} catch (Exception e) {
			Exception error = e;
			// When ToolsScript finds a check failure for the error, that failure is shown in place
			// of the original and is not logged; other errors are logged with their stack trace.
			Exception errorCheck = new ToolsScript().findCheckFailed(error);
			if (errorCheck!=null) {
				error = errorCheck;
			} else {
				Msg.logStackTrace(error);
			}
			MsgBox.showErrorMessage("Ошибка", error);
		}
	}
	
	
	/**
	 * Создать карту строк таблиц.
	 * @param factory
	 * @param acc
	 * @return
	 */
	private Map<String, int[]> createMapTableRows(ManagerFactory factory, IEditActionAccess acc) {
		ToolsScript tools = new ToolsScript();
		tools.setActionAccess(acc);
		return tools.createMapTableRows();
	}


	/**
	 * Заполнение таблицы рейтинга оценок.
	 * @param protocol
	 * @throws Exception 
	 */
	private void fillTable(Document protocol, Map<String, int[]> mapTableRows) throws Exception {
		String tableScoreName = "SCORE";
		Document source = ToolsOAPI.getLinkDocument(protocol, getLinkType(), "PURCHASECARD");
		String tableLotName = "PurchaseCard";
		String columnName = "T_NumberLot";
		// Nothing is copied when no linked PURCHASECARD document exists or it lacks a SCORE table.
		if (source != null && isHaveTableByName(source, tableScoreName)) {
			fillTable(
				source.table(tableLotName), 
				source.table(tableScoreName),
				protocol.table(getTargetNameTableLot()), 
				protocol.table(getTargetNameTableScore()),
				mapTableRows,
				columnName);
		}
	}

	protected String getTargetNameTableLot() {
		return "OPENING_LOT";
	}
	
	protected String getTargetNameTableScore() {
		return "OPENING_SCORE";
	}

	protected String getLinkType() {
		return "PR_OPENING";
	}

	/**
	 * Заполнение таблиц.
	 * @param sourceTableLot
	 * @param sourceTableScore
	 * @param protocolTableLot
	 * @param protocolTableScore
	 * @param mapTableRows
	 * @param columnName
	 * @throws Exception
	 */
	private void fillTable(Table sourceTableLot, Table sourceTableScore, Table protocolTableLot, Table protocolTableScore, Map<String, int[]> mapTableRows, String columnName) throws Exception {
		int[] rows = mapTableRows.get(protocolTableLot.getName());
		// A missing or empty row list means there are no lot rows to process.
		if (rows == null || rows.length == 0) {
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			int indexProtocolLot = rows[i];
			// Lot numbers are compared as ints, with 0 for empty cells, so an empty protocol
			// number matches an empty source one. Each matching source lot triggers its own copy
			// into the same target subtable.
			int numberLot = protocolTableLot.cell("NUMBERLOT", indexProtocolLot).getIntValue(0); 
			for (int indexSourceLot = 0; indexSourceLot < sourceTableLot.getCountRows(); indexSourceLot++) {
				int value = sourceTableLot.cell(columnName, indexSourceLot).getIntValue(0);
				if (numberLot == value) {		
					fillTable(
						sourceTableScore.getSubTable(sourceTableLot, indexSourceLot),
						protocolTableScore.getSubTable(protocolTableLot, indexProtocolLot));
				}
			}
		}
	}
	
	/**
	 * Заполнение таблицы рейтинга оценок в протоколе из таблицы рейтинга оценок первичного документа
	 * @param sourceTableScore таблица рейтинга участников
	 * @param protocolTableScore целевая таблица рейтинга в протоколе
	 * @throws Exception
	 */
	private void fillTable(Table sourceTableScore, Table protocolTableScore) throws Exception {
		Collection<String> scopeColumns = getScopeColumns();
		// Only criteria columns that the source score table actually has are passed to the copy.
		scopeColumns = ToolsOAPI.getIntersection(sourceTableScore.getColumns(), scopeColumns);
		ToolsOAPI.copyTable(
			protocolTableScore, 
			sourceTableScore, 
			scopeColumns);		
	}
	
	private Collection<String> getScopeColumns() {
		if (scopeColumns == null) {
			scopeColumns = new ArrayList<String>();
			scopeColumns.add("MAINNUMBER");
			scopeColumns.add("SUBNUMBER");
			scopeColumns.add("CRNAME");
			scopeColumns.add("CRMEASURE");
			scopeColumns.add("CRMINVALUE");
			scopeColumns.add("CRMAXVALUE");
			scopeColumns.add("CRWEIGHT");
			scopeColumns.add("SCOREMETHOD");
			scopeColumns.add("BORDERVALUE");
			scopeColumns.add("BESTVALUE");
			scopeColumns.add("CRNUMBER");
			scopeColumns.add("BESTOFFER");
		}
		return scopeColumns;
	}

	/**
	 * Есть ли у документа такая табилцы.
	 * @param dc
	 * @param tableName
	 * @return
	 */
	private boolean isHaveTableByName(DocContent dc, String tableName) {
		// Overload for DocContent, used before a Document exists.
		return dc.getTables().have(tableName);
	}

	/**
	 * Есть ли у документа такая табилцы.
	 * @param document
	 * @param tableName
	 * @return
	 */
	private boolean isHaveTableByName(Document document, String tableName) {
		// Overload for a Document, checking its content's table names.
		return document.getContent().getTables().getNames().contains(tableName);
	}
}
