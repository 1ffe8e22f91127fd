/*
 * Style model that ignores the row and the selection, focus and error flags and returns one style
 * per model column from a lazily created map. setColumnStyle with a null style removes that
 * column's entry; a column without an entry, or any column before the first style is set, yields
 * null, which StyledTable.applyStyle treats as no change.
 */
package com.priretec.ui.table;

import com.priretec.ui.IStyle;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.table.TableModel;

public class TableColumnStyleModel
       extends AbstractStyleTableModel
{
    
    /**
     * ключ указывает на столбцы
     */
	private Map styleMap;
	
	public TableColumnStyleModel()
	{
		super();
	}

	public void setColumnStyle(int column, IStyle style)
	{
		if (style != null)
		{
			if (styleMap == null)
			{
				styleMap = new Hashtable();
			}
		
			styleMap.put(new Integer(column), style);
		}
		else if (styleMap != null)
		{
			styleMap.remove(new Integer(column));
		}
	}
	
	public IStyle getStyle(int row, int column, TableModel model,
			boolean selected, boolean atFocus, boolean withError)
	{
		return getColumnStyle(column, model, selected, atFocus, withError);
	}
	
	public IStyle getColumnStyle(int column, TableModel model,
			boolean selected, boolean atFocus, boolean withError)
	{
		if (styleMap != null)
		{
			return (IStyle)styleMap.get(new Integer(column));
		}
		
		return null;
	}
	
	
}
