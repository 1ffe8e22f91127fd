/*
 * Lets an administrator edit one document link type in a dialog built from a property panel bound
 * to that link type. On OK, close copies the panel values into the link type, checkFields
 * validates it, and the core manager then saves it. Cancel closes without saving. A failed check
 * or any exception keeps the dialog open, so the user can correct the values and try again.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

public class LinkTypePropertyDlg
	extends OKCancelDlg
{
	private static final long serialVersionUID = 1963672717919318886L;

	static final String TITLE ="Свойства типа связи документов ";

	private LinkType linkType;

	private BeanPropertyPanel panel;

	public static final String DEFAULT_HELP_ID =
			"com.priretec.courier.admin.LinkTypePropertyDlg.helpID";


	public LinkTypePropertyDlg(Window parent, LinkType type, String helpID, HelpBroker HB)
		throws Exception
	{
		super(parent,TITLE+type,helpID,HB);
		this.linkType=type;
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	private void init() throws Exception{
		// A link type with database id 0 has not been stored yet, so its system name is cleared
		// before the panel reads it; the user must then type a name, because checkFields rejects
		// an empty one.
		if(linkType.getDBID()==0) linkType.setSystemName("");

		Container cnt = getContentPane();
		panel = new BeanPropertyPanel(linkType);
		// The panel is registered with the inherited stateableHolder under the key "Attributes".
		stateableHolder.registryStateable(panel, "Attributes");
		cnt.add(panel,BorderLayout.CENTER);
		cnt.add(createButtonPanel(),BorderLayout.SOUTH);
	}

	protected void close(int retStatus){
		boolean okToClose = true;
		// Only RET_OK saves. Panel values are applied before checkFields, which reads them from
		// linkType; a failed check or save keeps the dialog open.
		if(retStatus==RET_OK){
			try{
				panel.applyChanges(linkType);
				okToClose = checkFields();
				if(okToClose)
					Session.getCoreManager().save(linkType);
			}catch(Exception e){
				MsgBox.showErrorMessage(this, "Ошибка при сохранении",e);
				okToClose = false;
			}
		}
		if(okToClose)
			super.close(retStatus);
	}

	/**
	 * Returns false after it shows the error and hands the link type back to the panel's
	 * rollbackChanges; other exceptions pass up to close.
	 */
	private boolean checkFields()
			throws Exception
	{
		boolean result = true;
		try{
			if(this.linkType.getSystemName().length() == 0){
				String msg = "Системное имя не может быть пустым!";
				throw new BadParameterException("Системное имя не может быть пустым!");
			}

			// a new link type must not reuse an existing system name
			if(this.linkType.getDBID() == 0)
				try{
					// The lookup itself is the test: if it returns normally, the name is taken and
					// the error is raised, and only EUnknownLinkType means the name is free.
					Session.getCoreManager().getLinkManager()
							.getLinkType(this.linkType.getSystemName());
					String msg = new StringBuffer("Тип связи документов с системным именем '").append(this.linkType.getSystemName()).append("' существует.").toString();
					throw new BadParameterException(msg);
				}catch(EUnknownLinkType ignore) { }
		}catch(BadParameterException e){
			JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			this.panel.rollbackChanges(this.linkType);
			result = false;
		}
		return result;
	}

}
