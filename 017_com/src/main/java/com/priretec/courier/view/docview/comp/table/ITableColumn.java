/*
 * Contract for a table column that reports its value class and accepts an argument set.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.field.ArgumentSet;

/**
 * Колонка имеющая дополнительное описание
 * 
 */
public interface ITableColumn {

	Class getColumnClass() ;

	void setArguments(ArgumentSet arguments);

}
