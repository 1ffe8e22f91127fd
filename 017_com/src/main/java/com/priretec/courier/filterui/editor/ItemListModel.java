/*
 * A combo model over a fixed master vector and a working list shown to the combo. The working list
 * can switch between the full list and a reduced list of FieldItem copies with the document type
 * hidden, while the selection is tracked apart from both.
 */
package com.priretec.courier.filterui.editor;

public class ItemListModel extends javax.swing.AbstractListModel implements javax.swing.ComboBoxModel 
{
	
	private java.util.Vector allItems;

	private java.util.Vector items;
	
	protected Object current = null;
	


	public ItemListModel(java.util.Vector list) 
	{ 
		allItems = list;
		
		// A shallow clone, so items can be emptied and refilled without changing allItems.
		items = (java.util.Vector) allItems.clone();
	}
	


	public Object getSelectedItem() 
	{ 
		return current; 
	}
	
	public void setSelectedItem(Object item) 
	{ 
		current = item;

		fireContentsChanged(this, -1, -1);
	}
	
	public void refreshList(boolean b)
	{
		if (b)
		{
			items.removeAllElements();
			java.util.Enumeration e = allItems.elements();
			
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				
				if ( o instanceof FieldItem )
				{
					// Each FieldItem is cloned before its document type is hidden, which leaves
					// the originals untouched, and contains then skips copies that have become
					// equal.
					FieldItem fi = (FieldItem) (((FieldItem) o).clone());
					
					fi.showDocType(false);
					
					if ( !items.contains(fi) )
					{
						
						items.add(fi);
					}
				}
			}
		}
		else
		{
			items = (java.util.Vector) allItems.clone();
		}
		
		fireContentsChanged(this, -1, -1);
	}

	public int getSize() { return items.size(); }
	
	public Object getElementAt(int indx) { return items.elementAt(indx); }	
}
