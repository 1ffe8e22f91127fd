/*
 * Lets the user edit the free-text comment of the current document and stores it in DocComment,
 * keyed by the document's DBID. execute reads the stored comment, shows it in a modal dialog
 * through editComment, and then either inserts a new row or updates the existing one. The whole
 * step runs inside a packed action that the finally block ends; any failure is logged and shown in
 * an error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Добавление комментария к документу
 */
public class AddCommentToDoc extends Handler
{
	
	/**
	 * Preferred size in pixels of the scroll pane around the comment editor.
	 */
	protected final int ATTR_WINDOW_WIDTH = 400;
	protected final int ATTR_WINDOW_HEIGTH = 300;
	
	public AddCommentToDoc(IActionAccess _acc) 
    {
    	super(_acc);
    }

    public void execute()
    {
		IMultiDocActionAccess macc = (IMultiDocActionAccess)acc;

		try 
		{
			macc.beginPackedAction();
			Msg.logMessage("\nВвод комментария ...");

			final Doc doc = macc.getCurrentDoc();
			final String comId = "SELECT comment FROM DocComment WHERE Doc=" + doc.getDBID();
			String message = CommonUtils.getRowValue(comId);
			boolean isFirstTime = false;

			// A null result is taken to mean that no row exists yet, so editing starts from empty
			// text and the save becomes an INSERT rather than an UPDATE.
			if (message == null)
			{
				message = "";
				isFirstTime = true;
			}
			
			String mess = editComment(macc, message);
			
			// Cancelling gives null and leaves the table untouched; the finally block still ends
			// the packed action.
			if (mess == null) return;

			// экранирование кавычек для SQL-литерала
			final String escaped = mess.replace("'", "''");
			
			if (isFirstTime)
			{
				// An empty first comment creates no row, but a stored comment can be updated to
				// empty.
				if (mess.length() > 0)
				{
					// первый ввод комментария
					final String query = "INSERT INTO DocComment (Doc, comment) VALUES (" + doc.getDBID() + ", '" + escaped + "')";
					CommonUtils.executeQuery(query);
				}
			}
			else
			{
				// повторный ввод
				final String query = "UPDATE DocComment SET comment='" + escaped + "' WHERE Doc=" + doc.getDBID();
				CommonUtils.executeQuery(query);
			}
		}
		catch(Exception e)
		{
			Msg.logMessage("\nОшибка при добавлении комментария к документу!");
			MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при добавлении комментария к документу!", e);
		}
		finally
		{
			macc.endPackedAction();
		}
    }

	protected String editComment(IMultiDocActionAccess macc, String message)
	{
		JTextArea txt = new JTextArea();
		txt.setTabSize(255);
		txt.setEditable(true);
		txt.setText(message);

		JScrollPane sp = new JScrollPane(txt);
		sp.setPreferredSize(new Dimension(ATTR_WINDOW_WIDTH, ATTR_WINDOW_HEIGTH));

		int result = JOptionPane.showConfirmDialog(macc.getParentComponent(), sp, "Комментарий", JOptionPane.OK_CANCEL_OPTION);
		String msg = txt.getText();
		
		// The text is read in every case but returned only on OK; any other result, including
		// closing the dialog, gives null.
		return result == JOptionPane.OK_OPTION ? msg :  null;
	}
}
