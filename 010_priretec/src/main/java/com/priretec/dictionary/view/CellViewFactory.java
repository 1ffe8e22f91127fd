package com.priretec.dictionary.view;

import com.priretec.dictionary.model.TableColumn;

/**
 * Создаёт представления колонок для формы записи: связанные колонки
 * показываются со значениями связанной записи, прочие - строкой.
 */
class CellViewFactory {
	/**
	 * true - форма добавления записи: ключ редактируется наравне с прочими полями.
	 */
	private boolean insertMode;

	CellViewFactory(boolean insertMode) {
		this.insertMode = insertMode;
	}

	CellView createCellView(TableColumn column) {
		CellView view = column.isRelated() ? createRelationCellView(column)
				: createStringCellView(column);
		enableCellView(view, column);
		return view;
	}

	protected CellView createRelationCellView(TableColumn column) {
		return new RelationCellPlainView(column, this);
	}

	protected CellView createStringCellView(TableColumn column) {
		return new StringCellView(column);
	}

	protected void enableCellView(CellView view, TableColumn column) {
		view.setEditable(column.isEditable() && (insertMode || !column.isKey()));
	}

}
