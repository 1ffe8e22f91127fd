/*
 * Sets the recipients of the document being edited. It first clears any destinations already
 * stored for the document. For the main organization it then assigns defaults from the recipient
 * lists; otherwise it assigns the one external organization named by a configured document field,
 * provided that organization is linked to the current one. Finally, a blank document name is
 * replaced by the name of its type.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class SetDestination extends AbstractEditProc {

	/**
	 * Name of the document field whose value is an external organization's system name; taken from
	 * the field attribute.
	 */
	public String ifns;

	public SetDestination() {
		super("Установка адресата");
	}

	public void init(Element element) {
		super.init(element);
		ifns = element.getAttribute("field");
	}

	public void invoke(IEditActionAccess access, DocContent dc, String fieldName) {
		try {
			List<DocDestination> docDestList = Session.getCoreManager().getDocDestinationManager()
					.getDestinations(dc.getOwnedDoc());
			// Stored destinations are cleared before new ones are set, so earlier recipients do
			// not linger. A failure here is only logged, and the method carries on.
			if (!docDestList.isEmpty()) {
				docDestList.clear();
				Session.getCoreManager()
						.getDocDestinationManager()
						.setDestinations(dc.getOwnedDoc(), docDestList);
				DocumentFactory.getInstance().saveDocument(dc.getOwnedDoc());
				DocumentFactory.getInstance().saveDocument(dc.getOwnedDoc());
			}
		} catch (Exception ex) {
			Log.error(
					"Ошибка обработки имеющегося списка адерсатов",
					ex);
		}
		if (ExchangeUtil.isMainOrg()) {
			try {
				List<RecipientList> recipLists = Session.getCoreManager()
						.getOrgManager().getRecipientLists();
				for (RecipientList recipientLists : recipLists) {
					// Each recipient list whose name equals this literal sets a default
					// destination; lists with other names are ignored.
					if (recipientLists.getName().equals("ФНС"))
						MNSUtils.setDefaultDestination(dc.getOwnedDoc(),
								recipientLists.getDBID());
				}
			} catch (Exception ex) {
				String msg = "Ошибка при установке адресата по умолчанию !";
				MsgBox.showErrorMessage(msg, ex);
				Log.error(msg, ex);
			}
		} else {
			String msg;
			try {
				ExternalOrg externalOrg = Session.getCoreManager()
						.getOrgManager()
						.getExternalOrgBySystemName(dc.getField(ifns).getValue());
				// A lookup that finds no organization linked to the current one throws, which
				// routes it to the same catch as a failed lookup, so the user sees the
				// unknown-correspondent message with the field value.
				if (!Session
						.getCoreManager()
						.getOrgManager()
						.getExternalOrgsByLocalOrg(
								Session.getSession().getCurrentOrg())
						.contains(externalOrg))
					throw new Exception();
				// The new list holds just this one destination and replaces what setDestinations
				// held before.
				List<DocDestination> dest = new ArrayList<DocDestination>(1);
				dest.add(new DocDestination(externalOrg));
				Session.getCoreManager()
						.getDocDestinationManager()
						.setDestinations(dc.getOwnedDoc(), dest);
			} catch (Exception ex) {
				msg = "Неизвестный корреспондент \"" + dc.getField(ifns).getValue() + "\"";
				JOptionPane.showMessageDialog(UITools.getActiveWindow(), msg);
				Log.error(msg, ex);
			}
		}
		// An unnamed document takes the name of its type
		if (dc.getOwnedDoc().getName() == null
				|| "".equals(dc.getOwnedDoc().getName().trim()))
			try {
				// A name made only of spaces counts as blank; an SQLException while reading the
				// type leaves the name unchanged.
				dc.getOwnedDoc().setName(dc.getOwnedDoc().getType().getName());
			} catch (SQLException e) {
			}

	}

}
