/*
 * Combo box model over a caller-supplied list that is sorted once at construction. Selected values
 * are converted through getValueFor, and checkSelected puts unknown values at the top of the list.
 */
package com.priretec.courier.view.docview.comp.models;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ComboBoxListModel 	extends AbstractListModel 
                                implements ComboBoxModel, IComboBoxModel
{
protected ComboBoxListModel()
	{
	}

public ComboBoxListModel(List itemList)
	{
	this();
	// Sorts the caller's list in place and keeps that same list, so its elements must be mutually
	// comparable.
	Collections.sort( itemList );
	this.itemList = itemList;
	}

/**
 * Returns the index of the last item equal to o. An unmatched value is inserted at index 0 and 0
 * is returned.
 */
public int checkSelected(Object o)
	{
	int i = 0, indx = -1;
    for (Iterator it = itemList.iterator(); it.hasNext(); i++)
      {
	  Object item = it.next();
      if(item != null && item.equals(o))
		indx = i;
	  }
	if (indx < 0)
		{
		addItem( o );
		indx = 0;
		}
	return indx;
	}

public Object getValueFor( Object o )
	{
	return getItemFor( o );
	}

public String getItemFor( Object o )
	{
	if (o == null)
		return "";
	return o.toString();
	}

public Object getSelectedItem()
	{
	return selectedItem;
	}

public void setSelectedItem(Object item) 
	{
	// The base conversion stores the string form: 42 becomes "42" and null becomes "".
	selectedItem = getValueFor( item );
	fireContentsChanged(this, -1, -1);
	}

public int getSize()
	{
	return itemList.size();
	}

public Object getElementAt(int i)
	{
	return itemList.get( i );
	}

protected void addItem( Object o )
	{
	if(!itemList.contains(o))
		{
		itemList.add(0, o);
        fireContentsChanged(this, -1, -1);
		}
	}

private Object selectedItem = null;
protected List itemList;

}
