package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.ui.MsgBox;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Отключает у организации ведение журнала отправки документов.
 */

public class ChangeSendDocLog extends AbstractEditProc {

	public ChangeSendDocLog(){
	    super("Добавление формата обмена и установка Вести журнал = false");
	}

	private String systemname = "";

	public void init(Element xnode) {
	    super.init(xnode);
	    systemname = xnode.getAttribute("systemname");
	}

	/**
	 * Looks up the organization by the system name in the document field, turns off its
	 * send-document log and saves it. An SQLException leaves it unsaved and is shown.
	 */
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		try {
			ExternalOrg org =Session.getCoreManager().getOrgManager().
			getExternalOrgBySystemName(dc.getField(systemname).getValue());
			org.setSendDocLog(false);
			Session.getCoreManager().save(org);
		} catch (SQLException s) {
			MsgBox.showErrorMessage("Не удалось отключить журнал отправки документов у организации", s);
		}
	}

}
