package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.MsgBox;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Расширение для поиска контрактов.
 * 
 * Предварительно удаляет все данные из таблиц: T_tr_regkkon, T_RegKKon.
 * 
 * Входные параметры - поля документа: DateBegin, DateEnd, ID_Query.
 * 
 */
public class SearchRegkKon extends AbstractEditProc {
	/** константа вещественного нуля */
	private static final BigDecimal ZERO_DECIMAL = new BigDecimal(0);
	/** константа целочисленного нуля */
	private static final Integer ZERO_INTEGER = new Integer(0);
		
	/** 
	 * Карта полей, которые переносятся в 1-ую таблицу. 
	 * Ключ: поле в T_tr_regkkon.
	 * Значение: поле в RegKKon/0. 
	 */
	private Map			copyField;
	/** 
	 * Карта полей, которые переносятся во 2-ю таблицу из одной таблицы-источника. 
	 * Ключ: поле в T_RegKKon.
	 * Значение: поле в RegKKon/1. 
	 */
	private Map			copyColumns;
	/** конструктор */
	public SearchRegkKon() {
		super("Поиск карт контракта");
	}
	
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		try {
			// Target tables are emptied before the search, so they stay empty if the search later
			// fails.
			clearTables(dc);
			DocIterator 	it = new Search(dc).getDocIDIterator();

			while(it.hasNext()) {
				DocContent	src = it.next().getContent();
				
				// Each source document adds one row to T_tr_regkkon and one row to T_RegKKon per
				// row of its RegKKon table.
				copyDocumentData(dc, src);
			}
		} catch(Exception exc) {
			// Search construction errors also end up here, for example a bad ID_Query or a missing
			// query row.
			MsgBox.showErrorMessage("Ошибка поиска документов.", exc);
			return;
		} finally {
			// The maps are dropped after every call and built again lazily by their getters.
			clear();
		}		
	}
	
	/**
	 * Освобождает ресурсы
	 */
	private void clear() {
		copyField = null;
		copyColumns = null;
	}
	
	/**
	 * Очищает таблицы.
	 * @param target контент для которого осуществляется расчет
	 */
	private void clearTables(DocContent target) {
		IDocTable			tableInfo = target.getTable("T_tr_regkkon");
		IDocTable			tableData = target.getTable("T_RegKKon");

		while (tableInfo.getRowCount() > 0) {
			// Always removing row 0 until the count is zero empties the table whatever the indexes
			// shift to.
			tableInfo.removeRow(0);
		}
		while (tableData.getRowCount() > 0) {
			tableData.removeRow(0);
		}
	}
	
	/**
	 * Копирует данные в таблицы.
	 * 
	 * @param target		DocContent целевой документ
	 * @param src		DocContent документ источник
	 */
	private void copyDocumentData(DocContent target, DocContent src) throws Exception {
		// вспомогательные параметры
		String				creatorId = "" + src.getOwnedDoc().getDBCreatorID();
		// Both author and owner are copied into every row produced from this source document.
		String				owner = src.getOwnedDoc().getOrgOwned().getSystemName();
		// таблицы и их типы документа
		IDocTable			tableInfo = target.getTable("T_tr_regkkon");
		IDocTable			tableData = target.getTable("T_RegKKon");
		IDocTable			table = src.getTable("RegKKon");
		DocTableInfo		infoTableInfo = target.getType().getTableInfo("T_tr_regkkon");
		DocTableInfo		infoTableData = target.getType().getTableInfo("T_RegKKon");
		DocTableInfo		infoTable = src.getType().getTableInfo("RegKKon");
		DocFieldType		outType, inpType;
		String				inpField, outColumn, inpColumn, value;
		// позиция начала вставки общих данных
		int					row = tableInfo.getRowCount();
		
		// добавить строку
		tableInfo.addRowsTo(row);
		// скопировать данные
		for (Iterator it = getCopyField().entrySet().iterator(); it.hasNext(); ) {
			// Key is the target column in T_tr_regkkon; value is the source field name.
			Map.Entry		entry = (Map.Entry)it.next(); 
			outColumn = (String)entry.getKey();
			inpField = (String)entry.getValue();
			outType = infoTableInfo.getColumn(outColumn);
			// получить значение поля
			value = src.getField(inpField).getValue();
			// поместить значение
			putTableValue(value, tableInfo, outType, row, outColumn);
		}
		// запомнить номер автора
		tableInfo.setValue(creatorId, row, "T_CreatorID_tr_regkkon");
		// запомнить владельца
		tableInfo.setValue(owner, row, "T_Owner_tr_regkkon");

		// позиция для вставки данных из таблицы
		row = tableData.getRowCount();
		// New rows are appended after any rows that earlier source documents of the same call have
		// already added.
		for (int i = 0;  i < table.getRowCount(); i++) {
			// добавить строку
			tableData.addRowsTo(row);
			// установить данные автора и владельца
			tableData.setValue(creatorId, row, "T_CreatorID_t_regkkon");
			tableData.setValue(owner, row, "T_Owner_t_regkkon");
			// скопировать данные
			for (Iterator it = getCopyColumns().entrySet().iterator(); it.hasNext(); ) {
				Map.Entry		entry = (Map.Entry)it.next(); 
				outColumn = (String)entry.getKey();
				inpColumn = (String)entry.getValue();
				outType = infoTableData.getColumn(outColumn);
				inpType = infoTable.getColumn(inpColumn);
				// A null cell becomes "", which putTableValue treats as an empty value.
				Object 				objectValue = table.getValue(i, inpColumn);
				
				//  преобразовать значение в строку
				value = objectValue != null ? inpType.object2String(objectValue) : "";
				// поместить значение
				putTableValue(value, tableData, outType, row, outColumn);
			}
			// row is advanced by hand because addRowsTo is given the insertion index explicitly.
			row++;			
		}
	}
	
	/**
	 * Поместить значение в ячейку таблицы. При этом значение преобразуется в 
	 * объект и выполняются проверки пустых значений.
	 * @param value тектовое зачение поля
	 * @param tableInfo таблица для записи
	 * @param outType тип колонки
	 * @param row индекс строки
	 * @param outColumn имя колонки
	 * @throws Exception
	 */
	private void putTableValue(String value, IDocTable tableInfo, DocFieldType outType, int row, String outColumn) throws Exception {
		// Empty or null values write 0 to Currency and Integer columns. Columns of other types are
		// left as addRowsTo created them.
		if (value != null && value.length() > 0) {
			tableInfo.setValue(outType.string2Object(value), row, outColumn);
		}
		else if (outType.getTypeName().equals("Currency")) {
			// если значение поля-источника не задано, то колонка в таблице устанавливается в ZERO_DECIMAL
			tableInfo.setValue(ZERO_DECIMAL, row, outColumn);
		}
		else if (outType.getTypeName().equals("Integer")) {
			tableInfo.setValue(ZERO_INTEGER, row, outColumn);
		}			
	}

	
	/**
	 * Возвращает карту полей, которые переносятся в первую таблицу.
	 * Ключ: поле в T_tr_regkkon.
	 * Значение: поле в RegKKon/0. 
	 * @return карта полей
	 */
	private Map getCopyField() {
		if (copyField == null) {
			// Hashtable iteration order is unspecified. This is harmless because each target
			// column is written exactly once.
			copyField = new Hashtable();
			
			copyField.put("T_Manager_tr_regkkon", "Manager");
			copyField.put("T_ManagerCode_tr_regkkon", "ManagerCode");
			copyField.put("T_Client_tr_regkkon", "Client");
			copyField.put("T_ClientCode_tr_regkkon", "ClientCode");
			copyField.put("T_Receiver_tr_regkkon", "Receiver");
			copyField.put("T_ReceiverCode_tr_regkkon", "ReceiverCode");
			copyField.put("T_ModePlacing_tr_regkkon", "ModePlacing");
			copyField.put("T_IDModePlacing_tr_regkkon", "IDModePlacing");
			copyField.put("T_TypePact_tr_regkkon", "TypePact");
			copyField.put("T_IDTypePact_tr_regkkon", "IDTypePact");
			copyField.put("T_ReestNumCon_tr_regkkon", "ReestNumCon");
			copyField.put("T_DateConclCon_tr_regkkon", "DateConclCon");
			copyField.put("T_DateInReestr_tr_regkkon", "DateInReestr");
			copyField.put("T_TypeReg_tr_regkkon", "TypeReg");
			copyField.put("T_NumGenCon_tr_regkkon", "NumGenCon");
			copyField.put("T_NumPrimCon_tr_regkkon", "NumPrimCon");
			copyField.put("T_Property_Kind_tr_regkkon", "Property_Kind");
			copyField.put("T_Provider_tr_regkkon", "Provider");
			copyField.put("T_INN_tr_regkkon", "INN");
			copyField.put("T_IDProvider_tr_regkkon", "IDProvider");
			copyField.put("T_State_tr_regkkon", "State");
			copyField.put("T_SubjectCon_tr_regkkon", "SubjectCon");
			copyField.put("T_SpecialCondition_tr_regkkon", "SpecialCondition");
			copyField.put("T_BudjetSum_tr_regkkon", "BudjetSum");
			copyField.put("T_PriceCon_tr_regkkon", "PriceCon");
			copyField.put("T_FinancialLim_tr_regkkon", "FinancialLim");
			copyField.put("T_TotalPriceCon_tr_regkkon", "TotalPriceCon");
			copyField.put("T_DateEnd_tr_regkkon", "DateEnd");
			copyField.put("T_DateEPS_tr_regkkon", "DateEPS");
			copyField.put("T_NumberEPS_tr_regkkon", "NumberEPS");
			copyField.put("T_ADDNumber_tr_regkkon", "ADDNumber");
		}
		return copyField;
	}	
	
	/**
	 * Возвращает карту полей, которые переносятся во вторую таблицу.
	 * Ключ: поле в T_RegKKon.
	 * Значение: поле в RegKKon/1. 
	 * @return карта полей
	 */
	private Map getCopyColumns() {
		if (copyColumns == null) {
			copyColumns = new Hashtable();
			
			copyColumns.put("T_RawNumber_t_regkkon", "T_RawNumber_RegKKon");
			copyColumns.put("T_TargetCode_t_regkkon", "T_TargetCode_RegKKon");
			copyColumns.put("T_EconomicCode_t_regkkon", "T_EconomicCode_RegKKon");		
			copyColumns.put("T_TotalSumma_t_regkkon", "T_TotalSumma_RegKKon");
			copyColumns.put("T_Summa_t_regkkon", "T_Summa_RegKKon");
			copyColumns.put("T_PRID_t_regkkon", "T_PRID_RegKKon");
			copyColumns.put("T_OKDPIDNew_t_regkkon", "T_OKDPIDNew_RegKKon");
			copyColumns.put("T_OKDPNew_t_regkkon", "T_OKDPNew_RegKKon");
			copyColumns.put("T_RazdelCode_t_regkkon", "T_RazdelCode_RegKKon");
			copyColumns.put("T_Year_t_regkkon", "T_Year_RegKKon");

			// These four source columns have no _RegKKon suffix. They are used as written.
			copyColumns.put("T_IncomingSumma_t_regkkon", "T_IncomingSumma");
			copyColumns.put("T_OutcomingSumma_t_regkkon", "T_OutcomingSumma");
			copyColumns.put("T_InOffSum_t_regkkon", "T_InOffSum");
			copyColumns.put("T_OutOffSum_t_regkkon", "T_OutOffSum");
		}
		return copyColumns;
	}	
	
	/**
	 * Поиск карт контракта с параметрами, заданными в документе.
	 */
	class Search extends DefaultSelectCriteria {
		/** имя выборки  */
		private String queryName;
		/** дата начала */
		private java.sql.Date dateFrom;
		/** дата окончания */
		private java.sql.Date dateTo;
		/** 
		 * Конструктор.
		 * @param dc DocContent входной документ, для инициализации параметров поиска 
		 */
		Search(DocContent dc) throws Exception {
			this.dateFrom = toDate(dc, "DateBegin");
			this.dateTo = toDate(dc, "DateEnd");
			this.queryName = findQueryById(toInt(dc, "ID_Query"));
		}
		
		@Override
		protected int setWhereValues(PreparedStatement stmt, int i)
			throws SQLException
		{
			// The two dates bind to the first two placeholders, in from-then-to order, before the
			// parameters the superclass sets. The returned index points past all of them.
			setDate(stmt, i++, dateFrom);
			setDate(stmt, i++, dateTo);
			return super.setWhereValues(stmt, i);
		}
		
		protected String getIdQuery() {
			// The query text is the one stored under the name found in QueryRegKKon.
			return db.getQuery(queryName);
		}			
		
		/**
		 * Заполняет переменную дату.
		 * 
		 * @param stmt
		 * @param index
		 * @param date
		 * @throws SQLException
		 */
		private void setDate(PreparedStatement stmt, int index, Date date) throws SQLException {
			// A null date is bound as SQL NULL of type DATE.
			if (date != null)
				stmt.setDate(index, date);
			else
				stmt.setNull(index, Types.DATE);
		}
			
		/**
		 * Извлекает дату из поля документа.
		 * @param dc DocContent для которого производится расчет
		 * @param fieldName имя поля типа дата
		 * @return дату
		 * @throws Exception ошибка преобразования
		 */
		private Date toDate(DocContent dc, String fieldName) throws Exception {
			java.util.Date 		date;
			String				value = dc.getField(fieldName).getValue();

			date = (java.util.Date)DocFieldType.getFieldType("Date").string2Object(value);
			// Converts to java.sql.Date keeping the same milliseconds.
			return date != null ? new Date(date.getTime()) : null;
		}
		
		/**
		 * Извлекает целое из поля документа.
		 * @param dc DocContent для которого производится расчет
		 * @param fieldName имя целочисленного поля
		 * @return целое
		 * @throws Exception ошибка преобразования
		 */
		private int toInt(DocContent dc, String fieldName) throws Exception {
			String				value = dc.getField(fieldName).getValue();

			// An empty or non-numeric ID_Query throws NumberFormatException, which invoke reports.
			return Integer.parseInt(value);
		}
		
		/**
		 * Ищет выборку по идентификатору из таблицы QueryRegKKon.
		 * 
		 * @param queryId идентификатор выборки
		 * @return имя выборки
		 */
		private String findQueryById(int queryId) throws Exception {
			Table 			table = DictRegistry.getInstance().getTableByName("QueryRegKKon");
			TableCell 		cell = new TableCell(table.getColumnByName("ID"), new Integer(queryId));
			ExtractCondition 		cond = new ExtractCondition(cell);
			Extraction 		extract = ExtractionFactory.getInstance().extract(table, cond);

			// The extraction is reloaded before reading, and only its first row is used.
			try {
				extract.reload();
				TableRecord 		record = extract.getRowAt(0);
				
				return record.getCell("Query").getValueAsString();
			}
			finally {
				// Closed even when no row exists at index 0.
				extract.close();
			}			
		}
	}	
	
}
