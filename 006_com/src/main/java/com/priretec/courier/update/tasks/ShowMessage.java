/*
 * Shows a modal warning dialog with the configured message. With messagetype unset or "1" there is
 * a single button and the update always continues; any other value offers continue and cancel
 * buttons.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import javax.swing.JOptionPane;

public class ShowMessage extends Task
{
	private String message, messagetype;
							 
	public void setMessage(String message) { this.message = message; }
	public void setMessagetype(String messagetype) { this.messagetype = messagetype; }
	
	@Override
	public void execute() throws UpdateException
	{
		if(messagetype==null || messagetype.equals("1")) { JOptionPane.showConfirmDialog(null, message, "Внимание!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE); }
		else
		{
			Object[] options = {"Продолжить", "Отменить"};
			int result = JOptionPane.showOptionDialog(null, message, "Внимание!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			// Index 1 is the second option. Closing the dialog returns JOptionPane.CLOSED_OPTION
			// (-1), so only an explicit click on the second button stops the update.
			if(result == 1) throw new UpdateException("Обновление отменено.");
		}
	}
}
