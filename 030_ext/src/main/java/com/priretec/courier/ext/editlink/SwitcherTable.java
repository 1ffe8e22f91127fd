/*
 * Adds an optional script, taken from the text of the XML node, that can veto the enabling decided
 * by the table-selection checks of the parent class. invoke hands the action access and document
 * to the script before the parent computes the state. enableButtons asks the script only when the
 * parent would enable. A script exception disables the buttons and shows an error message.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import org.w3c.dom.Element;

/**
 * Быстрое написание связки переключателей по таблице.
 * В данном случае скрипт имеет возможность делать только обработку
 * по включению/отключению, которые будут распределены на все кнопки.
 * <p>
 * Если скрипт отключить, то видимо удобнее вообще использовать 
 * SwitcherTableButton.
 */
public class SwitcherTable extends SwitcherTableButton
{
	private ToolsScript tools;
	
	public SwitcherTable()
	{
	}

	@Override
	public void init( Element xnode )
	{
		super.init( xnode );
		
		String scriptBody = XMLTools.getNodeText( xnode );
		// A blank or whitespace-only body leaves tools null, so the parent's decision is used
		// unchanged.
		if( scriptBody != null && scriptBody.trim().length() > 0 )
		{
			this.tools = new ToolsScript();
			tools.setScriptBody( scriptBody );
		}
	}
	
	@Override
	public void invoke( IEditActionAccess acc, DocContent dc, String fieldName )
	{
		if( tools != null )
		{
			tools.setActionAccess( acc );
			tools.setDestDoc( dc );
		}

		// The script must receive acc and dc before this call, because the parent's invoke ends in
		// enableButtons, which evaluates the script.
		super.invoke( acc, dc, fieldName );
	}
	
	@Override
	protected void enableButtons( IEditActionAccess acc, boolean enable )
	{
		// The script runs only when enabling is already allowed, so it can turn enabling off but
		// never turn it on; for a read-only document enable is false and the script is not
		// evaluated.
		if( enable && tools != null )
		{
			enable = scriptValue();
		}
		
		super.enableButtons( acc, enable );
	}
	
	private boolean scriptValue()
	{
		boolean enable;
		try
		{
			Object value = tools.getValue();
			enable = tools.getResult( value );
		}
		catch( Exception e )
		{
			Msg.logStackTrace( e );
			MsgBox.showErrorMessage( MessagesExtUtil.getString( "editlink.SwitcherTable.error" ), e );
			enable = false;
		}
		finally
		{
			// clear is called after every evaluation, whether it succeeded or threw.
			tools.clear();
		}
		if( logger.isDebugEnabled() )
		{
			logger.finest( getLogInfo() + "script result " + enable );
		}

		return enable;
	}
}
