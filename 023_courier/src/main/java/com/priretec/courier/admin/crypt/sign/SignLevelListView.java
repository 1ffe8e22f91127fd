/*
 * Editable table of signature levels. Both add and edit open SignLevelPropertyDlg, and the two
 * differ only in the help id they pass.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;

import javax.help.HelpBroker;

public class SignLevelListView extends ExternalBeanListEditView<SignLevel>
{
	private static final long serialVersionUID = 8343585900815788107L;


	public SignLevelListView( DBMS dbms ) throws Exception
	{
		super( SignLevel.class, dbms );
	}


	protected OKCancelDlg createEditDlg( Window parent, SignLevel bean, HelpBroker HB ) throws Exception
	{
		return new SignLevelPropertyDlg( parent, bean,
			"com.priretec.courier.admin.sign.SignLevelPropertyDlg.Edit", HB );
	}


	protected OKCancelDlg createAddDlg( Window parent, SignLevel bean, HelpBroker HB ) throws Exception
	{
		return new SignLevelPropertyDlg( parent, bean,
			"com.priretec.courier.admin.sign.SignLevelPropertyDlg.Add", HB );
	}
}
