/*
 * Picks a module-specific settings handler by reflection from the open document's type and runs
 * it, or tells the user the function is not supported.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import javax.swing.JOptionPane;

public class OrgPropertySaveHandler extends Handler
{

	public OrgPropertySaveHandler( IActionAccess acc )
	{
		super( acc );
	}

	public void execute()
	{
		String moduleName = getMouleName();
		IOrgPropertyHandler orgPropertyHandler = null;
		try
		{
			// The class name is this class's name plus the module prefix, so type ABC_ORG yields
			// OrgPropertySaveHandlerABC in the same package. Any load or cast failure leaves the
			// handler null.
			orgPropertyHandler=( IOrgPropertyHandler )Class.forName( getClass().getName() + moduleName ).newInstance();
		}catch(Exception e)
		{
		}
		if( orgPropertyHandler != null&& moduleName!=null)
			orgPropertyHandler.execute( acc );
		else
			JOptionPane.showMessageDialog( UITools.getComponentOwner( acc.getParentComponent() ), "Для выбранного модуля данный функционал не поддерживается",
					"Внимание!", JOptionPane.INFORMATION_MESSAGE );
	}
	
	/**
	 * Returns the text before the first underscore of the document type's system name, or null
	 * when there is none. acc must be an EditPanel.
	 */
	private String getMouleName()
	{
		String docType = (( EditPanel )acc).getDocContent().getType().getSystemName();
		int pos = docType.indexOf("_");
		if( pos < 0 )
			return null;
		return docType.substring( 0 ,pos);
	}	
}
