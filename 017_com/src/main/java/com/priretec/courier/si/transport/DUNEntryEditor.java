/*
 * Offers a select editor whose choices are the entry names of the system's default dial-up phone
 * book, read when the editor is constructed.
 */
package com.priretec.courier.si.transport;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.net.dun.pd.DUNException;
import com.priretec.net.dun.pd.DUNSystem;
import com.priretec.net.dun.pd.PhoneBook;
import com.priretec.net.dun.pd.PhoneBookEntry;
import com.priretec.util.Msg;

import java.util.Vector;

public class DUNEntryEditor extends SelectEditor {

	public DUNEntryEditor() throws Exception {
		super(getDefaultEntries());
	}

	private static Vector getDefaultEntries() throws DUNException {
		Vector list = new Vector();
		try {
			PhoneBook book = DUNSystem.getInstance().getDefaultPhoneBook();
			PhoneBookEntry[] entries =  book.getEntries();
			for (int i = 0; i < entries.length; i++) {
				list.addElement(entries[i].getEntryName());
			}
		} catch (Error error) {
			Msg.logStackTrace(error);
			Msg.message(Msg.WARNING, error.toString());
		}
		return list;
	}
}
