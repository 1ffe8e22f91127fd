/*
 * Lets the user pick a dial-up connection from the default phone book and stores its entry name in
 * a configured document field. The field name comes from the "field" attribute, and the current
 * field value is preselected when it matches an entry.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.net.dun.pd.DUNSystem;
import com.priretec.net.dun.pd.PhoneBook;
import com.priretec.net.dun.pd.PhoneBookEntry;
import com.priretec.ui.UITools;

import java.awt.Choice;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class GetDialUpName extends AbstractEditProc {
	private String field;
		
	public GetDialUpName() {
		super("Получение имени удаленного соединения");
	}

	@Override
	public void init(Element xnode) {
		field = xnode.getAttribute("field");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		Object[]			options				= { "ОК" };
		// The Choice is read after the dialog whether it closed normally, was dismissed, or an
		// error occurred. Entries added before a failure can still be written.
		Choice				ch					= new Choice();
		
		try {
			PhoneBook book = DUNSystem.getInstance().getDefaultPhoneBook();
			for (PhoneBookEntry entry: book.getEntries()) {
				ch.add(entry.getEntryName());
			}
			// Selecting a name that is not in the list changes nothing, so the first entry,
			// selected automatically when added, stays selected.
			ch.select(dc.getField(field).getValue());
			
			// The dialog's return value is ignored; closing it by any means keeps the current
			// selection.
			JOptionPane.showOptionDialog(
					UITools.getComponentOwner(acc.getParentComponent()), 
					ch,
					"Выбор удаленного соединения",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[0]);
			
		}
		catch (Exception e) {
		    JOptionPane.showOptionDialog(
		    		UITools.getComponentOwner(acc.getParentComponent()), 
		    		"Ошибка получения списка соединений", 
		    		"Выбор удаленного соединения", 
		    		JOptionPane.DEFAULT_OPTION, 
		    		JOptionPane.INFORMATION_MESSAGE, 
		    		null, options, options[0]);					
		}
		
		// With no entries the selection is null and the field keeps its value.
		if (ch.getSelectedItem() != null) {
			dc.getField(field).setValue(ch.getSelectedItem());
		}
		
	}
	
}
