/*
 * Table cell editor that does its editing through a new CheckComponent passed to
 * DefaultCellEditor.
 */
package com.priretec.courier.filterui.editor.components;

import javax.swing.DefaultCellEditor;

/**
 * Редактор ячейки с флажком
 */
public class CheckEditComponent extends DefaultCellEditor  {
	
	public CheckEditComponent() {
		super(new CheckComponent());
	} 
    
    
}
