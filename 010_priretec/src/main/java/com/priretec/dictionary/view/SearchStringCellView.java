package com.priretec.dictionary.view;

import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import javax.swing.JComponent;
import javax.swing.JLabel;

class SearchStringCellView extends StringCellView {

	/**
	 * Constructor for SearchStringCellView.
	 * @param _column TableColumn
	 */
	SearchStringCellView(TableColumn _column) {
		super(_column);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CellView#addLabel(javax.swing.JComponent, java.lang.Object)
	 */
	public void addLabel(JComponent container, Object constraints) {
		// A hidden column still gets a label when it is related, so it can be searched on; the
		// search label is used.
		if (!column.isHide() || column.isRelated()) {
			container.add(new JLabel(column.getSearchLabel()), constraints);
		}
	}

	/**
	 * Method addView.
	 * @param container JComponent
	 * @param constraints Object
	 */
	public void addView(JComponent container, Object constraints) {
		// Same rule as the label, so label and field always appear together.
		if (!column.isHide() || column.isRelated()) {
			container.add(this, constraints);
		}
	}

	/**
	 * Method setValue.
	 * @param record TableRecord
	 */
	public void setValue(TableRecord record) {
		// Hidden columns never load a value, so a shown related hidden field keeps whatever was
		// typed into it.
		if (!column.isHide()) {
			super.setValue(record);
		}
	}
}
