/*
 * Placeholder attach panel that shows only a bordered message naming the type and yields no
 * attach.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.attach.AttachType;

import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Dummy attach panel (for not registered attach classes)
 */
public class EmptyPanel extends AttachPanel
{
	public EmptyPanel(AttachType type)
	{
		super(type);
		setBorder(new EtchedBorder());
		// String.valueOf prints 'null' for a null type.
		String msg = Messages.getString("EmptyPanel.MSG", new String[] { String.valueOf(type) }); //$NON-NLS-1$
		add(new JLabel(msg));
	}
	  
	public DocAttach getAttach() throws EIncompleteAttachDescription
	{
		// Always null, so no attach can be created from this panel.
		return null;
	}
}
