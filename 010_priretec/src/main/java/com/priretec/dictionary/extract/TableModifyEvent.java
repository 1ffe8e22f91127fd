package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.history.event.Event;
import com.priretec.history.event.EventTypes;
import com.priretec.util.Msg;
import com.priretec.util.db.annotation.RegItemDefinition;

import java.util.Date;

/**
 * TableModifyEvent
 */
@RegItemDefinition(queryPrefix = "DictsLog", useCache = false)
public class TableModifyEvent extends Event {

	/**
	 * Only the key as a string survives storage. table and data are transient and come back null,
	 * so setTable must be called before getData can rebuild the record.
	 */
	private String keyValue;
	private transient Table table;
	private transient TableRecord data;

	/**
	 * Конструктор события изменения записи таблицы
	 * @param eventType - тип события
	 * @param table - таблица
	 * @param data - запись
	 */
	public TableModifyEvent(EventTypes eventType, Table table, TableRecord data) {
		super(eventType);
		eventTime = new Date();
		this.table = table;
		this.data = data;
		eventValue = table.getSystemName();
		// Null when the table has no key column.
		keyValue = getValue(data, table.getKeyColumn());
	}

	/**
	 * Конструктор для заполнения полей из БД
	 * @param eventType - тип события
	 * @param eventTime - время события
	 * @param tableSystemName - системное имя таблицы
	 * @param keyValue - значение ключ
	 * @throws Exception
	 */
	TableModifyEvent(EventTypes eventType, Date eventTime, String tableSystemName, String keyValue) throws Exception {
		// table and data stay null here, and getData returns null until setTable is called.
		super(eventType);
		this.eventTime = eventTime;
		eventValue = tableSystemName;
		this.keyValue = keyValue;
	}

	private String getValue(TableRecord data, TableColumn column) {
		String result = null;
		if (column != null) {
			TableCell cell = data.getCell(column);
			result = cell.getValueAsString();
		}
		return result;
	}

	/**
	 * Получение записи по таблице и значению ключа
	 * @return - запись
	 * @throws Exception
	 */
	private TableRecord retrieveCurrentRecord() throws Exception {
		TableRecord record = null;

		// Without a table no lookup is possible and null is returned.
		if (table != null) {
			TableCell keyCell = getCell(table.getKeyColumn(), keyValue);
			// A deleted record cannot be queried, so delete events skip the lookup and fall
			// through to the empty record.
			if (getDBID() != TableEventTypes.DeleteRecord.getID()) {
				ExtractionFactory extractionFactory = ExtractionFactory.getInstance();
				ExtractCondition condition = new ExtractCondition(keyCell, true);
				Extraction extractor = extractionFactory.extract(table, condition);
				try {
					extractor.reload();
					// Only the first matching row is used.
					if (extractor.getRowCount() > 0) {
						record = extractor.getRowAt(0);
					}
				} finally {
					// The extraction is closed even if reload or getRowAt fails.
					extractor.close();
				}

			}
			if (record == null) {
				// запись удалена или не найдена - пустая запись с ключом
				record = new TableRecord(table.getColumns(), false);
				if (keyCell != null) {
					record.updateCell(keyCell);
				}
			}

		}
		return record;
	}

	/**
	 * Получение ячейки по колонке и значению ссылки
	 * @param column - колонка
	 * @param value - строковое значение ссылки
	 * @return - ячейка
	 */
	private TableCell getCell(TableColumn column, String value) {
		TableCell result = null;
		if (column != null && value != null) {
			result = new TableCell(column, value);
		}
		return result;
	}

	/**
	 * Получение типа события
	 * @return тип события
	 */
	public int getEventType() {
		return getDBID();
	}

	/**
	 * Получение времени события
	 * @return время
	 */
	public Date getEventTime() {
		return eventTime;
	}

	/**
	 * Возвращает значение ключ
	 * @return значение ключ
	 */
	public String getKeyValue() {
		return keyValue;
	}

	/**
	 * Получение записи события
	 * @return запись
	 */
	public TableRecord getData() {
		// The record is loaded once and cached. On failure the error is logged and shown, null is
		// returned, and the next call tries again.
		if (data == null) {
			try {
				data = retrieveCurrentRecord();
			} catch (Exception e) {
				Msg.logStackTrace(e);
				Msg.message(Msg.ALERT, "Ошибка получения TableRecord"); //$NON-NLS-1$
			}
		}
		return data;
	}

	/**
	 * Получение таблицы
	 * @return таблица
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * Возвращает системное имя таблицы
	 * @return системное имя таблицы
	 */
	public String getTableSystemName() {
		return eventValue;
	}

	/**
	 * Устанавливает таблицу
	 * @param table
	 */
	public void setTable(Table table) {
		this.table = table;
	}
}
