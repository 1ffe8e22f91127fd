/*
 * Static helpers for document editing in the Swing UI: finding a fallback organisation, opening a
 * document in an edit frame or dialog, and committing pending table cell edits. The dialog paths
 * create a private instance whose View runnable runs on the event dispatch thread and records any
 * exception, so the calling thread can rethrow it.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.EventQueue;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public class Util 
{
	/**
	 * Uses the session's current org, else the org of the default folder; returns null when
	 * neither exists.
	 */
	public static LocalOrg getDefaultOrg() throws Exception
	{
		LocalOrg org = Session.getSession().getCurrentOrg();
		if(org==null && Session.getSession().getDefaultFolder()!=null)
		{
			int orgId = Session.getSession().getDefaultFolder().getLocalOrgId();
			org = Session.getCoreManager().getOrgManager().getLocalOrg(orgId);
		}
		return org;
	}
	
	public static void showEditDocFrame(IActionAccess acc, Doc doc, boolean modify) throws Exception
	{
		// Reuses a frame already open for this document instead of creating a second one.
		DocEditController controller = DocEditController.findFrameForDoc(doc);
		if(controller==null)
		{
			controller = DocEditController.createDocEditFrameController(doc, UITools.getComponentOwner(acc.getParentComponent()));
		}
		controller.restoreState(acc.getStateHolder(), "DocEditFrame");
		// A document with DBID 0 is always opened as modified.
		controller.setModified(modify || doc.getDBID()==0);
		controller.setVisible(true);
	}
	
	public static void showEditDocDlg(IActionAccess acc, Doc doc, boolean modify) throws Exception
	{
		new Util().invokeShowDoc(acc, doc, modify);
	}
	
	public static void showDoc(IActionAccess acc, Doc doc, boolean modify) throws Exception
	{
		new Util().invokeShowDoc(acc, doc, modify);
	}

	/**
	 * Commits any in-progress cell edit in each of the content's tables that has a view, so typed
	 * values reach the table before use.
	 */
	public static void stopEdit(IEditActionAccess acc, DocContent dc) 
	{
        Iterator<String> it = dc.getTables().elementNames();
		while(it.hasNext())
		{
			String name = it.next();
			if(acc.getTableView(name) != null)
			{
			    if(acc.getTableView(name).getTable().isEditing())
			    {
			    	acc.getTableView(name).getTable().getCellEditor().stopCellEditing();
			    }
			}
		}
	}
	
	protected Util() { }

	// Shows the document dialog on the event dispatch thread and rethrows any exception it raised
	private void invokeShowDoc(IActionAccess acc, Doc doc, boolean modify) throws Exception
	{

		View viewer = new View(acc, doc, modify);
		// On the event dispatch thread the viewer runs directly, because invokeAndWait throws an
		// Error when called from that thread.
		if(EventQueue.isDispatchThread())
		{
			viewer.run();
		}
		else
		{
			SwingUtilities.invokeAndWait(viewer);
		}
		// invokeAndWait returns only after run has finished, so exc is already set here.
		if(viewer.exc!=null) throw viewer.exc;
	}

    private class View implements Runnable
	{
		IActionAccess acc;
		Doc doc; 
		boolean modify; 
		/**
		 * Holds the failure, since Runnable.run cannot throw checked exceptions.
		 */
		Exception exc;

		View(IActionAccess acc, Doc doc, boolean modify)
		{
			this.acc = acc;
			this.doc = doc;
			this.modify = modify || doc.getDBID()==0;
		}

		@Override
		public void run()
		{
			try
			{
				DocEditDlg.showDoc(acc, doc, modify);
			}
			catch(Exception exc)
			{
				this.exc = exc;
			}
		}
	}

}
