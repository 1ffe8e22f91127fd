/*
 * Saves the attachment selected in an attachment table to a file the user picks. It remembers the
 * last folder for each attachment type in the Properties object passed to restoreState, so
 * restoreState has to run before execute. execute seeds a file chooser with the remembered folder
 * and a suggested name, then shows the save dialog again and again until the user cancels or
 * processSelectedFile writes the file. processSelectedFile records the folder, asks before
 * overwriting and streams the attachment data into the file.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Обработчик действия "Сохранить как".
 */
public class SaveAsAttachHandler
	extends Handler
	implements IStateable
{
	private Properties state = null;
	private AttachInfoTable attachView = null;
	
	public SaveAsAttachHandler(IActionAccess acc)
	{
		super(acc);
	}
	
	public SaveAsAttachHandler(IDocActionAccess acc, AttachInfoTable attachView)
	{
		super(acc);
		this.attachView = attachView;
	}
	
	public void execute()
	{
		try
		{
			DocAttach attach = this.attachView.getSelectedAttach();
			if (attach != null)
			{
				// The key is built from the attachment type's system name, so each type keeps its
				// own last folder; type "X" gives "Attach.X.PathToSave".
				String pathStateKey = "Attach."+attach.getAttachType().getSystemName()+".PathToSave";
				String pathToSave = getPathToSave(pathStateKey);
				final JFileChooser chooser = new AdvancedFileChooser(pathToSave);
				// Attachments based on the Text type carry no file name parameter, so "text.txt"
				// is suggested; for other types a null FileName leaves the chooser without a
				// preselected file.
				boolean testAttach = attach.getAttachType().getBaseSystemName()
						.equals(AttachTypes.Text.name());
				String fname = testAttach ? "text.txt" :
					attach.getData().getTextParam(AttachParams.FileName); 
				if (fname != null)
					chooser.setSelectedFile(new File(pathToSave, fname));
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				Window activeWindow = UITools.getComponentOwner(acc.getParentComponent());
				boolean done = false;
				// Declining to overwrite makes processSelectedFile return false, so the dialog
				// reopens until a file is written or the user cancels.
				while (!done)
				{
					int result = chooser.showSaveDialog(activeWindow);
					done = result == JFileChooser.CANCEL_OPTION;
					if (!done)
					{
						final File selectedFile = chooser.getSelectedFile();
						done = processSelectedFile(activeWindow, attach, pathStateKey, selectedFile);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Exceptions from the dialog, the state lookup or writing the data all end up in this
			// error box.
			MsgBox.showErrorMessage( acc.getParentComponent(), 
				"Ошибка при сохранении вложения:", (Throwable) ex);
		}
	}

	protected boolean processSelectedFile(final Window activeWindow,
			final DocAttach attach, String pathStateKey, final File selectedFile)
			throws Exception
	{
		boolean result = false;
		// The folder is stored before the overwrite question, so it is remembered even if the user
		// then declines.
		String pathToSave = selectedFile.getParentFile().getAbsolutePath();
		state.setProperty(pathStateKey, pathToSave);
		if (!selectedFile.exists() || isFileReplace(selectedFile, activeWindow))
		{
			copyFileContent(activeWindow, attach, selectedFile);
			result = true;
		}
		return result;
	}

	protected String getPathToSave(String pathStateKey)
	{
		// Reading the state throws if restoreState has not supplied a Properties object yet.
		String pathToSave = this.state.getProperty( pathStateKey);
		if (pathToSave == null)
			pathToSave = System.getProperty("user.dir");
		return pathToSave;
	}

	private boolean isFileReplace(final File selectedFile, Window activeWindow)
	{
		String message = new StringBuffer("Файл ").append(selectedFile.getPath())
				.append(" уже существует.\nЗаменить его?").toString();
		int res = JOptionPane.showConfirmDialog(activeWindow, 
				message, 
				"Подтверждение", 
				JOptionPane.YES_NO_OPTION);
		return res == JOptionPane.YES_OPTION;
	}

	private void copyFileContent( Window activeWindow, final DocAttach attach, 
				final File file) throws Exception
	{
		try 
		{
			OutputStream os = new FileOutputStream(file);
			try
			{
				attach.getData().readData(os);
			}
			finally
			{
				// Closing in finally releases the file even when readData fails; that failure
				// still propagates to execute's error box.
				os.close();
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// A FileNotFoundException (the target cannot be opened for writing) is logged and
			// shown but not rethrown, so processSelectedFile still returns true and the dialog
			// loop ends.
			Msg.logMessage("\"Файл вложения не найден: "+fnfe.getMessage());
			final String message = "Файл вложения не найден!\nПодробности в логе";
			JOptionPane.showConfirmDialog(activeWindow, message, 
					"Ошибка",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public void restoreState(Properties prop, String part)
	{
		// Only the reference is kept, and processSelectedFile writes the chosen folders straight
		// into it.
		this.state = prop;
	}

	/**
	 * Nothing is written here because the chosen folders are already set on the shared Properties
	 * object.
	 */
	@Override
	public void saveState(Properties prop, String part)
	{
	}

}
