/*
 * Saves the attachments selected in an AttachInfoTable as files in one directory the user picks.
 * execute reads the selection, offers the last used directory, checks that the chosen directory is
 * writable and passes it to processSelectedPath. processSelectedPath records that directory and
 * writes each attachment, asking before it overwrites an existing file. The remembered directory
 * lives in the Properties object passed to restoreState, so restoreState must run before execute.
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
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.ui.Request;

public class SaveAllAttachHandlerPFR extends Handler implements IStateable
{
	/**
	 * Key under which the last chosen directory is kept in the shared state properties.
	 */
	public static final String PATH_STATE_KEY = "Attach.SaveAll.PathToSave";
	
    private Properties state;
	
    /**
     * Only the two-argument constructor sets this table; execute reads the selection from it.
     */
    private AttachInfoTable attachView;

    public SaveAllAttachHandlerPFR(IActionAccess acc)
    {
        super(acc);
    }

    public SaveAllAttachHandlerPFR(IDocActionAccess acc,
                                   AttachInfoTable attachView)
    {
        super(acc);
        this.attachView = attachView;
    }

    public void execute()
    {
    	List<DocAttach> attaches = attachView.getSelectedAttaches();
    	// With nothing selected the command ends before any dialog opens.
    	if (attaches.isEmpty()) return;
        Window activeWindow = UITools.getComponentOwner(acc.getParentComponent());
        // получим каталог для сохранения
        String pathToSave = getPathToSave();
        try
        {
        	File path = Request.chooseDir("", new File(pathToSave));
            // A null result from chooseDir ends the command with nothing saved and the stored
            // directory unchanged.
            if (path == null) return;
            if (!path.canWrite()) {
            	MsgBox.showErrorMessage("У вас нет прав на запись в выбранный каталог.");
            	return;
            }
            processSelectedPath(attaches, activeWindow, path);
        }
        catch (Exception ex)
        {
        	// Any exception from choosing the directory or writing files, except the
        	// FileNotFoundException handled in copyFileContent, stops the loop and is shown here.
        	MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при сохранении вложения:", ex);
        }
    }

	protected boolean processSelectedPath(List<DocAttach> attaches, Window activeWindow, File pathToSave)
			throws Exception 
	{
		// Ends true if at least one attachment was written. For example, three attachments where
		// one replacement is declined, one fails with FileNotFoundException and one is written
		// give true.
		boolean result = false; 
        // сохраним новый каталог по умолчанию
        state.setProperty(PATH_STATE_KEY, pathToSave.getAbsolutePath());

    	// The directory is stored before any file is written, so it is remembered even when every
    	// attachment is skipped or fails.
    	for (DocAttach docAttach : attaches) {
    		// A null file name makes new File throw NullPointerException, which ends the loop and
    		// reaches the handler in execute. For a stored name "docs/a.pdf", only "a.pdf" is
    		// created in the chosen directory.
    		String fileName = docAttach.getData().getTextParam(AttachParams.FileName);
    		// только имя файла, без каталогов из вложения
    		File outFile = new File(pathToSave, new File(fileName).getName());
    		// сохранение файла
    		if (outFile.exists()) {
    			// A declined replacement skips this attachment without changing result.
    			if (isFileReplace(outFile, activeWindow))
    			{
    				result |= copyFileContent(activeWindow, docAttach, outFile);
    			}
    		}
    		else {
    			result |= copyFileContent(activeWindow, docAttach, outFile);
    		}
		}
    	return result;
	}

	protected String getPathToSave() {
		String pathToSave = state.getProperty(PATH_STATE_KEY);
        // Falls back to the JVM working directory when no directory has been stored yet.
        if (pathToSave == null) pathToSave = System.getProperty("user.dir");
		return pathToSave;
	}

	protected boolean isFileReplace(File selectedFile, Window activeWindow)
	{
		String message = new StringBuffer("Файл ").append(selectedFile.getPath()).append(" уже существует.\nЗаменить его?").toString();
		int res = JOptionPane.showConfirmDialog(activeWindow, message, "\u041F\u043E\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043D\u0438\u0435", JOptionPane.YES_NO_OPTION);
		// Only the Yes button confirms; No or closing the dialog returns false.
		if (res == JOptionPane.YES_OPTION) return true;
		return false;
	}

	protected boolean copyFileContent(Window activeWindow, DocAttach attach, File file)
			throws Exception 
	{
		try
		{
			// readData writes the attachment content into this stream, which the finally block
			// closes even when readData throws.
			OutputStream os = new FileOutputStream(file);
			try {
				attach.getData().readData(os);
			}
			finally{
				os.close();
			}
			return true;
		}
		catch (FileNotFoundException ex)
		{
			// A FileNotFoundException, from opening the output file or from readData, is logged
			// and reported to the user. The method then returns false so processSelectedPath does
			// not count the file; other exceptions propagate to execute.
			Log.error("Ошибка копирования вложения", ex);
			String message = "Файл вложения не найден!\n" +
							 "Подробности в логе";
			JOptionPane.showConfirmDialog(activeWindow
										 ,"Файл вложения не найден!\n" +
										  "Подробности в логе"
										 ,"Ошибка"
										 , JOptionPane.DEFAULT_OPTION
										 , JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Writes nothing; the directory is put into the same Properties object at the moment it is
	 * chosen.
	 */
	@Override
	public void saveState(Properties prop, String part)
	{
	}

	@Override
	public void restoreState(Properties prop, String part)
	{
		// Keeps a reference to the caller's properties, so later setProperty calls go straight
		// into them.
		this.state = prop;
	}
}
