/*
 * A fill section for a subordinate table whose rows refer to the current record. On the first
 * setColumnList it finds the slave column that links back to the current table. Each setRecord
 * then fetches the slave rows for the given record and passes them to the inherited field filling.
 * It keeps its own entry in the parent's content, so its rows are numbered separately from the
 * main table's.
 */
package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class RecordSlave extends Record {
	/** имя связи в графе связей */
	private String relationName;
	/** наименование подчиненной таблицы */
	private String tableName;

	private ContentFieldInfo content;

	/**
	 * relationColumn and relationTable are resolved once in setColumnList, and setRecord does
	 * nothing until then.
	 */
	private TableColumn relationColumn;

	private Table relationTable;

	RecordSlave() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public void init(Node xTuning) throws Exception {
		Element el = (Element) xTuning;
		relationName = el.getAttribute(ATTR_RELATION);
		tableName = el.getAttribute(ATTR_TABLE);
		super.init(el);
	}

    @Override
	public ContentFieldInfo getContent() {
		if (content == null) {
			content = new ContentFieldInfo();
			getParent().getContent().add(content);
		}
		return content;
	}

    @Override
	public void setRowInContent(int row) {
		getContent().setRow(row);
		super.setRowInContent(row);
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
	void setColumnList(ColumnList columns) throws Exception {
		// A match needs the relation name and also a relation that points to the table of the
		// first passed column, so a same-named relation to another table is skipped. Later calls
		// reuse the cached column and only pass the slave table's columns on.
		if (relationColumn == null) {
			relationTable = DictRegistry.getInstance().getTableByName(tableName);
			Table curentTable = columns.getColumns().get(0).getTable();
			Iterator it = relationTable.getColumns().iterator();
			while (it.hasNext()) {
				TableColumn column = (TableColumn) it.next();
				Relation relation = column.getRelation();
				if (relation != null
						&& relation.getSystemName().equals(relationName)
						&& relation.getTable().equals(curentTable)) {
					relationColumn = column;
					break;
				}
			}
			if (relationColumn == null){
				String text=MessagesExtUtil.getString("tools.dictionary.RecordSlave.incorrectRelationName",tableName,relationName);
				throw new Exception(text);
			}
		}
		if (relationColumn != null) 
			super.setColumnList(
					relationTable.getColumns());
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
	void setRecord(TableRecord record) throws Exception {
		if (relationColumn == null) return;
		// Selects the slave table rows whose relation column refers to the given record.
		Extraction extraction = ExtractionFactory.getInstance().extractSubSet(relationTable, relationColumn, record);
		List<TableRecord> listRecords = new ArrayList<TableRecord>();
		try {
			extraction.reload();
			int rowCount = extraction.getRowCount();
			if (this.isMultiLines()) {
				for (int i=0; i < rowCount; i++) {
					listRecords.add(extraction.getRowAt(i));
				}
			} else {
				if (rowCount > 0) listRecords.add(extraction.getRowAt(0));
			}
		} finally {
			extraction.close();
		}
		if (listRecords != null && !listRecords.isEmpty()) {
			// In multi-line mode, slave row i goes to content row i. Otherwise only the first row
			// fills the current row.
			if (this.isMultiLines()) {
				for (int i=0; i<listRecords.size(); i++) {
					this.setRowInContent(i);
					super.setRecord(listRecords.get(i));
				}
			} else {
				super.setRecord(listRecords.get(0));
			}
		}
	}
	
}
