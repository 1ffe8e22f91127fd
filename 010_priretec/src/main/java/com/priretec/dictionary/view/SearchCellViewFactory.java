package com.priretec.dictionary.view;

import com.priretec.dictionary.model.TableColumn;

/**
 * Builds the views for a search form: relation columns get RelationCellView and plain columns get
 * SearchStringCellView.
 */
class SearchCellViewFactory extends CellViewFactory {

	/**
	 * Constructor for SearchCellViewFactory.
	 */
	SearchCellViewFactory() {
		super(false);
	}

	/**
	 * Method createRelationCellView.
	 * @param column TableColumn
	 * @return CellView
	 */
	protected CellView createRelationCellView(TableColumn column) {
		return new RelationCellView(column, this);
	}

	/**
	 * Method createStringCellView.
	 * @param column TableColumn
	 * @return CellView
	 */
	protected CellView createStringCellView(TableColumn column) {
		return new SearchStringCellView(column);
	}

	/* (non-Javadoc)
	 * @see com.priretec.dictionary.view.CellViewFactory#enableCellView(com.priretec.dictionary.view.CellView, com.priretec.dictionary.model.TableColumn)
	 */
	protected void enableCellView(CellView view, TableColumn column) {
		// In search forms, enablement follows the column's searchable flag, not its editability.
		view.setSearchable(column.isSearchable());
	}

}
