/*
 * Asks for confirmation, launches backup.cmd, hides the main window and ends the program with
 * status 0 so the backup runs while it is closed.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.MainFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.io.IOException;

import javax.swing.JOptionPane;

public class RunBackupProg extends Handler
{

	public RunBackupProg( IActionAccess acc )
	{
		super( acc );
	}

	public void execute()
	{
		String message = "Внимание!\n" + "Программа будет закрыта, после чего начнется процедура резервного копирования.\n" + "Продолжить?";
		final String title = "Подтверждение";
		int res = JOptionPane.showConfirmDialog( acc.getParentComponent(), message, title, JOptionPane.YES_NO_OPTION );
		// Only Yes continues to the backup. No or closing the dialog returns.
		if( res != JOptionPane.YES_OPTION )
			return;
		Runtime r = Runtime.getRuntime();
		try
		{
			// A launch failure shows an error, but the program still exits below.
			r.exec( "backup.cmd" );
		}
		catch( IOException e )
		{
			MsgBox.showErrorMessage( "Ошибка запуска", e );
		}
		// acc must be the MainFrame, since the cast fails for any other access object.
		Window window = ( MainFrame )acc;
		if( window != null )
			window.setVisible( false );
		System.exit( 0 );
	}
}
