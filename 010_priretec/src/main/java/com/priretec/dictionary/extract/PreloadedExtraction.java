/*
 * Loads every row that matches the condition into an in-memory list while the connection is
 * locked, and keeps that list as the data supplier. Writes go to the base class first, using an
 * SQL mutator that is set only for writable tables. After an add or update the list is reloaded
 * from the database, while a delete only drops the row from the list. Duplicate-key checks also
 * run against the cached list, so reload must have run before any of them.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.query.SelectQuery;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.sql.ResultSet;

import javax.swing.JOptionPane;

class PreloadedExtraction extends Extraction {

	private ListDataSupplier listData;

	/**
	 * Прелоадед извлечение через хранение всего в памяти
	 * @param _table - таблица
	 * @param _condition - условие извлечения
	 */
	public PreloadedExtraction(Table _table, ExtractCondition _condition) throws Exception {
		super(_table);
		if (!table.isReadOnly()) {
			setMutator(new SQLDataMutator(table, db));
		}
		setCondition(_condition);
	}

	public void reload() throws Exception {
		// блокируем подключение на время загрузки
		db.lockConnection();
		// Nested finally blocks close the result set, then the query, then release the lock, even
		// when the load fails.
		try {
			SelectQuery query = new SelectQuery(table, db, condition);
			try {
				ResultSet resultSet = query.execute();
				try {
					// The result set is closed as soon as this returns, so the supplier has to
					// take what it needs from it now; the field is kept for findDuplicate and
					// deleteRowAt.
					listData = new ListDataSupplier(resultSet, table);
					setSupplier(listData);
					return;
				} finally {
					resultSet.close();
				}
			} finally {
				query.close();
			}
		} finally {
			db.releaseConnection();
		}
	}

	@Override
    public void addRow(TableRecord data) throws Exception {
		super.addRow(data);
		reload();
	}

	@Override
    public void deleteRowAt(int row) throws Exception {
		super.deleteRowAt(row);
		// Removing by index keeps the cached rows in line with the displayed rows without another
		// query.
		listData.deleteRowAt(row);
	}

	@Override
    public void updateRowAt(int row, TableRecord data) throws Exception {
		super.updateRowAt(row, data);
		reload();
	}

	/**
	 * Экстракция Preloaded поддерживает уникальность ключевого значения,
	 * если значение не уникально будет вывода соответств сообщение и запись добавлена/изменена не будет
	 * {@inheritDoc}
	 */
	@Override
	protected boolean keyValueDoesNotExist(TableRecord checkData) {
		boolean result = findDuplicate(checkData);
		if (result) {
			TableColumn keyColumn = table.getKeyColumn();
			String value = checkData.getCell(keyColumn).getValueAsString();
			String message = Messages.getString("Extraction.duplicateKeyValue1") + value + Messages.getString("Extraction.duplicateKeyValue2") //$NON-NLS-1$ //$NON-NLS-2$
					+ keyColumn.getLabel() + Messages.getString("Extraction.duplicateKeyValue3"); //$NON-NLS-1$
			String title = Messages.getString("Extraction.duplicateKeyValue.Title"); //$NON-NLS-1$
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
		}
		// Inverted because true here means the key is free.
		return !result;
	}

	private boolean findDuplicate(TableRecord checkData) {
		TableColumn keyColumn = table.getKeyColumn();
		String checkValue = checkData.getCell(keyColumn).getValueAsString();
		for (TableRecord record : listData) {
			String keyValue = record.getCell(keyColumn).getValueAsString();
			// Case is ignored, so keys "ab" and "AB" count as duplicates.
			if (checkValue.equalsIgnoreCase(keyValue)) {
				return true;
			}
		}
		return false;
	}

}
