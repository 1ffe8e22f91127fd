/*
 * Gives administration classes a way to ask the main frame to rebuild document-type actions, the
 * folder tree, the menu and the dictionary menu without using the frame directly. Each request is
 * queued with SwingUtilities.invokeLater. The caller returns at once, and the work runs later on
 * the event dispatch thread. Because of this, failures never reach the caller: they are shown in a
 * message box or rethrown on that thread. The parent component and state holder are read from the
 * frame on the calling thread.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * Класс, обеспечивающий доступ к методам класса MainFrame из классов пакета администрирования.
 */
public class AdminActionAccess implements IAdminActionAccess
{
	IMainFrame mainFrame;

	public AdminActionAccess(IMainFrame mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	public void changeDocTypes()
	{
		// Inside the task, actions are rebuilt first and only then is the current document list
		// reloaded.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try
				{
					mainFrame.setupDocTypeActions();
					mainFrame.reloadCurrentDocList();
				}
				catch (Exception ex)
				{
					MsgBox.showErrorMessage(getParentComponent(),
							com.priretec.courier.Messages.getString("MainFrame.DocTypeListError"), ex);
				}
			}
		});
	}

	/**
	 * The list is captured by reference and read only when the queued task runs, so the task sees
	 * any change the caller makes to it before then.
	 */
	public void changeFolderTree(final List<LocalOrg> localOrgs)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try
				{
					// Список подключений
					mainFrame.setLocalOrgs(localOrgs);
				}
				catch (Throwable ex)
				{
					MsgBox.showErrorMessage(getParentComponent(),
							com.priretec.courier.Messages.getString("MainFrame.FolderTreeError"), ex);
				}
			}
		});
	}

	public void reloadMenu() throws Exception
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try
				{
					mainFrame.reloadMenu();
				}
				catch (Exception ex)
				{
					// The throws clause of reloadMenu never carries these failures; they are
					// wrapped and rethrown on the event dispatch thread, after the method has
					// returned.
					throw new RuntimeException(ex);
				}
			}
		});
	}

	@Override
	public void setupDictionaryMenu()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				mainFrame.setupDictionaryMenu();
			}
		});
	}

	@Override
	public Component getParentComponent()
	{
		return mainFrame.getParentComponent();
	}

	@Override
	public Properties getStateHolder()
	{
		return mainFrame.getStateHolder();
	}
}
