package com.priretec.ui.table;

/**
 * Table model which support moving rows
 * 
 */
public interface IMoveableRowTableModel {

	/**
	 * Whatever current table can add a new row into
	 * 
	 * @return <code>true</code> if adding of new rows is allowed
	 * @see #addRow(int)
	 */
	boolean enableAddRow();

	/**
	 * Whatever current model content can be changed.
	 * May be used to determine whatever buttons
	 * like "add new row" or "delete row" should be visible
	 *
	 * @return true if user can alter model content
	 */
	boolean enableChange();

	/**
	 * Adds a new row into the model
	 *
	 * @param where row index where a new items should be placed
	 */
	void addRow(int where);

	/**
	 * Removes row from given position
	 *
	 * @param where row index to remove
	 * @return Object removed or <code>null</code> if model does not support such operation
	 */
	Object removeRow(int where);

	/**
	 * Optionaly - moves the row position in model
	 *
	 * @param where index of source row to move
	 * @param indexTo destination index
	 * @throws IllegalArgumentException if operation could not be performed
	 */
	void move(int where, int indexTo) throws IllegalArgumentException;

	/**
	 * Batch version of the move method. Moves rows in model. There is no need to save
	 * current row selection order
	 * 
	 * @param sourceRows source rows to move
	 * @param destRow destination row
	 */
	void move(int[] sourceRows, int destRow) throws IllegalArgumentException;

	/**
	 * Similar to move - alters the order of models
	 *
	 * @param from source index
	 * @param to destination index
	 * @throws IllegalArgumentException if operation could not be performed
	 */
	void moveTo(int from, int to) throws IllegalArgumentException;

	/**
	 * Moves the row positions in model using provided
	 * from and to mapping.
	 *
	 * @param from source rows to move
	 * @param to rows for destination mapping
	 * @throws IllegalArgumentException if operation could not be performed
	 */
	void moveTo(int[] from, int[] to) throws IllegalArgumentException;
}
