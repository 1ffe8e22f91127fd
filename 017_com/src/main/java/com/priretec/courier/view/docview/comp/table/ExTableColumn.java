/*
 * Table column that can remember its preferred width and later reapply it as both the preferred
 * and the current width.
 */
package com.priretec.courier.view.docview.comp.table;

import javax.swing.table.TableColumn;

public class ExTableColumn extends TableColumn {
	/**
	 * Stays -1 until safeWidth runs, so restoreWidth does nothing before then.
	 */
	private int widthSafe = -1 ;

	public ExTableColumn(int indx) {
		super(indx);
	}
	
	public void safeWidth() {
		widthSafe = super.getPreferredWidth(); 
	}
	
	public void restoreWidth() {
		if( widthSafe != -1 ) {
			super.setPreferredWidth( widthSafe );
			super.setWidth( widthSafe ) ;
		}
	}

}
