/*
 * Starts a new search through the access object. A WrongSearchValueException is shown as a plain
 * error message, and any other failure goes to the generic error box.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.search.WrongSearchValueException;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;


import javax.swing.JOptionPane;

public class LocalSearchHandler extends Handler {

	protected ISearchActionAccess sacc;

	public LocalSearchHandler(IActionAccess acc) {
		super(acc);
		// The access object must also implement ISearchActionAccess; otherwise the cast throws
		// while the handler is being built.
		sacc = (ISearchActionAccess)acc;
	}

	public void execute(){
		try {
			try {
				sacc.startNewSearch();
			} catch (WrongSearchValueException wrong) {
				JOptionPane.showMessageDialog(
						sacc.getParentComponent(),
						wrong.getMessage(), "Ошибка",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception ex) {
			MsgBox.showErrorMessage(
					acc.getParentComponent(), "Ошибка при поиске", ex);
		}
	}

}
