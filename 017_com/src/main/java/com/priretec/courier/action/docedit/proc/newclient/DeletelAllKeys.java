/*
 * A variant of DeleteUsedKeys that reuses its settings and its feature-field check, but empties
 * the whole configured table instead of only the used rows. If checkInput fails, nothing changes,
 * and a missing table view is skipped without a message.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.util.TableUtils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;

import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

public class DeletelAllKeys extends DeleteUsedKeys
{
	public final static String STR_CLASS_ID = "@author <author@dev.example> " +
													"\n$Revision: 1.2 $ Date: 21.12.2004 : 14:01:36";
	
	private final static Log logger = Log.getLogger ( DeletelAllKeys.class.getName() );
	
	/**
	 * Hides the parent's constant of the same name; the constructor passes this text to the parent
	 * as the action name.
	 */
	private static final String STR_NUL_MSG = "Удаление всех значений в таблице";

	public DeletelAllKeys()
	{
		super ( STR_NUL_MSG );
	}

	
	public void init ( final Element elem )
	{
	  // No settings of its own; the table and feature-field names come from the parent's init.
	  super.init ( elem );
	}

	public final void invoke ( final IEditActionAccess iEAA, final DocContent docCon, final String s ) 
	{
		logger.fine ( ">>> DeletelAllKeys.invoke [begin" );
		if ( !checkInput ( iEAA, docCon ) ) return;
	
		this.acc = iEAA;

		IDocTableView tableView = this.acc.getTableView ( this.docTableName );

		logger.fine ( "docTableName = '" + this.docTableName + '\'' );
    if ( null != tableView )
    {
      final JTable jTable = (JTable) tableView.getComponent();
      final DocTableModel docTableModel = (DocTableModel) jTable.getModel();
      // All rows go at once, whatever their date column holds, so no index bookkeeping is needed.
      TableUtils.removeAll ( docTableModel );
      jTable.updateUI();
    }

		logger.fine ( ">>> DeletelAllKeys.invoke [end]" );
	}
}
