/*
 * Dictionary action factory that claims a table only when a document edit descriptor exists for
 * it. It then builds the base action list with its own add, copy and property actions plugged into
 * the base factory's hooks, and adds a print action and a preview action that shares that print
 * action.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.view.DefaultDictActionFactory;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.ui.action.ActionList;

import javax.swing.Action;

public class CourierDictActionFactory  extends DefaultDictActionFactory
{
	public boolean canHandleTable(Table _table)
	{
		// A fresh DictTableDocType is made for each query, and the table counts as handled only
		// when DescriptorReader reports an edit descriptor for that type's ID.
		DictTableDocType type = new DictTableDocType(_table);
		return DescriptorReader.getInstance(type).existEdit(type.getID());
	}
	
	//-----------------------------------------------------------------
	public ActionList createActionList(IDictActionAccess acc,Table table) throws Exception 
	{
		ActionList alist = super.createActionList(acc,table);
		// A null entry is added between the base actions and the print pair.
		alist.addAction(null);
		Action a = new CourPrintAction(acc,"com/priretec/courier/image/");
		alist.addAction(a);
		// The preview gets the same print action instance, so printing from the preview runs that
		// exact action.
		alist.addAction(new CourPrintPreviewAction(acc,"com/priretec/courier/image/",a));
		return alist;
	} 
	//-----------------------------------------------------------------
	protected Action createPropertyAction(IDictActionAccess acc) 
	{
		// All three action hooks load their icons from the same image directory.
		return new CourPropertyAction(acc,"com/priretec/courier/image/");
	}
	//-----------------------------------------------------------------
	protected Action createCopyAction(IDictActionAccess acc) 
	{
		return new CourCopyAction(acc,"com/priretec/courier/image/");
	}
	//-----------------------------------------------------------------
	protected Action createAddAction(IDictActionAccess acc) 
	{
		return new CourAddAction(acc,"com/priretec/courier/image/");
	}
}
