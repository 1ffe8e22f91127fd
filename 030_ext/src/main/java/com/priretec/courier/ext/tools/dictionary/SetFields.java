package com.priretec.courier.ext.tools.dictionary;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for sections holding fields and nested sections. Column lists and records go to the own
 * fields first, then to the children.
 */
class SetFields extends AbstactTuning {
	/** список полей в настройках модуля */
	protected List<Field> fields = new ArrayList<Field>();
	/**
	 * список настроечных блоков, в которых заполняются данные, вставленные в
	 * шаблон до перемещения
	 */
	protected List<SetFields> childs = new ArrayList<SetFields>();

	/**
	 * Exact matching is the default. Any present value other than "true" in any letter case turns
	 * it off, so "yes" gives false.
	 */
	boolean exactSearch = true;

    @Override
	public Tuning getChildTuning(String tagName) {
		if (tagName.equalsIgnoreCase(TAG_FIELD))
			return new Field();
		else if (tagName.equalsIgnoreCase(TAG_DESTINATION))
			return new Destination();
		else
			return null;
	}

	/**
	 * Инициализация класса
	 * 
	 * @param xTuning
	 * @throws Exception
	 */
    @Override
	public void init(Node xTuning) throws Exception {
		Element el = (Element) xTuning;
		String type = el.getAttribute(ATTR_EXACTSEARCH);
		if (type.length() > 0) {
			this.exactSearch = Boolean.valueOf(type).booleanValue();
		}

		super.init(el);
	}

	public Iterator<Field> getFields() {
		return fields.iterator();
	}

	public Iterator<SetFields> getChilds() {
		return childs.iterator();
	}

	/**
	 * Устанавливает список полей таблицы.
	 * 
	 * @param columns
	 *            список полей таблицы
	 * @throws Exception
	 */
	void setColumnList(ColumnList columns) throws Exception {
		setColumnListToFields(columns);
		setColumnListToChilds(columns);
	}

	/**
	 * Заполняет поля настроек записью из таблицы справочника.
	 * 
	 * @param record
	 *            запись таблицы из БД
	 * @throws Exception
	 */
	void setRecord(TableRecord record) throws Exception {
		setRecordToFields(record);
		setRecordToChilds(record);
	}

	/**
	 * Возвращает запись таблицы из БД, заполненную данными полей в настройках.
	 * 
	 * @return запись таблицы из БД
	 */
	TableRecord getRecord() {
		// Builds a new record with one cell per field, in declaration order.
		TableRecord record = new TableRecord();
		Iterator<Field> fields = getFields();
		while (fields.hasNext()) {
			Field field = fields.next();
			TableCell cell = field.getCell();
			record.addCell(cell);
		}
		return record;
	}

	/**
	 * Возвращает условия выборки данных из БД, заполненные данными полей
	 * настроек.
	 * 
	 * @return условия выборки данных из БД
	 */
	ExtractCondition getCondition() {
		List<TableCell> listCells = new ArrayList<TableCell>();
		Iterator<Field> fields = getFields();
		while (fields.hasNext()) {
			listCells.add(fields.next().getCell());
		}
		// Cells follow field order, and the exactSearch flag is passed unchanged.
		return new ExtractCondition(listCells, exactSearch);
	}

	/**
	 * Возвращает условия выборки данных из БД по данным поля настроек с
	 * атрибутом key = true.
	 * 
	 * @return условия выборки данных из БД
	 */
	ExtractCondition getConditionKey() {
		// Null when no field has a key column. Only the first key field is used.
		Field fieldKey = getKeyField();
		return fieldKey != null ? (new ExtractCondition(fieldKey.getCell()))
				: null;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	protected void addTuning(Tuning child) {
		super.addTuning(child);
		// Field is checked first, so a child is added to only one of the two lists. Both kinds
		// also stay in the inherited tuning list.
		if (child instanceof Field) {
			fields.add((Field) child);
		} else if (child instanceof SetFields) {
			childs.add((SetFields) child);
		}
	}

    protected void setRecordToFields(TableRecord record) throws Exception {
		Iterator<Field> fields = getFields();
		while (fields.hasNext()) {
			Field field = fields.next();
			field.setValue(record);
		}
	}

    protected void setRecordToChilds(TableRecord record) throws Exception {
		Iterator<SetFields> childs = getChilds();
		while (childs.hasNext()) {
			SetFields child = childs.next();
			child.setRecord(record);
		}
	}

    protected void setColumnListToFields(ColumnList columns) throws Exception{
		Iterator<Field> fields = getFields();
		while (fields.hasNext()) {
			Field field = fields.next();
			field.setColumnList(columns);
		}
	}

    protected void setColumnListToChilds(ColumnList columns) throws Exception {
		Iterator<SetFields> childs = getChilds();
		while (childs.hasNext()) {
			SetFields child = childs.next();
			child.setColumnList(columns);
		}
	}

	/**
	 * Возвращают поле настроек с атрибутом key = true, иначе null.
	 * 
	 * @return поле настроек или null
	 */
	private Field getKeyField() {
		Iterator<Field> fields = getFields();
		while (fields.hasNext()) {
			Field field = fields.next();
			// Relies on the column set by setColumnList, so this must run after it.
			if (field.getColumn().isKey()) {
				return field;
			}
		}
		return null;
	}

}
