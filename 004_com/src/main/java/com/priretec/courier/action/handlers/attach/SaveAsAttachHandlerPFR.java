/*
 * Saves the one attachment selected in an AttachInfoTable to a file the user names. execute builds
 * a state key from the attachment type and offers the directory last used for that type. It then
 * passes the chosen file to processSelectedFile, which records the directory and writes the
 * content after confirming any overwrite. The directories are kept in the Properties object passed
 * to restoreState, which must run before execute.
 */
package com.priretec.courier.action.handlers.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.view.docview.attach.AttachInfoTable;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.ui.Request;

public class SaveAsAttachHandlerPFR extends Handler implements IStateable
{
	
    private Properties state;
	
    /**
     * Only the two-argument constructor sets this table.
     */
    private AttachInfoTable attachView;

    public SaveAsAttachHandlerPFR(IActionAccess acc)
    {
        super(acc);
    }

    public SaveAsAttachHandlerPFR(IDocActionAccess acc, AttachInfoTable attachView)
    {
        super(acc);
        this.attachView = attachView;
    }

    public void execute()
    {
        try 
        {
	    	DocAttach attach = attachView.getSelectedAttach();
            if (attach != null) 
            {
                // Each attachment type remembers its own directory: a type whose system name is
                // "X" uses the key "Attach.X.PathToSave".
                String pathStateKey = new StringBuilder("Attach.")
                	.append(attach.getAttachType().getSystemName()).append(".PathToSave").toString();
                String pathToSave = getPathToSave(pathStateKey);
                File newFile = null;
                String fname = attach.getData().getTextParam(AttachParams.FileName);
                // When the attachment has no FileName parameter, no dialog opens and nothing is
                // saved.
                if (fname != null) newFile = Request.chooseFile("", new File(pathToSave), fname);
                Window activeWindow = UITools.getComponentOwner(acc.getParentComponent());
                // A null newFile ends the command without touching the stored directory.
                if (newFile != null) processSelectedFile( activeWindow, attach, pathStateKey, newFile);
	    	}
		}
        catch (Exception ex) 
        {
        	// Exceptions from the selection, the dialogs or the writing end up here, except
        	// FileNotFoundException, which copyFileContent handles itself.
        	MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при сохранении вложения:", ex);
		}
    }

    protected boolean processSelectedFile(Window activeWindow, DocAttach attach, 
    		String pathStateKey, File selectedFile) throws Exception 
	{
		// Returns true whenever copyFileContent was called, and false only when the user declines
		// to replace an existing file.
		boolean result = false;
		// сохраним новый каталог по умолчанию
		String pathToSave = selectedFile.getParentFile().getAbsolutePath();
		// Stored before writing, so the directory is remembered even when the replacement is
		// declined.
		state.setProperty(pathStateKey, pathToSave);
		// сохранение файла
		if (selectedFile.exists()) {
			if (isFileReplace(selectedFile, activeWindow)) {
				copyFileContent(activeWindow, attach, selectedFile);
				result = true;
			}
		} 
		else {
			copyFileContent(activeWindow, attach, selectedFile);
			result = true;
		}
		return result;
	}

	protected String getPathToSave(String pathStateKey) {
		String pathToSave = state.getProperty(pathStateKey);
        // Falls back to the JVM working directory when this attachment type has no stored
        // directory yet.
        if (pathToSave == null) pathToSave = System.getProperty("user.dir");
		return pathToSave;
	}

	private static boolean isFileReplace(File selectedFile, Window activeWindow)
	{
		String message = new StringBuffer("Файл ").append(selectedFile.getPath()).append(" уже существует.\nЗаменить его?").toString();
		int res = JOptionPane.showConfirmDialog(activeWindow, message, "\u041F\u043E\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043D\u0438\u0435", JOptionPane.YES_NO_OPTION);
		// Only Yes confirms; No or closing the dialog keeps the existing file.
		if (res == JOptionPane.YES_OPTION) return true;
		return false;
	}

	private static void copyFileContent(Window activeWindow, DocAttach attach, File file) throws Exception 
	{
		try
		{
			OutputStream os = new FileOutputStream(file);
			try {
				// readData writes the attachment content into the stream, which the finally block
				// closes even if readData throws.
				attach.getData().readData(os);
			}
			finally{
				os.close();
			}
		}
		catch (FileNotFoundException ex)
		{
			// A FileNotFoundException is logged and shown to the user and not rethrown; other
			// exceptions propagate to execute.
			Log.error("Ошибка копирования вложения", ex);
			String message = "Файл вложения не найден!\n" +
							 "Подробности в логе";
			JOptionPane.showConfirmDialog(activeWindow
										 ,"Файл вложения не найден!\n" +
										  "Подробности в логе"
										 ,"Ошибка"
										 , JOptionPane.DEFAULT_OPTION
										 , JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes nothing; directories go into the shared Properties object when a file is chosen.
	 */
	@Override
	public void saveState(Properties prop, String part)
	{
	}

	@Override
	public void restoreState(Properties prop, String part)
	{
		// Keeps the caller's properties object itself, so setProperty calls in this handler update
		// it directly.
		this.state = prop;
	}
}
