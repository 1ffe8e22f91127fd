/*
 * Selects a set of row indexes in a ListSelectionModel. It groups consecutive indexes into ranges
 * and adds each range as one interval. rows and selectionModel are set through the setters before
 * execute(). When modifySelectModel is true, the model's selection mode is widened first to fit
 * the ranges found.
 */
package com.priretec.ui;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ListSelectionModel;

public class SelectInterval {

	private ListSelectionModel selectionModel;
	private int[] rows;
	private boolean modifySelectModel = false;

	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public void setSelectionModel(ListSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	public int[] getRows() {
		return rows;
	}

	public void setRows(int[] rows) {
		this.rows = rows;
	}

	public boolean isModifySelectModel() {
		return modifySelectModel;
	}

	public void setModifySelectModel(boolean modifySelectModel) {
		this.modifySelectModel = modifySelectModel;
	}

	public void execute() {
		//массив будет содержать в процессе обработки массивы из двух элементов - начало интервала и конец интервала
		ArrayList intervals = parseInterval(rows);

		// The mode is changed before any interval is added. In DefaultListSelectionModel, adding
		// an interval under a single or single-interval mode replaces the current selection.
		if (modifySelectModel)
			changeSelectModel(intervals.size() > 1);

		Iterator it = intervals.iterator();
		while (it.hasNext()) {
			int[] interval = (int[]) it.next();
			selectionModel.addSelectionInterval(interval[0], interval[1]);
		}
	}

	/**
	 * Only runs that rise by exactly one are merged, so rows should be sorted ascending. For
	 * {2,3,4,7} the result is [2,4] and [7,7]. A duplicate such as {5,5} gives two ranges of
	 * [5,5].
	 */
	private ArrayList parseInterval(int[] rows) {
		ArrayList intervals = new ArrayList();
		int[] index = new int[2];
		//index[0]- начало интервала, index[1] - конец интервала
		for (int i = 0; i < rows.length; i++) {
			if (i == 0) {
				index[0] = index[1] = rows[i];
			} else if (index[1] + 1 == rows[i]) {//интервал расширяется
				index[1]++;
			} else {//интервал закончился
				// The finished array stays referenced in the list, so the next range needs a new
				// array.
				intervals.add(index);
				index = new int[2];
				index[0] = index[1] = rows[i];//начинаем новый интервал
			}
		}
		intervals.add(index);//последний интервал
		return intervals;
	}

	/**
	 * Only widens the mode, never narrows it. MULTIPLE stays as it is, and SINGLE_INTERVAL stays
	 * when a single row is enough. For example, rows {3,4} under SINGLE_SELECTION switch the model
	 * to SINGLE_INTERVAL_SELECTION.
	 */
	private void changeSelectModel(boolean newMultiply) {
		int newModel, oldModel;
		//several intervals need multiple interval selection
		if (newMultiply)
			newModel = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		else
			//a single row or a single interval
			newModel = ((rows.length == 1) ? ListSelectionModel.SINGLE_SELECTION
					: ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		oldModel = selectionModel.getSelectionMode();
		if (oldModel == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
			return;
		if (oldModel == ListSelectionModel.SINGLE_INTERVAL_SELECTION
				&& newModel == ListSelectionModel.SINGLE_SELECTION)
			return;
		if (newModel != oldModel)
			selectionModel.setSelectionMode(newModel);
	}
}
