/*
 * Lets an included filler read and set the row state of the enclosing FillerGroup. setParent looks
 * the group up, so every accessor relies on the filler having been attached under a group first.
 */
package com.priretec.courier.ext.tools.filler;

class FillFromInclude extends Filler {

	FillerGroup group;
	
	public void setParent(IFiller parent) {
		super.setParent(parent);
		group = (FillerGroup) getOwner(FillerGroup.class);
	}

	public int getRowInDestTable() {
		return group.getRowInDestTable();
	}

	public void setRowInDestTable(int rowInDestTable) {
		group.setRowInDestTable(rowInDestTable);
	}

	public int getRowInSrcTable() {
		return group.getRowInSrcTable();
	}

	public void setRowInSrcTable(int rowInSrcTable) {
		group.setRowInSrcTable(rowInSrcTable);
	}

	public int[] getRowsInSrcTable() {
		return group.getRowsInSrcTable();
	}

	public void setRowsInSrcTable(int[] rowsInSrcTable) {
		group.setRowsInSrcTable(rowsInSrcTable);
	}
	
}
