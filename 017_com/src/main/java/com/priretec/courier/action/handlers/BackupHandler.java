/*
 * Archives dictionary tables. execute fills a parameter dialog's destinations from the default
 * recipient list of the UPGRADEDICT document type and keeps the dialog's state in the action's
 * state holder. On OK, BackUpWorker runs under a wait dialog and, if tables were chosen,
 * createUpgradeDocuments configures and runs a Backup. Each generator that Backup yields is passed
 * to CreatorUpdate. The handler is also the Backup's error listener: registerError appends to the
 * shared errors list, which is cleared before each run and shown in a scrolling text area
 * afterwards.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.dictupgrade.CreatorUpdate;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.dictionary.upgrade.reader.BackUpErrorListener;
import com.priretec.dictionary.upgrade.reader.Backup;
import com.priretec.dictionary.upgrade.reader.IGenerator;
import com.priretec.dictionary.view.upgrade.BackupParamDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BackupHandler extends Handler implements BackUpErrorListener
{
	private static final String		DOCTYPE_UPGRADEDICT		= "UPGRADEDICT";
	private static final String		DIALOG_PROPERTY_NAME	= "DlgBackup";
	private static final String		TITLE					= "Архивирование справочников";

	/**
	 * Filled through registerError while a backup runs; createUpgradeDocuments clears it first, so
	 * only the current run's errors are shown.
	 */
	private final List				errors					= new ArrayList();

	public BackupHandler(IActionAccess actionAccess)
	{
		super(actionAccess);
	}

	@Override
	public void execute()
	{
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		BackupParamDlg dialog = BackupParamDlg.create(owner);
		dialog.setLocationRelativeTo(owner);

		Properties stateHolder = acc.getStateHolder();
		// The return value is ignored; on failure setAvailableDestinations is never reached and an
		// error box has already been shown.
		tryToSetAvailableDestinationsList(dialog);
		dialog.restoreState(stateHolder, DIALOG_PROPERTY_NAME);
		dialog.setVisible(true);

		// State is saved whatever the return status, so the next opening restores the last entries
		// even after a cancel.
		dialog.saveState(stateHolder, DIALOG_PROPERTY_NAME);
		if (dialog.getReturnStatus() == BackupParamDlg.RET_OK)
		{
			final String message = "Подождите, пожалуйста. Идёт архивирование справочников";
			WaitPleaseDlg wp;
			if (owner instanceof Frame)
			{
				wp = new WaitPleaseDlg((Frame) owner, TITLE, message);
			} else
			{
				wp = new WaitPleaseDlg((Dialog) owner, TITLE, message);
			}
			wp.runWork(new BackUpWorker(wp, dialog));

		}
	}

	/**
	 * Если список не удалось получить, то выведем соответствующее сообщение об ошибке и
	 * вернём пустой список.
	 */
	private List tryToSetAvailableDestinationsList(BackupParamDlg dialog)
	{
		List fullDestinationsList = new LinkedList();

		try
		{
			fullDestinationsList = getFullDestinationsList();
			// An exception here is also caught, but the method then returns the fully built list
			// rather than an empty one.
			dialog.setAvailableDestinations(fullDestinationsList);

		} catch (Exception e)
		{
			Msg.logStackTrace(e);
			MsgBox.showErrorMessage(acc.getParentComponent(), "Не удалось получить полный список корреспондентов", e);
		}

		return fullDestinationsList;
	}

	private void createUpgradeDocuments(BackupParamDlg dialog, Set tablesSet) throws Exception
	{
		final Backup backup = new Backup();

		// Dates are set only when history is enabled; otherwise the Backup's date range is left as
		// it is.
		if (dialog.isEnableHistory())
		{
			backup.setStartDate(dialog.getDateFirst());
			backup.setStopDate(dialog.getDateLast());
		}
		List destination = dialog.getSelectedDestinations();

		// Backup receives correspondents as system-name strings, while CreatorUpdate receives the
		// full DocDestination list.
		List correspondents = new ArrayList();
		Iterator it = destination.iterator();
		while (it.hasNext())
		{
			DocDestination docDestination = (DocDestination) it.next();
			String name = docDestination.getTargetOrg().getSystemName();
			correspondents.add(name);
		}

		backup.setTableSet(tablesSet);
		backup.setCorrespondents(correspondents);
		backup.setErrorListener(this);
		try
		{
			// Cleared just before execute so registerError calls come only from this run.
			errors.clear();
			backup.execute();
			final CreatorUpdate creatorUpdate = new CreatorUpdate(destination);
			// Generators are consumed inside the try so backup.close runs even if execute,
			// CreatorUpdate or make throws; the exception then reaches BackUpWorker.
			for (Iterator it2 = backup.iterator(); it2.hasNext();)
			{
				final IGenerator generator = (IGenerator) it2.next();
				creatorUpdate.make(generator);
			}
		} finally
		{
			backup.close();
		}
		// This block is reached only when the run completed without throwing; a thrown exception
		// skips this error report.
		if (errors.size() != 0)
		{
			// The preferred height is fixed at 150 pixels so a long error list scrolls inside the
			// JScrollPane; the width still follows the text.
			final JTextArea errs = new JTextArea()
			{
				@Override
				public Dimension getPreferredSize()
				{
					Dimension d = super.getPreferredSize();
					d.height = 150;
					return d;
				}
			};
			errs.setEditable(false);
			for (Iterator it2 = errors.iterator(); it2.hasNext();)
			{
				// Entries are appended with no separator between them, each rendered by its own
				// toString.
				errs.append(it2.next().toString());
			}
			JOptionPane.showMessageDialog(acc.getParentComponent(), new JScrollPane(errs), "Ошибка", JOptionPane.ERROR_MESSAGE);
		}

	}

	private List getFullCorrespondentsList() throws Exception
	{
		// With no default recipient list on the type, the result is empty and the dialog offers no
		// destinations.
		final DocType type = DocType.getType(DOCTYPE_UPGRADEDICT);
		final RecipientList defaultRecipientList = type.getDefaultRecipientList();
		List result;
		if (defaultRecipientList != null)
		{
			result = defaultRecipientList.getRecipients(LocalOrg.getCurrentOrg());
		} else
		{
			result = new ArrayList();
		}
		return result;
	}

	private List getFullDestinationsList() throws Exception
	{
		final List result = new ArrayList();
		final List correspondents = getFullCorrespondentsList();
		for (Iterator iterator = correspondents.iterator(); iterator.hasNext();)
		{
			// Each recipient is cast to ExternalOrg; another type throws ClassCastException, which
			// tryToSetAvailableDestinationsList catches.
			ExternalOrg externalOrg = (ExternalOrg) iterator.next();
			final DocDestination docDestination = new DocDestination(externalOrg);
			result.add(docDestination);
		}
		return result;
	}

	class BackUpWorker implements Runnable
	{
		private WaitPleaseDlg		wp;

		private BackupParamDlg		dialog;

		public BackUpWorker(WaitPleaseDlg wp, BackupParamDlg dialog)
		{
			this.wp = wp;
			this.dialog = dialog;
		}

		public void run()
		{
			try
			{
				// Copied into a HashSet so duplicate table entries collapse; an empty selection
				// skips the backup without any message.
				Set tablesSet = new HashSet(dialog.getTables());
				if (!tablesSet.isEmpty())
				{
					createUpgradeDocuments(dialog, tablesSet);
				}
			} catch (Throwable exc)
			{
				Msg.logStackTrace(exc);
				MsgBox.showErrorMessage(wp, TITLE, exc);
			}

		}

	}

	/**
	 * Called by Backup as its error listener; the error is only queued and is displayed after the
	 * run.
	 */
	public void registerError(Object error)
	{
		errors.add(error);
	}

}
