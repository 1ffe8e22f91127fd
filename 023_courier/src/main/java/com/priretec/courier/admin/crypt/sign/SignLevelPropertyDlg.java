/*
 * Dialog that edits a signature level. Its attributes are shown in a BeanPropertyPanel. On OK, the
 * panel values are applied to the level, checked for a non-empty name and saved through the core
 * manager. A failed check or save keeps the dialog open.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class SignLevelPropertyDlg extends OKCancelDlg
{
	private static final long serialVersionUID = 885554101812448270L;

	static final String		TITLE = "Свойства типа подписи ";

	private SignLevel		level;
	private BeanPropertyPanel	attribPanel;


	public SignLevelPropertyDlg( Window parent, SignLevel _level, String helpID, HelpBroker HB ) throws Exception
	{
		super( parent, TITLE + _level.getName(), helpID, HB );

		level = _level;
		init();
		pack();
		setLocationRelativeTo( parent );
	}


	private void init() throws Exception
	{
		// Makes sure the level has an empty name rather than null before the attribute panel is
		// built from it.
		if( level.getName() == null )
			level.setName( "" );

		Container	cnt = getContentPane();
		cnt.add( createAttribPanel(), BorderLayout.CENTER );
		cnt.add( createButtonPanel(), BorderLayout.SOUTH );
	}


	private JComponent createAttribPanel() throws Exception
	{
		attribPanel = new BeanPropertyPanel( level );
		// Registered with stateableHolder under "Attributes".
		stateableHolder.registryStateable( attribPanel, "Attributes" );
		return attribPanel;
	}


	protected void close( int retStatus )
	{
		if( retStatus == RET_OK ){
			try
		{
				attribPanel.applyChanges( level );
				// With an empty name, the user sees an error and the panel values are rolled back
				// on the level. The dialog then stays open without saving.
				if( level.getName().length() == 0 ){
					JOptionPane.showMessageDialog
                            ( this, "Вы забыли указать Наименование!", "Ошибка", JOptionPane.ERROR_MESSAGE );
					attribPanel.rollbackChanges( level );
					return;
				}
				// Saving happens only after the name check passes. A save error is shown to the
				// user and the dialog stays open.
				Session.getCoreManager().save( level );
			}
			catch( Exception e )
			{
				MsgBox.showErrorMessage( this, "Ошибка при сохранении", e );
				return;
			}
		}

		// Any status other than RET_OK closes without applying or saving.
		super.close( retStatus );
	}

	public static final String	DEFAULT_HELP_ID = "com.priretec.courier.admin.sign.SignLevelPropertyDlg.helpID";

}
