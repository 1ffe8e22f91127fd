/*
 * Table of RuleTitle beans that opens RuleTitlePropertyDlg for add and edit. It refuses to delete
 * a title still in use and releases a deleted title's hotkey.
 */
package com.priretec.courier.admin.rule;

import com.priretec.beans.AppBeansState;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class RuleTitleListView extends ExternalBeanListEditView<RuleTitle> {
	private static final long serialVersionUID = -3119437994017702439L;

	public RuleTitleListView(DBMS dbms) throws Exception {
		super(RuleTitle.class, dbms);
	}

	protected OKCancelDlg createEditDlg(Window parent, RuleTitle bean, HelpBroker HB) throws Exception{
		return new RuleTitlePropertyDlg(parent,bean,"com.priretec.courier.admin.rule.RuleTitlePropertyDlg.Edit",HB);
	}

	protected OKCancelDlg createAddDlg(Window parent, RuleTitle bean, HelpBroker HB) throws Exception {
		return new RuleTitlePropertyDlg(parent,bean,"com.priretec.courier.admin.rule.RuleTitlePropertyDlg.Add",HB);
	}

	protected boolean deleteBean(RuleTitle bean) throws Exception {
		// A title still used by rules is not deleted. The method returns false after the message,
		// and the hotkey stays registered.
		if (Session.getCommonManager().getRuleManager().isUsageTitle(bean)){
			String msg = Messages.getString("TITLE_IN_USE");
			JOptionPane.showMessageDialog(this, msg, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			// The keystroke is parsed before deletion while the bean still holds it. getKeyStroke
			// gives null for an empty or unparsable string, so a title without a hotkey skips
			// unregistering. The key is released only when the superclass reports a successful
			// delete.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(bean.getHotkey());
			boolean result = super.deleteBean(bean);
			if (result && (keyStroke != null)) {
				AppBeansState.getState().unregisterHotKey(keyStroke);
			}
			return result;
		}
	}

}
