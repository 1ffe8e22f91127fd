/*
 * Toolbar OK/Cancel dialog that embeds a CertificateChooser and puts the chooser's actions on its
 * toolbar. It registers the chooser with the dialog's state holder, so the chooser's table state
 * is saved and restored along with the dialog.
 */
package ru.priretec.gz.tools.updates.certificates.udc;

import com.priretec.ui.agenda.ToolBarOKCancelJDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Date;
import java.util.List;

import javax.help.HelpBroker;

public class CertificateChooserJDialog extends ToolBarOKCancelJDialog 
{
	private CertificateChooser editor;

	public CertificateChooserJDialog(Window parent, List<String> storeNames, Date notAfter, String helpID, HelpBroker hb) throws Exception
	{
		super (parent, "Сертификаты", helpID, hb);
		initialize(storeNames, notAfter);
	}
	
	@Override
	public void setEnabled (boolean b)
	{
		super.setEnabled(b);
		editor.setEnabled(b);	
	}

	public CertificateChooser getEditor()
	{
		return editor;
	}

	private void initialize(List<String> storeNames, Date notAfter) throws Exception
	{
		editor = new CertificateChooser(storeNames, notAfter);

		editor.getActionList().addToToolBar(toolBar);

		getContentPane().add(editor, BorderLayout.CENTER);

		// ".editor" is the key part under which the chooser's state is kept.
		stateableHolder.registryStateable(editor, ".editor");
	}
}
