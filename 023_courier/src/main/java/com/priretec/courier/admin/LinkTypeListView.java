/*
 * Editable list of LinkType beans. The add and edit dialogs are both LinkTypePropertyDlg, told
 * apart only by the key string passed in.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class LinkTypeListView extends ExternalBeanListEditView<LinkType>{

	private static final long serialVersionUID = -6749332738173346996L;

	public LinkTypeListView(DBMS dbms) throws Exception {
		super(LinkType.class, dbms);
    }

	protected OKCancelDlg createEditDlg(Window parent, LinkType bean,
			HelpBroker HB) throws Exception {
        return new LinkTypePropertyDlg(parent, bean,
        		"com.priretec.courier.admin.LinkTypePropertyDlg.Edit", HB);
	}

	@Override
	protected OKCancelDlg createAddDlg(Window parent, LinkType bean,
			HelpBroker HB) throws Exception {
        return new LinkTypePropertyDlg(parent, bean,
                "com.priretec.courier.admin.LinkTypePropertyDlg.Add", HB);
	}

	@Override
	protected boolean deleteBean(LinkType bean) throws Exception {
		boolean result = true;
		// Deletion is refused with an error dialog while the link manager reports the type is used
		// by a document. Only an unused type reaches the base class's delete, whose result is
		// returned.
		if (Session.getCoreManager().getLinkManager().isUsageInDoc(bean)) {
			String msg = Messages.getString("LINK_TYPE_IN_USE");
            JOptionPane.showMessageDialog(this, msg, Messages.getString("Error"),
               		JOptionPane.ERROR_MESSAGE);
			result = false;
		} else
			result = super.deleteBean(bean);
		
		return result;
	}
}
