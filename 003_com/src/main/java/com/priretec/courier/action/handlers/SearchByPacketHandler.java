/*
 * Prompts for a packet number, selects the documents matching DocByPacketSelectCondition and shows
 * them in a DocProcessResultFrame tied to the current folder. execute needs an
 * IMultiDocActionAccess to supply that folder. getPacket returns -1 when the user cancels, which
 * ends the action, and errors from the search or the frame are shown in a message box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class SearchByPacketHandler extends Handler
{

	public SearchByPacketHandler(IActionAccess access)
	{
		super(access);
	}

	@Override
	public void execute()
	{
		try
		{
			if(!(acc instanceof IMultiDocActionAccess)) return;

			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			int packet = getPacket(owner);
			if(packet == -1)
				return;

			String title = "Результат поиска";
			DefaultSelectCriteria sc = new DefaultSelectCriteria();
			sc.addSelectCondition(new DocByPacketSelectCondition(packet));
			List<ProcessResult> result = new ArrayList<ProcessResult>();
			// Each found document is wrapped in a ProcessResult with an empty message, so the
			// frame lists them without any status text.
			DocIterator iter = sc.getDocIterator();
			while(iter.hasNext())
				result.add(new ProcessResult(iter.next(), ""));
			Folder currentFolder = ((IMultiDocActionAccess)acc).getCurrentFolder();
			DocProcessResultFrame dlg = owner instanceof Frame ?
					new DocProcessResultFrame((Frame)owner, title, result, currentFolder) :
						new DocProcessResultFrame((Dialog)owner, title, result, currentFolder);
			dlg.restoreState(acc.getStateHolder(), "DocProcessResultFrame");
			dlg.setVisible(true);
		}
		catch(Exception e)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(),
					"Ошибка при попытке выполнить поиск", e);
		}
	}

	private int getPacket(Window owner)
	{
		return getPacket(owner, "");
	}

	/**
	 * Prefills the input with d. On a non-integer entry it shows an error and calls itself with
	 * the rejected text, repeating until the user enters a valid integer or cancels. A typed -1
	 * cannot be told apart from cancelling.
	 */
	private int getPacket(Window owner, String d)
	{
		int packet = -1;
		String val = (String)JOptionPane.showInputDialog(owner,
				"Номер пакета", "Номер пакета", JOptionPane.QUESTION_MESSAGE,
				null, null, d);
		if(val == null)
			return -1;
		try
		{
			packet = Integer.parseInt(val);
		}
		catch(NumberFormatException ex)
		{
			JOptionPane.showMessageDialog(null, "Неверное значение номера пакета",
					"Ошибка", JOptionPane.ERROR_MESSAGE);
			packet = getPacket(owner, val);
		}
		
		return packet;
	}
	
	class DocByPacketSelectCondition implements IDocSelectCondition
	{
		private int packet;

		public DocByPacketSelectCondition(int packet)
		{
			this.packet = packet;
		}

		public String getSelectQuery(String select)
		{
			// Appends one placeholder to the caller's query, which setWhereValues must fill in the
			// same order.
			select += " AND Doc.ID IN (" +
					"SELECT Doc FROM DESTINATION " +
					"WHERE PACKET IN (" +
					"SELECT ID FROM sendpacket " +
					"WHERE FILENAME = ?))";
			return select;
		}

		public int setWhereValues(PreparedStatement select, int parameterIndex) throws SQLException
		{
			// Binds the packet at the given position and returns the next free one; for example, 3
			// in binds the value at 3 and returns 4.
			int index = parameterIndex;
			select.setInt(index++, packet);
			return index;
		}
	}
}
