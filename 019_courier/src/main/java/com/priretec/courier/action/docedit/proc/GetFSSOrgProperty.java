/*
 * Edit procedure that fills a document from the external organization named by the orgSystemName
 * attribute. It copies that organization's system name and name into the FSSSYSTEMNAME and FSSNAME
 * fields, then lets GetFSSOrgInfo put its certificate data under the certfss key.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.stdproc.fill.GetFSSOrgInfo;
import com.priretec.ui.MsgBox;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class GetFSSOrgProperty extends AbstractEditProc {
	public String orgSystemName;

	public GetFSSOrgProperty() {
		super("Получение свойств корреспондента");
	}

	public void init(Element xnode) {
		super.init(xnode);
		orgSystemName = xnode.getAttribute("orgSystemName");
	}

	public void invoke(IEditActionAccess editAccess, DocContent docContent, String arg) {

		try {
			GetFSSOrgInfo orgInfo = new GetFSSOrgInfo();
			ExternalOrg externalOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(orgSystemName);
			docContent.getField("FSSSYSTEMNAME").setValue(externalOrg.getSystemName());
			docContent.getField("FSSNAME").setValue(externalOrg.getName());
			orgInfo.setCertInfo(externalOrg, "certfss", docContent);
		} catch (SQLException e) {
			MsgBox.showErrorMessage("Не найдены настройки ФСС.\nОбратитесь в службу технической поддержки.", e);

		}

	}

}
