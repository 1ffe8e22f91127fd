/*
 * Property editor for a PhoneNumberList whose button action opens PhoneNumberListDlg on the
 * current value. The dialog's saved layout is read from, and written back to, the Properties and
 * key prefix that restoreState hands in.
 */
package com.priretec.courier.si.transport;

import com.priretec.beans.editors.ActionButtonEditor;
import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PhoneNumberListEditor extends ActionButtonEditor
{
	protected String part;
	protected Properties prop;

	protected Action createAction()
	{
		return new EditAction();
	}

	class EditAction extends AbstractAction
	{

		private static final long serialVersionUID = 803629964711696213L;

		public EditAction()
		{
			super("Редактировать");
			putValue(SHORT_DESCRIPTION, "Редактировать");
		}

		public void actionPerformed(ActionEvent evt)
		{
			Window parent = UITools.getComponentOwner((Component) evt
					.getSource());
			try
			{
				// The dialog edits this same list object in place, and it is passed back through
				// setValue only after the dialog reports status 1.
				PhoneNumberList list = (PhoneNumberList) PhoneNumberListEditor.this.getValue();
				PhoneNumberListDlg dlg = new PhoneNumberListDlg(parent, list,
						"com.priretec.courier.si.transport.PhoneNumberListDlg.1", // helpID
						HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name())
						);

				// Saved state is restored before the dialog is shown and saved after it closes,
				// both under part plus .PhoneNumberListDlg.
				dlg.restoreState(prop, part+".PhoneNumberListDlg");

				dlg.setVisible(true);

				dlg.saveState(prop, part+".PhoneNumberListDlg");
				if (dlg.getReturnStatus() == 1)
					setValue(list);
			}
			catch (Exception ex)
			{
				MsgBox.showErrorMessage(parent, "Ошибка:", ex);
			}
		}
	}

	public void restoreState(Properties props, String partState)
	{
		this.prop = props;
		this.part = partState;
	}

}
