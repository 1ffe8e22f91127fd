/*
 * Opens the administrator dialog from a menu command. The window title is built from the session
 * config and the current user. The dialog is built and loaded off the event thread by
 * AdminOpenWorker while a wait dialog is shown. Once shown, its layout is saved and changed state
 * flags are applied to the main frame. Any failure along the way ends in a single error message
 * box.
 */
package com.priretec.courier.admin.action;

import com.priretec.courier.admin.AdminActionAccess;
import com.priretec.courier.admin.AdminHelpInit;
import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.app.MainFrame;
import com.priretec.courier.app.Session;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.beans.Introspector;
import java.util.Properties;

import javax.swing.SwingWorker;

public class AdminHandler extends Handler
{
	public AdminHandler(IActionAccess acc) 
	{
		super(acc);
	}

	public void execute() 
	{
		try 
		{
	    	String registeredUser	= Session.getSession().getCurrentUser().getName();
	    
	  		Properties prop		= Session.getSession().getConfig();
	  		
	  		String moduleName	= prop.getProperty("ModelName");
	
	  		String defaultTitle = "Администратор системы АЛЬФА ШЛЮЗ";
	  		
			// The title comes from the AdminTitle property, falling back to the same text as
			// defaultTitle; with module X and user U it becomes "<title> - X (U)".
			StringBuffer title = new StringBuffer( prop.getProperty( AdminSystemProperties.AdminTitle.name(), 
			        												 "Администратор системы АЛЬФА ШЛЮЗ") );
			if (moduleName != null) title.append(" - ").append(moduleName);
			title.append(" (").append(registeredUser).append(')');
	    	
	    	// Runs before the worker, which asks HelpManager for the AdminHelpSet broker while
	    	// building the dialog.
	    	new AdminHelpInit(prop).execute();

	    	// Диалог окна администратора
	    	Window owner = UITools.getComponentOwner(acc.getParentComponent());
	    	WaitPleaseDlg waitPleaseDlg = new WaitPleaseDlg(owner, 
	    													"Пожалуйста, подождите", 
	    													"Идет загрузка Администратора...");
	    	AdminOpenWorker adminOpenWorker = new AdminOpenWorker(owner, title.toString());
	    	waitPleaseDlg.runWork(adminOpenWorker);
	    	
	    	// get() returns the dialog built in doInBackground, or throws an ExecutionException if
	    	// construction or loadData failed; that exception lands in the catch below.
	    	MainDialog dlg	= adminOpenWorker.get();
	    	
	    	// Layout is restored before showing and saved after, both under the same "AdminDlg"
	    	// key in the shared state holder.
	    	dlg.restoreState( acc.getStateHolder(), "AdminDlg" );
	    	
	    	dlg.setVisible(true);

	    	dlg.saveState( acc.getStateHolder(), "AdminDlg" );
			
	    	dlg		= null;
			
			// The cast requires the action access object to be the MainFrame; otherwise the
			// ClassCastException ends in the error box.
			MainFrame mainFrame = (MainFrame)acc;
			
			AdminActionAccess adminActionAccess = new AdminActionAccess(mainFrame);
			StateFlags.getInstance().applyChanges(adminActionAccess);
					
			mainFrame.saveProgramState();
			
			Introspector.flushCaches();
	    } 
	    catch (Throwable ex) 
	    {
			// Catching Throwable means errors as well as exceptions end in the message box instead
			// of propagating to the menu.
			MsgBox.showErrorMessage( acc.getParentComponent(), "Ошибка:", ex );
	    }
	}

	class AdminOpenWorker extends SwingWorker<MainDialog, Void>
	{
		private final Window owner; 
		private final String title;
		
		public AdminOpenWorker(Window owner, String title) 
		{
			super();
			
			this.owner	= owner;
			this.title	= title;
		}

		@Override
		protected MainDialog doInBackground() throws Exception 
		{
			// Both construction and loadData run on the worker thread; the dialog is handed back
			// to execute through get().
			MainDialog result = new MainDialog( owner, title.toString(), 
												HelpManager.getHelpBroker( AdminSystemProperties.AdminHelpSet.name() ) );
			result.loadData();
			
			return result;
		}		
	}
}
