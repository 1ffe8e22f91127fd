/*
 * Shows the properties of one DocAttach in a dialog, with a titled label naming the attach type on
 * top and the type-specific panel from AttachPanel.createAttachPanel in the middle. OK/Cancel
 * buttons sit below. On OK, close asks that panel to save, and the dialog stays open while saving
 * fails.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for holding AttachPanel
 */

public class AttachPropertyDlg extends OKCancelDlg
{

	public AttachPropertyDlg(Dialog parent, DocAttach docAttach)
	{
		super(parent,"Свойства вложения");//$NON-NLS-1$
		// With a null attach the dialog is left unbuilt and unsized: no panel, no buttons, and
		// attach stays null.
		if(docAttach==null)return;
		attach = docAttach;
		init();
		pack();
	 	setLocationRelativeTo(parent);
	}
	public AttachPropertyDlg(Frame parent, DocAttach docAttach)
	{
		super(parent,"Свойства вложения");//$NON-NLS-1$
		if(docAttach==null)return;
		attach = docAttach;
		init();
		pack();
	 	setLocationRelativeTo(parent);
	}

	private void init()
	{
		Container cnt = getContentPane();
		AttachType type = attach.getAttachType();
		JLabel label = new JLabel(""+type); //$NON-NLS-1$
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(new EtchedBorder(),"Тип вложения"));//$NON-NLS-1$
		panel.add(label);
		cnt.add(panel, BorderLayout.NORTH);

		// The panel is kept in typePanel because close later calls its save.
		cnt.add(typePanel = AttachPanel.createAttachPanel(attach));

		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}
	/**
	 * @return complete attach data
	 */
	public DocAttach getAttach()
	{
		// Returns the instance passed to the constructor, or null when none was given.
		return attach;
	}

	protected void close(int retStatus)
	{
		// Validation runs only for status RET_OK.
		if(retStatus==RET_OK){
			try {
				// A failed save shows its reason and returns before super.close, so the dialog
				// stays open for the user to correct the input.
				typePanel.save();
			} catch (ESaveFailure ex){
				JOptionPane.showMessageDialog(this,"Ошибка сохранения вложения:\n"+ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				return;
			} catch (EIncompleteAttachDescription ex){
				JOptionPane.showMessageDialog(this,"Недостаточно параметров для вложения:\n"+ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return;
			}
		}
		super.close(retStatus);
	}
	private DocAttach attach = null;
	private AttachPanel typePanel;
}
