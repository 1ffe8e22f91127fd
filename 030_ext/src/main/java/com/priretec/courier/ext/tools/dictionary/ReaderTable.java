/*
 * Binds one dictionary table to document fields through its tuning children: an optional cleaner,
 * search sections and a required fill section. read() clears the fields, queries the table with
 * the main search condition under a locked connection, and passes the records to the fill section.
 * read(Selection) does the same with records already chosen elsewhere. getSelectionFilter() works
 * the other way and turns the search sections' field values into a Selection. Records are written
 * either at the current content row or, for multi-line tables, after the rows that already exist.
 */
package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.Selection;
import com.priretec.util.DBMS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.priretec.clf.Log;

public class ReaderTable extends AbstactTuning {
    private final Log logger=Log.getLogger(this.getClass().getName());

    /**
     * The cleaner is the first clear child. The searcher is the first search child with an empty
     * relation, and it is the only one that builds the query in read().
     */
    private ClearDoc cleaner;
	private SetFields searcher;

	/** заполнитель полей документа */
	private Record reader;

	/** наименование таблицы */
	private String tableName;
	/** путь в графе связей до основной таблицы */
	private String pathRelation;

    /** фильтры поиска данных */
    private List<Tuning> filters;

	/** заполнять ли как многострочную таблицу */
	private boolean show;

	/** таблица записи из справочника */
	private Table table;

	/**
	 * Created on the first getContent() call and added to the parent's content, so this table owns
	 * one entry in the parent structure.
	 */
	private ContentFieldInfo content;

	ReaderTable() {
		super();
	}

        @Override
	public Tuning getChildTuning(String tagName) {
		// Returns null for a second clear or fill tag once one is already held, which matches
		// addTuning keeping only the first of each. Search tags always get a new Searcher.
		Tuning child = null;
		if (tagName.equalsIgnoreCase(Tuning.TAG_CLEAR) && cleaner == null) {
			child = new ClearDoc();
		} else if (tagName.equalsIgnoreCase(Tuning.TAG_SEARCH)) {
			child = new Searcher();
		} else if (tagName.equalsIgnoreCase(Tuning.TAG_FILL) && reader == null) {
			child = new Record();
		}
		return child;
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void init(Node xTuning) throws Exception {
		Element el = (Element) xTuning;
		this.tableName = el.getAttribute(ATTR_NAME);
		this.pathRelation = el.getAttribute(ATTR_RELATION);
        String valueShow = el.getAttribute(ATTR_SHOW);
        // getAttribute gives an empty string for a missing attribute, so show is true only when
        // the value equals true, ignoring case.
        this.show = Boolean.valueOf(valueShow).booleanValue();

		super.init(el);

		// reader is assigned only in addTuning, so this check comes after super.init. A table
		// without a fill section fails here.
		if (reader == null)
			throw new Exception(
					"Нет раздела заполнения полей из справочника "
							+ this.tableName);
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
	 * Looked up by name once and cached. initColumnList calls this before search, and search reads
	 * the table field directly.
	 */
	Table getTable() {
		if (table == null)
			table = DictRegistry.getInstance().getTableByName(tableName);
		return table;
	}

	String[] getPathRelations() {
		// Splits on spaces, commas and semicolons and drops empty tokens, so "a, b;c" yields [a,
		// b, c].
		StringTokenizer st = new StringTokenizer(pathRelation, " ,;");
		java.util.List<String> list = new java.util.ArrayList<String>();
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		String[] arr = new String[list.size()];
		list.toArray(arr);
		return arr;
	}

	public boolean isSearcher() {
		return searcher != null;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * Чтение данных из БД.
	 * 
	 * @throws Exception
	 */
	void read() throws Exception {
		// Without a fill section or a main search condition there is nothing to query or write, so
		// the fields are left untouched.
		if ((reader == null) || (searcher == null))
			return;

		initColumnList();

		clear();

		List<TableRecord> listRecords = null;

		// The nested finally blocks release the lock and close the connection even if search
		// throws. Records are written only after the connection is closed.
		DBMS db = getTable().openConnection();
		try {
			db.lockConnection();
			try {
				listRecords = search(searcher.getCondition());
			} finally {
				db.releaseConnection();
			}
		} finally {
			getTable().closeConnection(db);
		}

		fillContent(listRecords);
	}

	/**
	 * Инициализирование списка полей справочника
	 * 
	 * @throws Exception
	 */
	private void initColumnList() throws Exception {
		ColumnList columns = getTable().getAllColumns();
		if (reader != null)
			reader.setColumnList(columns);

		// Every search section gets the main table's columns, including those with a relation. The
		// cast relies on addTuning putting only Searcher objects in filters.
		if (filters != null) {
			Iterator<Tuning> it = filters.iterator();
			while (it.hasNext()) {
				Searcher searcher = (Searcher) it.next();
				if (searcher != null)
					searcher.setColumnList(columns);
			}
		}
	}

	/**
	 * Чтение данных по переданным значениям поиска.
	 * 
	 * @param selection
	 * @throws Exception
	 */
	void read(Selection selection) throws Exception {

		// Only a fill section is needed here. The records come from the selection, so no searcher
		// and no connection are used.
		if (reader == null)
			return;

		initColumnList();

		clear();

		List<TableRecord> listRecords = search(selection);

		fillContent(listRecords);
	}

	/**
	 * Очистка полей.
	 */
	private void clear() {
		if (cleaner != null)
			cleaner.clear();
	}

	/**
	 * Поиск данных в БД
	 * 
	 * @param searcher
	 * @return
	 * @throws Exception
	 */
	private List<TableRecord> search(ExtractCondition searcher) throws Exception {
		List<TableRecord> listRecords = new ArrayList<TableRecord>();

		Extraction extraction = ExtractionFactory.getInstance().extract(table,
				searcher);
		try {
			extraction.reload();
			int rowCount = extraction.getRowCount();
			// The row number is logged only outside multi-line mode, where the result goes to that
			// single row.
			logger.finest("ReaderTable search "
					+ rowCount + " rows"
					+ (this.isMultiLines() ? "" : " for table row " + this.getContent().getRow()));
			// In multi-line mode every row is taken and the content row moves to each index,
			// then returns to its previous value. Otherwise only the first row is used.
			if (rowCount > 0) {
				if (this.isMultiLines()) {
					int currentRow = this.getContent().getRow();
					try {
						for (int i = 0; i < rowCount; i++) {
						    this.setRowInContent(i);
							listRecords.add(extraction.getRowAt(i));
						}
					} finally {
						this.setRowInContent(currentRow);
					}
				} else {
					listRecords.add(extraction.getRowAt(0));
				}
			}
		} finally {
			extraction.close();
		}
		return listRecords;
	}

	/**
	 * Заполнение документа найденными данными
	 * 
	 * @param listRecords
	 * @throws Exception
	 */
	private void fillContent(List<TableRecord> listRecords) throws Exception {
		if ((listRecords == null) || listRecords.isEmpty())
			return;

		ContentFieldInfo contentTarget = getContent();

		// Spreading records over rows needs both multi-line mode and a child table in the content.
		// Otherwise only the first record is written, at the current row.
		boolean isMultiple = this.isMultiLines() && contentTarget.isHaveChildTable();

		if (isMultiple
				&& (listRecords.size() > 1 || contentTarget.getRow() < 0)) {
			// New rows go after the existing ones. With getMaxRowCount() of 3 and two records,
			// they go to rows 3 and 4. A single record also takes this path when the current row
			// is negative.
			int rowOfset = contentTarget.getMaxRowCount();
			for (int i = 0; i < listRecords.size(); i++) {
				setRecord(listRecords.get(i), i + rowOfset);
			}
		} else {
			setRecord(listRecords.get(0));
		}

	}

	/**
	 * Получение записей из переданной выборки
	 * 
	 * @param selection
	 * @return
	 * @throws Exception
	 */
	private List<TableRecord> search(Selection selection) throws Exception {
		// The selection's list of records is used first. Otherwise its single target record is
		// wrapped in a list. With neither, the list is empty and fillContent does nothing.
		List<TableRecord> listRecords = selection.getTargetRecords();
		if (listRecords == null) {
			listRecords = new ArrayList<TableRecord>(1);
			if (selection.getTargetRecord() != null)
				listRecords.add(selection.getTargetRecord());
		}
		return listRecords;
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	protected void addTuning(Tuning child) {
		super.addTuning(child);
		String tagName = child.getTuningName();
		// Only the first clear and fill children are kept. Every search child goes into filters,
		// but only the first with an empty relation becomes the main searcher.
		if (tagName.equalsIgnoreCase(Tuning.TAG_CLEAR) && cleaner == null) {
			cleaner = (ClearDoc) child;
		} else if (tagName.equalsIgnoreCase(Tuning.TAG_SEARCH)) {
			Searcher search = (Searcher) child;
			if (filters == null)
				filters = new ArrayList<Tuning>();
			filters.add(child);
			if (searcher == null && search.isEmptyRelation())
				searcher = search;
		} else if (tagName.equalsIgnoreCase(Tuning.TAG_FILL) && reader == null) {
			reader = (Record) child;
		}
	}

	/**
	 * Заполенение полей документа данными загруженной записи
	 * 
	 * @param record
	 *            запись таблицы из БД
	 * @throws Exception
	 */
	private void setRecord(TableRecord record, int row) throws Exception {
		if (record != null) {
			// The current row is saved and restored in finally, so filling a record at another row
			// leaves the content row unchanged, even on failure.
			int rowOfset = this.getContent().getRow();
			try {
				this.setRowInContent(row);
				setRecord(record);
			} finally {
				this.setRowInContent(rowOfset);
			}
		}
	}

	/**
	 * Заполенение полей документа данными загруженной записи с применением
	 * текущей настройки строки таблицы
	 * 
	 * @param record
	 *            запись таблицы из БД
	 * @throws Exception
	 */
	private void setRecord(TableRecord record) throws Exception {
		if (record != null)
			reader.setRecord(record);
	}

	/**
	 * Возвращает условия поиска данных к основной таблице справочника.
	 * 
	 * @return
	 * @throws Exception
	 */
	Selection getSelectionFilter() throws Exception {
		// initColumnList runs first so each searcher's fields know their columns before getRecord
		// builds cells from them. A searcher without a relation sets the target record; the others
		// add a record under their relation name. Returns null when there are no search sections.
		if (filters != null && !filters.isEmpty()) {
			initColumnList();
			Selection selection = new Selection();
			Iterator it = filters.iterator();
			while (it.hasNext()) {
				Searcher searcher = (Searcher) it.next();
                TableRecord record = searcher.getRecord();
                if (searcher.isEmptyRelation()) {
                    selection.setTargetRecord(record);
                } else {
                    selection.addPathRecord(searcher.getRelation(),
                            record);
                }
			}
			return selection;
		} else
			return null;
	}

}
