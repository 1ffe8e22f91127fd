/*
 * A single text field for one table column, used as a CellView: it shows the column's value from a
 * record and writes the typed text back as a cell. A JFormattedTextField is used when the column
 * has a format, and each value write branches on that choice. Hidden columns add neither label nor
 * field to a container, yet the editor still exists and still contributes a cell in addValue.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class StringCellView extends JPanel implements CellView {
	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The column.
	 */
	protected TableColumn column;

	/**
	 * The editor.
	 */
	private JTextField editor;

	/**
	 * Constructor for StringCellView.
	 * @param _column TableColumn
	 */
	StringCellView(TableColumn _column) {
		super(new BorderLayout());
		column = _column;

		// The column's format decides the editor type; both variants are ten columns wide.
		if (column.getFormat() == null) {
            editor = new JTextField(10);
		} else {
			editor = new JFormattedTextField(column.getFormat());
			editor.setColumns(10);
		}

		add(editor, BorderLayout.CENTER);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CellView#addLabel(javax.swing.JComponent, java.lang.Object)
	 */
	public void addLabel(JComponent container, Object constraints) {
		if (!column.isHide()) {
			container.add(new JLabel(column.getLabel()), constraints);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CellView#addView(javax.swing.JComponent, java.lang.Object)
	 */
	public void addView(JComponent container, Object constraints) {
		if (!column.isHide()) {
			container.add(this, constraints);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see CellView#addValue(com.priretec.dictionary.model.TableRecord)
	 */
	public void addValue(TableRecord record) {
		// The displayed text is read even for a formatted field, so the cell gets the text as
		// shown.
		final String cellValue = this.editor.getText();
		final TableCell cell;
		
		// Empty text gives a value-less TableCell, e.g. "" yields TableCell(column) while "42"
		// yields a cell holding "42".
		if (cellValue == null || cellValue.length() == 0) {
			cell = new TableCell(column);
		} else {
			cell = new TableCell(column, cellValue);
		}

		record.addCell(cell);
	}

	/**
	 * Method setValue.
	 * @param record TableRecord
	 */
	public void setValue(TableRecord record) {
		if (record != null) {
			// The formatted field takes the raw value so its format renders it; the plain field
			// takes the value's string form.
			final TableCell cell = record.getCell(column);

			if (editor instanceof JFormattedTextField) {
				((JFormattedTextField) editor).setValue(cell.getValue());
			} else {
				editor.setText(cell.getValueAsString());
			}
		} else {
			// A null record clears the field.
			if (editor instanceof JFormattedTextField) {
				((JFormattedTextField) editor).setValue(null);
			} else {
				editor.setText(null);
			}
		}
	}

    /**
     * Sets the string directly; for a formatted field the string itself becomes the field's value
     * object.
     */
    public void setValue(String stringValue) {
        if (editor instanceof JFormattedTextField) {
            ((JFormattedTextField) editor).setValue(stringValue);
        } else {
            editor.setText(stringValue);
        }
    }

    /* (non-Javadoc)
	 * @see com.priretec.dictionary.view.CellView#setSearchable(boolean)
	 */
	public void setSearchable(boolean searchable) {
		// Searchability is expressed purely as editability of the text field.
		this.setEditable(searchable);
	}

	/**
	 * Method setEditable.
	 * @param editable boolean
	 * @see com.priretec.dictionary.view.CellView#setEditable(boolean)
	 */
	public void setEditable(boolean editable) {
		editor.setEditable(editable);
	}

}
