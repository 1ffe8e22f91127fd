package com.priretec.courier.action.multiaction.communic;

import com.priretec.ui.table.PasswordCellEditor;
import com.priretec.ui.table.PasswordCellRenderer;
import com.priretec.ui.table.StateableJTable;

import java.awt.Component;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Таблица строк, форматирующих параметры связи
 * с заданными организациями
 */
class ExchangeStintTable extends StateableJTable
{
	/** Модель данных для таблицы строк параметров обмена */
	private ExchangeStintTableModel dataModel;

	/**
	 * Конструктоp
	 * @param _model Модель данных для таблицы
	 * @throws Exception
	 */
	ExchangeStintTable( ExchangeStintTableModel _model ) throws Exception
	{
		super( _model );
		
		dataModel = _model;
		
		TableColumnModel columnModel = getColumnModel();
		TableColumn column;
    
		// The column model is built from the table model here, so model indices equal view
		// indices.
		column = columnModel.getColumn(ExchangeStintTableModel.PASSWORD);
		column.setCellRenderer( new PasswordCellRenderer() );
		column.setCellEditor( new PasswordCellEditor() );

		column = columnModel.getColumn(ExchangeStintTableModel.ACCESS);
		column.setCellEditor( new NetworkAccessEditor( _model ) );
	}
	
	/**
	 * Вызывает редактирование пароля в первой строке, у которой задан пароль
	 */
	void editFirstPassword()
	{
	    // With no rows, nothing is edited.
	    int n = dataModel.getRowCount();
	    for( int i=0; i<n; i++ )
	    {
	    	ExchangeStint stint = dataModel.getExchangeStint(i);
	    	// Rows with a null password are skipped. setPassword() never stores null.
	    	if( stint.getPassword() != null )
	    	{
				// Начнем редактирование пароля в найденной строке
	    		editCellAt(i, ExchangeStintTableModel.PASSWORD);
	    		// Сделаем его активным
	    		Component editor = getEditorComponent();
	    		// editCellAt can refuse the edit, leaving no editor component.
	    		if( editor != null )
	    		{
	        		editor.requestFocus();
	    		}
				break;
	    	}
	    }
	}
}
